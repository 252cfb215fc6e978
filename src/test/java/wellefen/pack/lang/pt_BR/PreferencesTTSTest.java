/*
 * Checks that the speech settings screen reads a rate stored as an int, shows it as a word label,
 * writes a picked list value back as an int and flags backup data as changed.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTTSTest {

    @Test
    public void rateIsStoredAsAnIntPercentage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A ListPreference holds strings, while the rate is stored as an int, so the screen must
        // convert both ways: 150 shows "Faster", and "75" is saved as 75 and shows "Slow".
        prefs.edit().putInt("tts_rate", 150).commit();
        PreferencesTTS tts = Robolectric.buildActivity(PreferencesTTS.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) tts.getFragmentManager().findFragmentById(android.R.id.content);
        // only en_US builds choose the voice
        assertNull(fragment.findPreference("tts_language"));
        ListPreference rate = (ListPreference) fragment.findPreference("tts_rate");
        ShadowBackupManager backup = Shadow.extract(new BackupManager(tts));
        // Opening the screen must not by itself request a backup.
        assertFalse(backup.isDataChanged());
        assertEquals("Faster", rate.getSummary());

        rate.setValue("75");
        // The default of 100 applies only if the key is missing, so reading 75 proves the string
        // value was saved as an int.
        assertEquals(75, prefs.getInt("tts_rate", 100));
        assertEquals("Slow", rate.getSummary());
        assertTrue(backup.isDataChanged());
    }
}
