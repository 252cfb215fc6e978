/*
 * Drives the history screen over a fresh user data store holding three entries. It covers time and
 * alphabetical order and its persistence, one-pane search, single delete down to an empty list,
 * sharing, clear-all, and the two-pane flow. shown reads the words of the titles ListFragment's
 * adapter in order, and SelectBookmarksTest reuses it. Result codes are asserted as bare numbers:
 * 2 for a picked word, 3 for a followed link and 4 for clear-all.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dictionary.TestDictionary;
import dictionary.UserDataStore;

@RunWith(RobolectricTestRunner.class)
public class SelectHistoryTest {

    @Before
    public void fillHistory() throws Exception {
        TestDictionary.load(RuntimeEnvironment.getApplication());
        TestDictionary.resetUserData();
        // The static store is replaced after resetUserData, so only the three entries below exist.
        DictionaryBase.database = new UserDataStore(RuntimeEnvironment.getApplication());
        // Newest first, the times put falar (300), then amar (200), then casa (100).
        DictionaryBase.database.addHistory("pt|casa", 100);
        DictionaryBase.database.addHistory("pt|falar", 300);
        DictionaryBase.database.addHistory("pt|amar", 200);
    }

    static SelectHistory start() {
        return Robolectric.buildActivity(SelectHistory.class, new Intent()).setup().get();
    }

    /**
     * It takes any FragmentActivity so both list screens can use it, and it casts each adapter
     * item to String.
     */
    static List<String> shown(androidx.fragment.app.FragmentActivity activity) {
        ListAdapter adapter = ((androidx.fragment.app.ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.titles)).getListAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) words.add((String) adapter.getItem(i));
        return words;
    }

    @Test
    public void listsByTimeThenByAlphabetAndKeepsTheOrder() {
        SelectHistory history = start();
        assertEquals(Arrays.asList("falar", "amar", "casa"), shown(history));
        // Switches to alphabetical order, which a later start() must keep.
        shadowOf(history).clickMenuItem(R.id.menu_alpha);
        assertEquals(Arrays.asList("amar", "casa", "falar"), shown(history));
        assertEquals(Arrays.asList("amar", "casa", "falar"), shown(start()));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((androidx.fragment.app.ListFragment) history.getSupportFragmentManager().findFragmentById(R.id.titles))
                .getListView().performItemClick(null, 1, 1);
        Intent search = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("casa", search.getStringExtra(SearchManager.QUERY));
        assertTrue(DictionaryViewTest.shownBy(search).contains("casa<hr>"));
    }

    @Test
    public void deleteIconRemovesOneEntryAndTheLastClosesTheScreen() {
        // "casa" is removed before start, so the list is falar, amar, and row 0 is "falar".
        DictionaryBase.database.removeHistory("pt|casa");
        SelectHistory history = start();
        ListAdapter adapter = ((androidx.fragment.app.ListFragment) history.getSupportFragmentManager()
                .findFragmentById(R.id.titles)).getListAdapter();
        adapter.getView(0, null, null).findViewById(R.id.delete_icon).performClick();
        assertEquals(Arrays.asList("amar"), shown(history));
        // The store keeps keys in the "pt|word" form.
        assertEquals(Arrays.asList("pt|amar"), DictionaryBase.database.getHistory());
        assertFalse(history.isFinishing());
        adapter.getView(0, null, null).findViewById(R.id.delete_icon).performClick();
        // Deleting the last remaining entry closes the screen.
        assertTrue(history.isFinishing());
    }

    @Test
    public void sharesTheListOneWordALine() {
        SelectHistory history = start();
        shadowOf(history).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text follows the time order, one word per line, with a trailing newline.
        assertEquals("falar\namar\ncasa\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearAllAnswersFourOnlyAfterYes() {
        SelectHistory history = start();
        shadowOf(history).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "No" only dismisses the dialog, and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(history.isFinishing());

        shadowOf(history).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.isFinishing());
        // Confirmed clear-all finishes with code 4, which is RESULT_FIRST_USER plus 3.
        assertEquals(4, shadowOf(history).getResultCode());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPanesShowThePickedWordAndReturnIt() {
        SelectHistory history = start();
        WebView web = history.findViewById(R.id.fwebview);
        // Before any tap, the pane shows the newest entry, "falar", and 0 is RESULT_CANCELED,
        // because no result has been set yet.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Exprimir-se"));
        assertEquals(0, shadowOf(history).getResultCode());

        ((androidx.fragment.app.ListFragment) history.getSupportFragmentManager().findFragmentById(R.id.titles))
                .getListView().performItemClick(null, 1, 1);
        // Row 1 in time order is "amar". Code 2 returns its key.
        assertEquals(2, shadowOf(history).getResultCode());
        assertEquals("pt|amar", shadowOf(history).getResultIntent().getStringExtra("key"));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Sentir amor"));

        Matcher conj = Pattern.compile("conj://[^\"]+").matcher(page);
        assertTrue(page, conj.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the WebView does not load the link itself. Instead, MainConjugator starts
        // with language "pt" and lemma "amar", and the screen stays open.
        assertTrue(client.shouldOverrideUrlLoading(web, conj.group()));
        Intent conjugator = shadowOf(history).getNextStartedActivity();
        assertEquals(MainConjugator.class.getName(), conjugator.getComponent().getClassName());
        assertEquals("pt", conjugator.getStringExtra("lang"));
        assertEquals("amar", conjugator.getStringExtra("lemma"));
        assertFalse(history.isFinishing());

        // A plain word link returns the URL with code 3 and finishes the screen.
        client.shouldOverrideUrlLoading(web, "escola");
        assertEquals(3, shadowOf(history).getResultCode());
        assertEquals("escola", shadowOf(history).getResultIntent().getStringExtra("url"));
        assertTrue(history.isFinishing());
    }
}
