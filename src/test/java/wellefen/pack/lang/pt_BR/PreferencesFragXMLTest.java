/*
 * Drives the settings screen under Robolectric against values put into the default shared
 * preferences before launch. Stored values must show up as summaries, and any edit must flag
 * backup data as changed. Only an orientation edit may set RESULT_OK. The helpers share one path:
 * open builds the activity through setup, fragment finds the PreferenceFragment in
 * android.R.id.content, click taps a preference's row, and summary reads the text the screen
 * shows.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import dictionary.TestDictionary;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFragXMLTest {
    /**
     * The application's default shared preferences, the same store the settings screen reads at
     * creation and writes on each change.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The dictionary is loaded before any screen is built, so screens that consult it find it
        // ready.
        TestDictionary.load(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private PreferencesFragXML open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesFragXML.class);
        return Robolectric.buildActivity(PreferencesFragXML.class, intent).setup().get();
    }

    private static PreferenceFragment fragment(Activity activity) {
        // A null here means the screen hosted its fragment elsewhere, and every helper built on it
        // would then throw.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row, as the user does. */
    private static void click(Activity activity, String key) {
        PreferenceFragment fragment = fragment(activity);
        Preference pref = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity against the preference object, and each matching row is
        // clicked. A key with no row in the adapter clicks nothing and fails no assertion.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, i);
    }

    private static String summary(Activity activity, String key) {
        return fragment(activity).findPreference(key).getSummary().toString();
    }

    @Test
    public void showsStoredValuesAndTellsChanges() {
        // commit writes synchronously, so the screen created by open() already sees these four
        // values.
        prefs.edit().putString("mainfab_action", "random").putString("shake_action", "history")
                .putString("orientation", "landscape").putString("start_up", "search").commit();
        PreferencesFragXML settings = open();
        // The stored "landscape" is applied as the activity's requested orientation when the
        // screen starts.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        assertEquals("Random word", summary(settings, "mainfab_action"));
        assertEquals("History", summary(settings, "shake_action"));
        assertEquals("Landscape", summary(settings, "orientation"));
        assertEquals("Search box", summary(settings, "start_up"));
        // Extracting the shadow of a fresh BackupManager gives access to the recorded dataChanged
        // flag. It is false here, so showing the stored values alone does not request a backup.
        ShadowBackupManager backup = Shadow.extract(new BackupManager(settings));
        assertFalse(backup.isDataChanged());

        // a shake or the start-up screen leaves the main screen as it is
        ((ListPreference) fragment(settings).findPreference("shake_action")).setValue("search");
        ((ListPreference) fragment(settings).findPreference("start_up")).setValue("random");
        assertEquals("Search", summary(settings, "shake_action"));
        assertEquals("Random word", summary(settings, "start_up"));
        assertTrue(backup.isDataChanged());
        // RESULT_CANCELED is what an activity reports when setResult was never called, so these
        // two edits leave the caller's result untouched.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        ((ListPreference) fragment(settings).findPreference("orientation")).setValue("portrait");
        assertEquals("Portrait", summary(settings, "orientation"));
        // Unlike the shake and start-up edits, an orientation change sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void opensSpeechSettingsAndTheStore() {
        PreferencesFragXML settings = open();
        // A tap on the speech row must start PreferencesTTS, and nothing else is checked about
        // that intent.
        click(settings, "tts_settings");
        Intent tts = shadowOf(settings).getNextStartedActivity();
        assertEquals(PreferencesTTS.class.getName(), tts.getComponent().getClassName());
        // the started screen is the speech settings
        PreferencesTTS started = Robolectric.buildActivity(PreferencesTTS.class, tts).setup().get();
        // Building the screen from the started intent shows it works, and with no rate stored its
        // summary reads "Normal".
        assertEquals("Normal", summary(started, "tts_rate"));

        click(settings, "other_dictionaries");
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is an ACTION_VIEW intent on a market: URI.
        assertEquals("market://search?q=pub:ExamplePublisher", store.getDataString());
    }

    @Test
    public void customizeViewWritesTheHiddenItems() {
        // "exemplos" is already hidden, so the dialog's row 0 must open checked.
        prefs.edit().putString("disabled_items", "exemplos").commit();
        PreferencesFragXML settings = open();
        click(settings, "customize_view");
        // Idling the main looper lets the dialog posted by the click actually show before
        // ShadowDialog is queried.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertTrue(items.isItemChecked(0));
        // Checks row 1, which the assertion below shows stands for "etimologia".
        items.performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hidden items are stored as one '|'-separated string, and they are compared as sets
        // so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("exemplos", "etimologia")),
                new HashSet<>(Arrays.asList(prefs.getString("disabled_items", "").split("\\|"))));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
