/*
 * Drives the main DictionaryView screen under Robolectric with the test dictionary loaded and
 * history and bookmarks emptied before each test. start builds the activity from a main or search
 * intent, page reads what the definition WebView last loaded, or null while it is hidden, picture
 * renders a view to a bitmap, and next returns the activity the screen last started. Tests check
 * the shown entry through shareBox's "lang|word" tag and the recorded history, and feed results
 * back with receiveResult to see how the screen reacts.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import dictionary.TestDictionary;

@RunWith(RobolectricTestRunner.class)
public class DictionaryViewTest {

    @Before
    public void load() throws Exception {
        TestDictionary.load(RuntimeEnvironment.getApplication());
        TestDictionary.resetUserData();
    }

    static DictionaryView start(String query) {
        // A null query gives the plain launch with the home list; any other string arrives as a
        // search.
        Intent intent = query == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(DictionaryView.class, intent).setup().get();
    }

    static String page(Activity activity) {
        WebView web = activity.findViewById(R.id.definition);
        // Null means the definition pane is hidden, which the home-list and up tests rely on.
        return web.getVisibility() == View.VISIBLE ? shadowOf(web).getLastLoadDataWithBaseURL().data : null;
    }

    /** The main screen that a one-pane list's search intent resolves to, started by it: its page. */
    static String shownBy(Intent search) {
        // MATCH_DEFAULT_ONLY resolves only activities that accept the default category, as
        // startActivity would.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(search, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(DictionaryView.class.getName(), target.activityInfo.name);
        return page(Robolectric.buildActivity(DictionaryView.class, search).setup().get());
    }

    static Bitmap picture(View view) {
        // Idling the main looper first lets pending layout and drawable updates land, so the
        // bitmap shows the current state.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchShowsTheDefinitionAndRecordsIt() {
        DictionaryView main = start("cafe");
        // "cafe" folds to café; the page starts with the headword, a rule, then the definition.
        assertTrue(page(main).contains("café<hr><i>substantivo masculino</i> Bebida feita"));
        assertEquals("pt|café", main.shareBox.getTag());
        // The search is recorded in history under the same "lang|word" key.
        assertEquals(List.of("pt|café"), DictionaryBase.database.getHistory());
    }

    @Test
    public void aMissShowsSimilarWordsOrSaysSo() {
        DictionaryView main = start("cass");
        assertTrue(page(main), page(main).contains("<a href=\"casa\">casa</a>"));
        // A word with no similar entries gets a plain notice, clears the share tag and records
        // nothing in history.
        main.search("xyzw", true);
        assertTrue(page(main).contains("No entry for “xyzw”."));
        assertNull(main.shareBox.getTag());
        assertTrue(DictionaryBase.database.getHistory().isEmpty());
    }

    @Test
    public void anEmptyQueryChangesNothing() {
        DictionaryView main = start(null);
        // Whitespace-only text counts as empty, so neither a lookup nor a page change follows.
        main.search("  ", true);
        assertNull(page(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_list).getVisibility());
    }

    @Test
    public void aTappedSuggestionBecomesTheQueryAndTheSuggestionsStayOpen() {
        DictionaryView main = start(null);
        Cursor suggestions = main.getContentResolver().query(Uri.parse(
                "content://wellefen.pack.lang.pt_BR.DictionaryProvider/search_suggest_query"), null, null,
                new String[]{"caf"}, null);
        main.searchView.setSuggestionsAdapter(new SimpleCursorAdapter(main, android.R.layout.simple_list_item_1,
                suggestions, new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0));
        // SearchView offers no getter for its suggestion listener, so the test reads the private
        // field.
        SearchView.OnSuggestionListener listener = ReflectionHelpers.getField(main.searchView, "mOnSuggestionListener");
        // true means the screen handled the tap itself instead of SearchView's default.
        assertTrue(listener.onSuggestionClick(0));
        assertEquals("café", main.searchView.getQuery().toString());
        // The cursor left open keeps the suggestion list usable after the query text changes.
        assertFalse(suggestions.isClosed());
    }

    @Test
    public void theHomeListLooksUpATappedEntry() {
        DictionaryView main = start(null);
        ListView list = main.findViewById(R.id.home_list);
        // Position 1 with id 1 is the second home entry, ação in the test asset.
        list.performItemClick(null, 1, 1);
        assertEquals("pt|ação", main.shareBox.getTag());
    }

    @Test
    public void linksOpenTheEntryOrTheConjugations() {
        DictionaryView main = start("avó");
        WebView web = main.findViewById(R.id.definition);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "av%C3%B4");
        assertEquals("pt|avô", main.shareBox.getTag());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "conj://pt/falar/fal%7Car");
        Intent conj = next(main);
        assertEquals(MainConjugator.class.getName(), conj.getComponent().getClassName());
        assertEquals("falar", conj.getStringExtra("lemma"));
        assertEquals("fal|ar", conj.getStringExtra("modifier"));
    }

    @Test
    public void theDrawerAndTheMenuOpenTheirScreens() {
        DictionaryView main = start(null);
        ListView drawerList = main.findViewById(R.id.drawer);
        String[] screens = {SelectHistory.class.getName(), SelectBookmarks.class.getName(), PreferencesFragXML.class.getName()};
        int[] ids = {R.id.menu_history, R.id.menu_bookmarks, R.id.menu_preferences};
        for (int i = 0; i < ids.length; i++) {
            // Drawer rows are found by item id rather than fixed position, so reordering the
            // drawer doesn't break the test.
            int position = 0;
            while (drawerList.getAdapter().getItemId(position) != ids[i]) position++;
            drawerList.performItemClick(null, position, ids[i]);
            assertEquals(screens[i], next(main).getComponent().getClassName());
        }
        // Shuffle shows a random entry, so only the "pt|" prefix of the tag is stable.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_shuffle));
        assertTrue(main.shareBox.getTag().toString().startsWith("pt|"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void withoutADrawerTheMenuHoldsHistoryAndBookmarks() {
        DictionaryView main = start(null);
        // At sw600dp the layout has no drawer, so history and bookmarks move into the toolbar
        // menu.
        assertNull(main.drawer);
        Menu menu = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_history).isVisible());
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_bookmarks)));
        assertEquals(SelectBookmarks.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMainButtonShowsWhetherTheWordIsBookmarked() {
        // NATIVE graphics mode makes draw produce real pixels, so bitmap comparisons can tell the
        // two icons apart.
        DictionaryView main = start("casa");
        View fab = main.findViewById(R.id.main_fab);
        // add is the icon before bookmarking; the click must change it.
        Bitmap add = picture(fab);
        fab.performClick();
        assertFalse(add.sameAs(picture(fab)));
        // the bookmark deleted in the list: whatever the list returns, the button offers to add it again
        main.showBookmarks();
        // The bookmark list is launched for a result, so its return reaches the screen's result
        // handling.
        Intent bookmarks = shadowOf(main).getNextStartedActivityForResult().intent;
        // Removed straight in the store while the list is open.
        DictionaryBase.database.removeBookmark("pt|casa");
        shadowOf(main).receiveResult(bookmarks, Activity.RESULT_CANCELED, null);
        assertTrue(add.sameAs(picture(fab)));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onLargeScreensUpGoesHomeOrFinishes() {
        DictionaryView main = start("casa");
        // At sw600dp the toolbar shows an up arrow even on a search.
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // Without "up_finish" up goes back to the home view: the definition hides and the activity
        // stays.
        assertNull(page(main));
        assertFalse(main.isFinishing());
        // With "up_finish" set on the launching intent, up finishes the screen instead.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "casa").putExtra("up_finish", true);
        main = Robolectric.buildActivity(DictionaryView.class, search).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(main.isFinishing());
    }

    @Test
    public void resultsOfHistoryBookmarksAndSettingsActAsTheirCodesSay() {
        DictionaryView main = start(null);
        DictionaryBase.database.addHistory("pt|casa", 1);
        main.showHistory();
        Intent history = shadowOf(main).getNextStartedActivityForResult().intent;
        // Code 2 opens the "key" entry, code 3 follows the "url" link after percent-decoding, and
        // code 4 clears history.
        shadowOf(main).receiveResult(history, 2, new Intent().putExtra("key", "pt|pão"));
        assertEquals("pt|pão", main.shareBox.getTag());
        shadowOf(main).receiveResult(history, 3, new Intent().putExtra("url", "m%C3%A3e"));
        assertEquals("pt|mãe", main.shareBox.getTag());
        shadowOf(main).receiveResult(history, 4, null);
        assertTrue(DictionaryBase.database.getHistory().isEmpty());

        main.showBookmarks();
        Intent bookmarks = shadowOf(main).getNextStartedActivityForResult().intent;
        // RESULT_FIRST_USER + 1 is also 2, the same open-by-key code as from history.
        shadowOf(main).receiveResult(bookmarks, Activity.RESULT_FIRST_USER + 1, new Intent().putExtra("key", "pt|casa"));
        assertEquals("pt|casa", main.shareBox.getTag());

        main.openSettings();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled settings screen leaves the activity alone; after RESULT_OK the destruction
        // happens only once the main looper runs, hence the idle.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(main.isDestroyed());
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // the screen rebuilds itself for the changed settings
        assertTrue(main.isDestroyed());
    }
}
