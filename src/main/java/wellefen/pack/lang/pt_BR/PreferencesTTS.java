/*
 * Hosts the text-to-speech settings: the activity applies the stored screen orientation and puts a
 * TtsSettingsFragment into its content view. The fragment loads the TTS preference layout and
 * keeps the language entry only for one language setting. While the fragment exists it tells the
 * backup service about every shared preference change.
 */
package wellefen.pack.lang.pt_BR;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * TTS preference settings.
 */
public class PreferencesTTS extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same orientation handling as the general settings screen: only "portrait" and
        // "landscape" change the requested orientation.
        SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this);
        String screenOrientation = shPref.getString("orientation", "standard");
        if (screenOrientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenOrientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new TtsSettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity; all other items fall through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows the TTS preferences
     */
    @SuppressWarnings("WeakerAccess")
    public static class TtsSettingsFragment extends PreferenceFragment
            implements OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tts);
            PreferenceScreen prefScreen = getPreferenceScreen();

            // TTS Language Preference
            if (Constants.LANGUAGE.equals("en_US"))
                prefScreen.findPreference("tts_language").setEnabled(true);
            else {
                // Unless Constants.LANGUAGE is exactly "en_US", the tts_language entry is taken
                // off the screen rather than disabled.
                Preference pref = prefScreen.findPreference("tts_language");
                prefScreen.removePreference(pref);
            }
            // Paired with the unregister call in onDestroy, so the listener lives as long as the
            // fragment.
            prefScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
            // Every change is only reported to the backup service; unlike the general settings, no
            // summary is refreshed and no activity result is set.
            if (getActivity() != null) {
                // Inform (or update) the Backup Service whenever a preference changes.
                BackupManager backMgr = new BackupManager(getActivity());
                backMgr.dataChanged();
            }
        }
    }
}
