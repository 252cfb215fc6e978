package wellefen.pack.lang.pt_BR;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

/**
 * Backs up the shared preferences for this app.
 */
public class PrefsBackupAgent extends BackupAgentHelper {

    /**
     * Specify the data you want to backup
     */
    @Override
    public void onCreate() {
        // This matches the default preferences file name only while the application id is
        // wellefen.pack.lang.pt_BR; otherwise a different file would be backed up.
        addHelper("prefs", new SharedPreferencesBackupHelper(this,
                "wellefen.pack.lang.pt_BR" + "_preferences"));
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        Log.d("PrefsBackupAgent", "Backup Requested");

        // Append the current time to the preferences just before backup
        SharedPreferences.Editor shEditor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();
        // Written before super.onBackup so that backup_time and backup_origin are among the
        // preferences the helper reads.
        shEditor.putLong("backup_time", Calendar.getInstance().getTimeInMillis());
        shEditor.putString("backup_origin", "PrefsBackupAgent");
        shEditor.apply();

        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState)
            throws IOException {
        // Only restore if the backup was done from this Backup Agent
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The origin is read from the preferences now on the device. The restore goes ahead when
        // the key is absent or equals "PrefsBackupAgent"; any other value skips it.
        String origin = sharedPref.getString("backup_origin", null);
        if (origin == null || "PrefsBackupAgent".equals(origin))
            super.onRestore(data, appVersionCode, newState);
    }
}
