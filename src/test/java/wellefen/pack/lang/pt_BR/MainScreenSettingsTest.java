/*
 * Robolectric tests start the main dictionary screen with DictionaryViewTest's start, page and
 * next helpers, change settings in default shared preferences, and check what the screen then
 * does. Before each test the test dictionary is loaded and its user data reset, so history and
 * bookmark assertions start from an empty state plus what the test itself adds. Screens started
 * from the main one, such as LocalRestore and ShowCredits, are built by hand from the intent the
 * main screen sent, and their results are passed back with receiveResult. Settings are written
 * with commit() so that they are on disk before the next screen starts or the next click reads
 * them.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellefen.pack.lang.pt_BR.DictionaryViewTest.next;
import static wellefen.pack.lang.pt_BR.DictionaryViewTest.page;
import static wellefen.pack.lang.pt_BR.DictionaryViewTest.start;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import dictionary.MyAutoCompleteTextView;
import dictionary.TestDictionary;

/** The main screen's backup, restore and about, and the settings it obeys. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSettingsTest {

    /**
     * The same default preferences the screens read; a backup restore writes into this file too.
     */
    private SharedPreferences prefs;

    @Before
    public void load() throws Exception {
        TestDictionary.load(RuntimeEnvironment.getApplication());
        // Runs after load, so each test starts with no history or bookmarks from an earlier test.
        TestDictionary.resetUserData();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static CharSequence dialogText() {
        // Dialogs are often shown by posted work, so the looper is drained before the latest
        // dialog's message view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText();
    }

    @Test
    public void aBackupRestoresIntoClearedData() {
        // These two settings are written before the backup, so the restore can later prove they
        // were saved.
        prefs.edit().putBoolean("expandall", true).putString("start_up", "random").commit();
        // Opening "casa" puts "pt|casa" in the history, the only history entry the restore must
        // bring back.
        DictionaryView main = start("casa");
        DictionaryBase.database.addBookmark("pt|pão", 77);
        main.startBackup(0xff000000, main.backupFileName);
        assertTrue(dialogText().toString().startsWith("Backup written to "));

        // Preferences, history and bookmarks are all cleared, so anything present afterwards can
        // only come from the backup.
        prefs.edit().clear().commit();
        DictionaryBase.database.clearHistory();
        DictionaryBase.database.clearBookmarks();
        main.startRestore(0xff000000, 4);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        // LocalRestore is built from a copy of the request and answers RESULT_OK; its result
        // intent is then given to the main screen as the answer to that request.
        Activity answer = Robolectric.buildActivity(LocalRestore.class, new Intent(ask)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        // The restore finishes in posted work, so the looper is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getBoolean("expandall", false));
        assertEquals("random", prefs.getString("start_up", null));
        assertEquals(List.of("pt|casa"), DictionaryBase.database.getHistory());
        // Bookmarks read back as "lang|word|number", keeping the 77 given when the bookmark was
        // added.
        assertEquals(List.of("pt|pão|77"), DictionaryBase.database.getBookmarks(true));
    }

    @Test
    public void aMissingOrBrokenBackupChangesNothing() throws Exception {
        Intent ask = new Intent(Intent.ACTION_GET_CONTENT);
        // Without a backup, LocalRestore stays open and shows its message as the first child of
        // its content view.
        Activity answer = Robolectric.buildActivity(LocalRestore.class, ask).setup().get();
        assertFalse(answer.isFinishing());
        TextView shown = (TextView) ((android.view.ViewGroup) answer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(answer.getString(R.string.msg_missing_backup), shown.getText().toString());

        DictionaryView main = start("casa");
        java.io.File broken = new java.io.File(main.getCacheDir(), "broken.z");
        // Three bytes are not a valid backup, so the restore must fail and leave the data as it
        // was.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        main.startRestore(0xff000000, 4);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(broken)));
        assertTrue(dialogText().toString().startsWith("The backup could not be restored"));
        // The history still holds only "casa", so the failed restore cleared nothing.
        assertEquals(List.of("pt|casa"), DictionaryBase.database.getHistory());
    }

    @Test
    public void aboutShowsTheFiguresAndOpensTheCredits() {
        DictionaryView main = start(null);
        // The about item is passed straight to onOptionsItemSelected, and the dialog fragment is
        // then found by its "about" tag.
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_about));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about");
        AlertDialog dialog = (AlertDialog) about.getDialog();
        // 102 is the entry count of the test dictionary.
        assertTrue(dialogText().toString().contains("102 entries, loaded in"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button starts the credits screen, whose intent is read with next.
        Intent credits = next(main);
        assertEquals(ShowCredits.class.getName(), credits.getComponent().getClassName());

        ShowCredits screen = Robolectric.buildActivity(ShowCredits.class, credits).setup().get();
        // The credits text is the first child of a ScrollView, which is itself the first child of
        // the content view.
        TextView text = (TextView) ((ScrollView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Dicionário Português"));
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point, 100 ms apart, each a down and an up 20 ms later, make up a
        // double tap that adds the dictionary figures to the text.
        for (long at : new long[]{t, t + 100}) {
            text.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertTrue(text.getText().toString(), text.getText().toString().contains("Dictionary: 102 entries"));
    }

    @Test
    public void theOldUiSearchesFromItsOwnBox() {
        prefs.edit().putBoolean("old_ui", true).commit();
        DictionaryView main = start(null);
        // With old_ui the toolbar has no search item, and the search box on the screen is visible
        // instead.
        assertNull(((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.menu_search));
        MyAutoCompleteTextView box = main.findViewById(R.id.search_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText("pao");
        // Releasing Enter runs the search; "pao" without the tilde still opens "pão", as the
        // shareBox tag shows.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Across these tests the shareBox tag holds "lang|word" of the entry shown, or null when
        // no entry is shown.
        assertEquals("pt|pão", main.shareBox.getTag());
    }

    @Test
    public void startUpPersistentSearchAndOrientation() {
        prefs.edit().putString("start_up", "random").putString("orientation", "portrait").commit();
        DictionaryView main = start(null);
        // A random start shows some Portuguese entry, so only the "pt|" prefix can be checked.
        assertTrue(main.shareBox.getTag().toString().startsWith("pt|"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        prefs.edit().putString("start_up", "search").commit();
        // With "search" the screen opens with the search action view expanded.
        assertTrue(start(null).searchMenuItem.isActionViewExpanded());
        prefs.edit().putString("start_up", "homepage").putBoolean("persistent_search", true).commit();
        main = start(null);
        // persistent_search keeps the search open even on the home page, where no entry is shown
        // and the tag is null.
        assertTrue(main.searchMenuItem.isActionViewExpanded());
        assertNull(main.shareBox.getTag());
    }

    @Test
    public void backGoesToThePreviousWordOrHome() {
        DictionaryView main = start("casa");
        main.search("pão", true);
        // By default, back returns to the word shown before.
        main.onBackPressed();
        assertEquals("pt|casa", main.shareBox.getTag());
        // With backbutton_action "home", back leaves the word for the home list, and a second back
        // from home closes the screen.
        prefs.edit().putString("backbutton_action", "home").commit();
        main.search("pão", true);
        main.onBackPressed();
        assertNull(main.shareBox.getTag());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_list).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMainButtonAndAShakeCarryOutTheirActions() {
        DictionaryView main = start("casa");
        View fab = main.findViewById(R.id.main_fab);
        // By default the main button toggles the bookmark of the word shown: the first click adds
        // it and the second removes it.
        fab.performClick();
        assertTrue(DictionaryBase.database.hasBookmark("pt|casa"));
        fab.performClick();
        assertFalse(DictionaryBase.database.hasBookmark("pt|casa"));
        // The actions are changed after the screen started, so the button reads its setting on
        // each click.
        prefs.edit().putString("mainfab_action", "history").putString("shake_action", "bookmarks").commit();
        fab.performClick();
        assertEquals(SelectHistory.class.getName(), next(main).getComponent().getClassName());

        // The screen is built in steps so that the accelerometer can be added after create() and
        // before start() and resume().
        ActivityController<DictionaryView> controller = Robolectric.buildActivity(DictionaryView.class).create();
        main = controller.get();
        SensorManager sensors = (SensorManager) main.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().postCreate(null).resume().visible();
        // One reading with 30 on the x axis next to gravity on z is strong enough to count as a
        // shake, and the shake action set above opens the bookmarks.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 9.8f}).setTimestamp(1).build());
        assertEquals(SelectBookmarks.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void pageSettingsShapeTheDefinitionAndTheHistory() {
        // uppercase capitalizes the headword, and a history_size of "2" limits the history to two
        // words.
        prefs.edit().putBoolean("uppercase", true).putString("history_size", "2").commit();
        DictionaryView main = start("coração");
        assertTrue(page(main).contains("CORAÇÃO<hr>"));
        // Without expandall, folded sections carry a "tap to expand" hint.
        assertTrue(page(main).contains("tap to expand"));
        prefs.edit().putBoolean("expandall", true).putString("disabled_items", "exemplos").commit();
        main.search("café", true);
        assertFalse(page(main).contains("tap to expand"));
        // "exemplos" in disabled_items hides the examples section, while the origin section still
        // shows.
        assertFalse(page(main).contains("Tomamos café"));
        assertTrue(page(main).contains("Do árabe"));
        // After "coração" and "café" are searched and "casa" is added with time 1, searching "pão"
        // leaves only two entries, "pão" and "café"; they are compared as a set so their order
        // does not matter.
        DictionaryBase.database.addHistory("pt|casa", 1);
        main.search("pão", true);
        assertEquals(java.util.Set.of("pt|pão", "pt|café"), new java.util.HashSet<>(DictionaryBase.database.getHistory()));
    }
}
