/*
 * Calls the preferences backup agent directly, using Robolectric's backup shadows. A backup stamps
 * an origin tag and a time into the default preferences. A restore reads the backup data only when
 * the stored origin is the agent's own or unset. setUp creates the agent, gets the default
 * preferences through it as the Context, and opens a temporary file as the new-state descriptor
 * that each call receives.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataInput;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrefsBackupAgentTest {
    PrefsBackupAgent agent;
    SharedPreferences prefs;
    ParcelFileDescriptor newState;

    @Before
    public void setUp() throws Exception {
        agent = Robolectric.buildBackupAgent(PrefsBackupAgent.class).create().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(agent);
        // A real file is opened read-write because the backup calls take a ParcelFileDescriptor
        // for new state.
        File state = File.createTempFile("state", null);
        newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Test
    public void backupStampsTimeAndOrigin() throws Exception {
        // The time is taken before the call, so the stamped backup_time must be at or after it.
        // The old state is passed as null.
        long before = System.currentTimeMillis();
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), newState);
        // The origin written is the agent's class simple name, the same value the restore test
        // later treats as its own.
        assertEquals("PrefsBackupAgent", prefs.getString("backup_origin", null));
        assertTrue(prefs.getLong("backup_time", 0) >= before);
    }

    @Test
    public void restoresOnlyWhenTheOriginIsItsOwnOrUnset() throws Exception {
        // the restore reads the entities of the backup: a skipped restore leaves them unread
        BackupDataInput data = backup();
        // No origin is stored yet, so the restore runs and consumes the single entity, leaving no
        // next header.
        agent.onRestore(data, 36, newState);
        assertFalse(data.readNextHeader());

        prefs.edit().putString("backup_origin", "PrefsBackupAgent").commit();
        data = backup();
        agent.onRestore(data, 36, newState);
        assertFalse(data.readNextHeader());

        // A foreign origin makes the agent skip the restore, so the entity stays unread and
        // readNextHeader still returns true.
        prefs.edit().putString("backup_origin", "elsewhere").commit();
        data = backup();
        agent.onRestore(data, 36, newState);
        assertTrue(data.readNextHeader());
    }

    private static BackupDataInput backup() {
        // One entity, keyed "prefs:" plus the default preferences file name, holding an empty map.
        // It is built fresh for each restore because reading consumes it.
        return BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("prefs:wellefen.pack.lang.pt_BR_preferences", "<map/>")).build();
    }
}
