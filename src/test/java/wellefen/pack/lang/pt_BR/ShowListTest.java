/*
 * Drives the word-list screen through its "typelist" extra. Type 0 lists the words in the "args"
 * bundle under "title", and type 3 lists every entry, scrolled to "initial", with fast-scroll
 * sections from "keyset". Types 1, 2 and 4 show built-in lists, and missing input or an unknown
 * type finishes the screen. The helpers launch the screen and idle the main looper so posted work
 * runs, read the adapter's words, tap rows, and read the HTML last loaded into the definition
 * WebView. In one pane a tap starts a search, while in two panes (sw600dp) it shows the definition
 * and returns the key.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dictionary.TestDictionary;
import dictionary.backend.ShowListFragment;
import util.WordList;

@RunWith(RobolectricTestRunner.class)
public class ShowListTest {

    @Before
    public void load() throws Exception {
        TestDictionary.load(RuntimeEnvironment.getApplication());
        // NoteStore.store is static and is cleared so no note store left by another test carries
        // over. The note test later reads the store the screen sets.
        NoteStore.store = null;
    }

    static ShowList start(int typelist, String... words) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowList.class).putExtra("typelist", typelist);
        // "args" is added only when words are given, so start(0) has none, which the finishing
        // test relies on.
        return start(words.length > 0 ? intent.putExtra("args", bundle(words)) : intent);
    }

    static Bundle bundle(String... words) {
        Bundle args = new Bundle();
        // The words go in as a CharSequence array under "list"; because they are Strings, the cast
        // in words() holds.
        args.putCharSequenceArray("list", words);
        return args;
    }

    static ShowList start(Intent intent) {
        ShowList list = Robolectric.buildActivity(ShowList.class, intent).setup().get();
        // Idling after setup lets list contents and pane loads that the screen posts reach the
        // views before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static ListView listView(ShowList list) {
        return ((ShowListFragment) list.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
    }

    static String[] words(ShowList list) {
        ListAdapter adapter = listView(list).getAdapter();
        String[] words = new String[adapter.getCount()];
        for (int i = 0; i < words.length; i++) words[i] = (String) adapter.getItem(i);
        return words;
    }

    static void tap(ShowList list, int position) {
        ListView lv = listView(list);
        // A real row view is built and passed in, so the click listener gets a view, and the
        // looper is idled so the tap's posted work finishes.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String page(ShowList list) {
        return shadowOf((WebView) list.findViewById(R.id.definition_web)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void typelist0ListsItsWordsUnderTheTitle() {
        ShowList list = start(new Intent(RuntimeEnvironment.getApplication(), ShowList.class)
                .putExtra("args", bundle("casa", "pão")).putExtra("title", "Palavras"));
        assertArrayEquals(new String[] {"casa", "pão"}, words(list));
        assertEquals("Palavras", list.getTitle().toString());
        assertFalse(list.isFinishing());
        // the dictionary is loaded: the notice that it is not stays hidden
        assertEquals(View.INVISIBLE, list.findViewById(R.id.extra_view).getVisibility());
    }

    @Test
    public void typelist3ListsEveryEntryFromTheInitialWithLettersForFastScroll() {
        // The keyset gives three sections ('a', 'c', 'm'), and "cam" is the prefix to scroll to.
        ShowList list = start(new Intent(RuntimeEnvironment.getApplication(), ShowList.class).putExtra("typelist", 3)
                .putExtra("initial", "cam").putExtra("keyset", new char[] {'a', 'c', 'm'}));
        String[] words = words(list);
        // All 102 test entries are listed from "abrir" on, so the initial only scrolls and does
        // not filter.
        assertEquals(102, words.length);
        assertEquals("abrir", words[0]);
        int cama = java.util.Arrays.asList(words).indexOf("cama");
        // The scroll lands on the first word at or after "cam", which is "cama".
        assertEquals(cama, listView(list).getFirstVisiblePosition());
        WordList adapter = (WordList) listView(list).getAdapter();
        assertArrayEquals(new Character[] {'a', 'c', 'm'}, adapter.getSections());
        // getPositionForSection(1) is the first 'c' word, "cabeça", and section 2 starts at
        // "maçã". "cama" therefore falls in section 1.
        assertEquals("cabeça", words[adapter.getPositionForSection(1)]);
        assertEquals("maçã", words[adapter.getPositionForSection(2)]);
        assertEquals(1, adapter.getSectionForPosition(cama));
    }

    @Test
    public void typelists1And2And4ListTheirLists() {
        assertEquals("alemão", words(start(1))[0]);
        assertEquals("árabe", words(start(2))[0]);
        // Type 4 is a fixed list of seven regional words, checked in full and in order.
        assertArrayEquals(new String[] {"aipim", "bergamota", "guri", "macaxeira", "oxente", "tchê", "uai"}, words(start(4)));
    }

    @Test
    public void aMissingArgsOrInitialOrAnUnknownTypelistClosesTheScreen() {
        // Type 0 without "args" and type 3 without "initial" both finish, and so does the unknown
        // type 5 even with words.
        assertTrue(start(0).isFinishing());
        assertTrue(start(3).isFinishing());
        assertTrue(start(5, "casa").isFinishing());
    }

    @Test
    public void aTapInOnePaneStartsTheSearch() {
        ShowList list = start(0, "casa", "pão");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, 1);
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("pão", search.getStringExtra(SearchManager.QUERY));
        // The search is bound to this app's package, and one pane has no details view.
        assertEquals(list.getPackageName(), search.getPackage());
        assertNull(list.findViewById(R.id.details));
        assertTrue(DictionaryViewTest.shownBy(search).contains("pão<hr>"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTapInTwoPanesShowsTheDefinitionAndReturnsIt() {
        ShowList list = start(0, "casa", "pão");
        // the first word is a preview: nothing is returned
        assertTrue(page(list), page(list).contains("casa<hr>"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        tap(list, 1);
        assertTrue(page(list), page(list).contains("pão<hr>"));
        // RESULT_FIRST_USER + 1 is 2, the code for a picked word, with the key "pt|" plus the
        // word.
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(list).getResultCode());
        assertEquals("pt|pão", shadowOf(list).getResultIntent().getStringExtra("key"));
        assertFalse(list.isFinishing());
        // a picked word that the dictionary does not hold closes the screen with it
        ShowList miss = start(0, "casa", "xyzw");
        tap(miss, 1);
        assertTrue(miss.isFinishing());
        assertEquals("pt|xyzw", shadowOf(miss).getResultIntent().getStringExtra("key"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTappedRegionalWordShowsItsDefinition() {
        ShowList list = start(4);
        // Position 5 of aipim, bergamota, guri, macaxeira, oxente, tchê is "tchê".
        tap(list, 5);
        assertTrue(page(list), page(list).contains("tchê<hr>"));
        assertEquals("pt|tchê", shadowOf(list).getResultIntent().getStringExtra("key"));
        assertFalse(list.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theNoteOfTheShownWordIsEditedFromThePane() {
        ShowList list = start(0, "casa");
        list.findViewById(R.id.note_button).performClick();
        // The note editor is started for a result, with the shown word as its "word" extra.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(EditNote.class.getName(), edit.getComponent().getClassName());
        assertEquals("casa", edit.getStringExtra("word"));
        // Feeds back the result the editor would send, and the idle lets the screen handle it
        // before the checks.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("lang", "pt").putExtra("word", "casa").putExtra("note", "a <minha> casa"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a <minha> casa", NoteStore.store.getNoteText("pt", "casa"));
        // The note is stored as typed, but it is HTML-escaped when shown after the definition's
        // <hr>.
        assertTrue(page(list), page(list).contains("<hr>a &lt;minha&gt; casa"));
    }
}
