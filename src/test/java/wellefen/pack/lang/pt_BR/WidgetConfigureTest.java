/*
 * Robolectric tests for the widget configuration screen. Before each test the test dictionary is
 * loaded, user data is reset and a fresh widget is created from the widget layout. configure
 * starts the screen with a configure intent, clicks the given options, saves, and idles the main
 * looper. assertShows then checks the stored choice, the widget's word, text and colours. Other
 * tests cover the word-of-the-day default, a missing widget id, tapping the widget, and a
 * dictionary that has not loaded.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import dictionary.Dictionary;
import dictionary.TestDictionary;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void load() throws Exception {
        TestDictionary.load(app);
        TestDictionary.resetUserData();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget exists before any configuration, so its id and drawn view are available to
        // every test, including one that never configures.
        id = widgets.createWidget(BasicWidget.class, R.layout.widget);
    }

    private WidgetConfigure configure(boolean withId, int... options) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        if (withId)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigure configure = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
        for (int option : options)
            configure.findViewById(option).performClick();
        // A screen that already finished (as one started without a widget id) is not saved, so the
        // result a test reads is the one that finish set.
        if (!configure.isFinishing())
            configure.findViewById(R.id.save_button).performClick();
        // Running the looper's pending work lets the widget update reach the shadow view before
        // the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
        return configure;
    }

    private String word() {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_word)).getText().toString();
    }

    private void assertShows(String code, int background) throws Exception {
        View view = widgets.getViewFor(id);
        // The choice is stored per widget under "wcode_" plus the id, with option names joined by
        // '|', as "random|dark".
        assertEquals(code, PreferenceManager.getDefaultSharedPreferences(app).getString("wcode_" + id, null));
        assertNotNull(word(), Dictionary.lookupWord(word(), app));
        String text = ((TextView) view.findViewById(R.id.widget_text)).getText().toString();
        // The body must hold 11 to 151 characters and no '<', so no markup may reach the widget.
        assertTrue(text, text.length() > 10 && text.length() <= 151 && !text.contains("<"));
        assertEquals(background, ((ColorDrawable) view.findViewById(R.id.widget_root).getBackground()).getColor());
        // A black background selects row 0 of themeColors, any other row 1; column 1 of that row
        // is the colour expected for the word.
        assertEquals(DictionaryBase.themeColors[background == 0xff000000 ? 0 : 1][1],
                ((TextView) view.findViewById(R.id.widget_word)).getCurrentTextColor());
    }

    private static void assertResult(WidgetConfigure configure, int code, int id) {
        assertTrue(configure.isFinishing());
        assertEquals(code, shadowOf(configure).getResultCode());
        // Only an OK result carries the widget id, so the id passed with a cancel is not checked.
        if (code == Activity.RESULT_OK)
            assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void randomAndDarkIsStoredAndShown() throws Exception {
        WidgetConfigure configure = configure(true, R.id.random_option, R.id.dark_option);
        assertResult(configure, Activity.RESULT_OK, id);
        assertShows("random|dark", 0xff000000);
    }

    @Test
    public void wordOfTheDayIsTheDefaultAndIsStored() throws Exception {
        // The word of the day is the content of the "@wotd@" entry.
        String wotd = Dictionary.getContent(Dictionary.lookupWord("@wotd@", app)).toString();
        // a new widget, not configured yet, shows what the configuration preselects
        assertEquals(wotd, word());
        WidgetConfigure configure = configure(true);
        assertResult(configure, Activity.RESULT_OK, id);
        assertShows("wotd", 0xffffffff);
        assertEquals(wotd, word());
    }

    @Test
    public void withoutAWidgetIdTheConfigurationIsCancelled() {
        assertResult(configure(false), Activity.RESULT_CANCELED, 0);
    }

    @Test
    public void tappingTheWidgetOpensTheWord() {
        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        DictionaryView main = Robolectric.buildActivity(DictionaryView.class, intent).setup().get();
        // The opened screen tags its share box with "pt|" and the word the widget showed.
        assertEquals("pt|" + word(), main.shareBox.getTag());
    }

    @Test
    public void aDictionaryThatDoesNotLoadIsToldInTheWidget() throws Exception {
        Field status = Dictionary.class.getDeclaredField("status");
        status.setAccessible(true);
        // Forcing the private static status to loading makes the dictionary look unloaded while
        // the configuration runs.
        status.set(null, Dictionary.DictStatus.loading);
        configure(true);
        assertEquals(app.getString(R.string.widget_no_dictionary), word());
    }
}
