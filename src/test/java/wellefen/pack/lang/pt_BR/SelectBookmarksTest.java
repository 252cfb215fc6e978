/*
 * Drives the bookmarks screen over a fresh user data store holding three bookmarks. It covers sort
 * order and its persistence, taps in one pane and in two panes, single delete, sharing, and the
 * clear-all confirmation. shown comes from SelectHistoryTest and reads the words in the titles
 * ListFragment. Tests with the sw600dp qualifier get the two-pane layout, which includes the
 * definition WebView.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellefen.pack.lang.pt_BR.SelectHistoryTest.shown;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dictionary.TestDictionary;
import dictionary.UserDataStore;

@RunWith(RobolectricTestRunner.class)
public class SelectBookmarksTest {

    @Before
    public void fillBookmarks() throws Exception {
        TestDictionary.load(RuntimeEnvironment.getApplication());
        TestDictionary.resetUserData();
        // DictionaryBase.database is static, so it is replaced after resetUserData, and each test
        // starts with exactly the three bookmarks below.
        DictionaryBase.database = new UserDataStore(RuntimeEnvironment.getApplication());
        // Sorted by time, the second arguments put falar (300) before casa (200) before água
        // (100), which differs from the alphabetical order.
        DictionaryBase.database.addBookmark("pt|água", 100);
        DictionaryBase.database.addBookmark("pt|falar", 300);
        DictionaryBase.database.addBookmark("pt|casa", 200);
    }

    static SelectBookmarks start() {
        // An empty Intent is enough, because the screen reads its data from
        // DictionaryBase.database.
        return Robolectric.buildActivity(SelectBookmarks.class, new Intent()).setup().get();
    }

    static ListFragment titles(SelectBookmarks bookmarks) {
        return (ListFragment) bookmarks.getSupportFragmentManager().findFragmentById(R.id.titles);
    }

    @Test
    public void listsAccentInsensitiveThenNewestFirstAndKeepsTheOrder() {
        SelectBookmarks bookmarks = start();
        // Accent-insensitive: "água" sorts as if it began with 'a', so it comes before "casa",
        // whereas plain code points would put 'á' after 'c'.
        assertEquals(Arrays.asList("água", "casa", "falar"), shown(bookmarks));
        shadowOf(bookmarks).clickMenuItem(R.id.menu_time);
        assertEquals(Arrays.asList("falar", "casa", "água"), shown(bookmarks));
        // A newly started screen keeps the time order, so the menu choice is stored, not just
        // applied to this instance.
        assertEquals(Arrays.asList("falar", "casa", "água"), shown(start()));
    }

    @Test
    public void aTapInOnePaneShowsTheWordInTheMainScreen() {
        SelectBookmarks bookmarks = start();
        // With this on, Robolectric fails a startActivity whose intent resolves to no declared
        // activity, so the search intent must be a valid one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Position 1 in the alphabetical list is "casa".
        titles(bookmarks).getListView().performItemClick(null, 1, 1);
        Intent search = shadowOf(bookmarks).getNextStartedActivity();
        // shownBy runs the search intent through the main screen and returns its HTML, where the
        // headword is followed by <hr>.
        assertTrue(DictionaryViewTest.shownBy(search).contains("casa<hr>"));
    }

    @Test
    public void deleteIconRemovesOneBookmark() {
        SelectBookmarks bookmarks = start();
        ListAdapter adapter = titles(bookmarks).getListAdapter();
        // getView builds row 1 ("casa"), and its delete icon's click removes that bookmark from
        // both the list and the store.
        adapter.getView(1, null, null).findViewById(R.id.delete_icon).performClick();
        assertEquals(Arrays.asList("água", "falar"), shown(bookmarks));
        assertFalse(DictionaryBase.database.hasBookmark("pt|casa"));
        assertEquals(2, DictionaryBase.database.getBookmarkCount());
    }

    @Test
    public void sharesTheList() {
        SelectBookmarks bookmarks = start();
        shadowOf(bookmarks).clickMenuItem(R.id.menu_share);
        // The started activity is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(bookmarks).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Each word is followed by a newline, including the last, in the current alphabetical
        // order.
        assertEquals("água\ncasa\nfalar\n", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Bookmarks", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void clearAllEmptiesTheBookmarksOnlyAfterYes() {
        SelectBookmarks bookmarks = start();
        shadowOf(bookmarks).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, DictionaryBase.database.getBookmarkCount());
        assertFalse(bookmarks.isFinishing());

        shadowOf(bookmarks).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DictionaryBase.database.getBookmarkCount());
        // "Yes" empties the store, then answers RESULT_OK and finishes, unlike the history screen,
        // which answers 4.
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).getResultCode());
        assertTrue(bookmarks.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPanesShowThePickedWordAndReturnIt() {
        SelectBookmarks bookmarks = start();
        WebView web = bookmarks.findViewById(R.id.fwebview);
        // Before any tap, the pane already shows the first word's definition, "água".
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Líquido incolor"));

        titles(bookmarks).getListView().performItemClick(null, 2, 2);
        // RESULT_FIRST_USER is 1, so the code is 2: a word was picked, and its key travels as
        // "key".
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(bookmarks).getResultCode());
        assertEquals("pt|falar", shadowOf(bookmarks).getResultIntent().getStringExtra("key"));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Exprimir-se"));

        Matcher conj = Pattern.compile("conj://[^\"]+").matcher(page);
        assertTrue(page, conj.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Following a conjugation link starts MainConjugator with the word as its lemma.
        client.shouldOverrideUrlLoading(web, conj.group());
        Intent conjugator = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(MainConjugator.class.getName(), conjugator.getComponent().getClassName());
        assertEquals("falar", conjugator.getStringExtra("lemma"));

        // Any other link is handed back as given, still percent-encoded, with code 3, and the
        // screen finishes.
        client.shouldOverrideUrlLoading(web, "av%C3%B4");
        assertEquals(Activity.RESULT_FIRST_USER + 2, shadowOf(bookmarks).getResultCode());
        assertEquals("av%C3%B4", shadowOf(bookmarks).getResultIntent().getStringExtra("url"));
        assertTrue(bookmarks.isFinishing());
    }
}
