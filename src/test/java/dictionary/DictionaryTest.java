/*
 * Exercises Dictionary against the bundled test asset under Robolectric, reloading it through
 * TestDictionary before every test. The word helper returns a lookup's headword or null on a miss,
 * and definition renders a full HTML entry with "more" as the expand label; the tests then cover
 * loading, rendering, folded and wildcard spellings, prefix and similar-word matches, random
 * entries, hidden optional items and the suggestion provider.
 */
package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private Context context;

    @Before
    public void load() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Reloading rebuilds the static index and content cache, so one test's lookups don't carry
        // into the next.
        TestDictionary.load(context);
    }

    private String word(String term) throws Exception {
        PosIdx posIdx = Dictionary.lookupWord(term, context);
        // lookupWord gives null on a miss; the check keeps getContent from being called with it.
        return posIdx == null ? null : Dictionary.getContent(posIdx).toString();
    }

    private String definition(String term) throws Exception {
        StringBuilder html = new StringBuilder();
        Dictionary.appendDefinition(html, context, Dictionary.lookupWord(term, context), false, true, "more", null,
                true, null, null, null);
        return html.toString();
    }

    @Test
    public void loadedBehindTheCheck() throws Exception {
        // Checks the early return for a dictionary already marked loaded; the count then comes
        // from the index TestDictionary read.
        assertEquals(Dictionary.DictStatus.loaded, Dictionary.loadDictionary(context, "pdict6i.jet"));
        assertEquals(102, Dictionary.getWordCount());
    }

    @Test
    public void looksUpAWordAndRendersItsDefinition() throws Exception {
        assertEquals("café", word("café"));
        String html = definition("café");
        assertTrue(html, html.contains("<i>substantivo masculino</i> Bebida feita"));
        // Link targets are percent-encoded UTF-8: ã is C3 A3.
        assertTrue(html, html.contains("<a href=\"p%C3%A3o\">pão</a>"));
        // the fourth sense and after collapse behind the tap-to-expand text
        assertTrue(html, html.matches("(?s).*<u>more</u></span><div style=\"display:none\">.*Tomamos caf.*</div>"));
        assertNull(word("xyzw"));
    }

    @Test
    public void accentFreeAndUpperCaseSpellingsFindTheWord() throws Exception {
        // Accents and case fold before matching, so "acao", "AÇÃO" and "MACA" all reach their
        // accented headwords.
        assertEquals("ação", word("acao"));
        assertEquals("ação", word("AÇÃO"));
        assertEquals("avô", word("avô"));
        assertEquals("maçã", word("MACA"));
    }

    @Test
    public void wildcardsMatch() throws Exception {
        // ? stands for one letter and * for any run; with several matches the first in order wins,
        // as cabeça leads the prefix list below.
        assertEquals("mão", word("?ão"));
        assertEquals("cabeça", word("ca*"));
        assertEquals("pão", word("p?o"));
    }

    @Test
    public void anEntryNumberPastTheLastReadsNothing() throws Exception {
        assertEquals("zero", Dictionary.getEntryText(Dictionary.getWordCount() - 1).toString());
        // On its own thread with a 10-second limit, so a read that never returns fails the test
        // instead of stalling the run.
        Future<StringBuilder> past = Executors.newSingleThreadExecutor()
                .submit(() -> Dictionary.getEntryText(Dictionary.getWordCount()));
        assertNull(past.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void prefixMatchesFillACursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "word", "data", "shortcut"});
        Dictionary.matchWords(cursor, "ca", 10);
        // Matches come back in alphabetical order; the limit of 10 is above the six found.
        assertEquals(List.of("cabeça", "cachorro", "café", "cama", "carro", "casa"), column(cursor));
    }

    @Test
    public void similarWordsAreOneLetterOff() {
        // Results are '|'-joined in order; for "mae", mãe counts once accents are folded.
        assertEquals("cama|casa", Dictionary.getSimilarWords("casa", 10, null).toString());
        assertEquals("mãe|mão|mar", Dictionary.getSimilarWords("mae", 10, null).toString());
    }

    @Test
    public void randomAndWordOfTheDayGiveEntries() throws Exception {
        assertNotNull(word("@random@"));
        String wotd = word("@wotd@");
        assertNotNull(wotd);
        // The word of the day is a headword itself, so looking it up again gives the same text.
        assertEquals(wotd, word(wotd));
    }

    @Test
    public void disabledOptionalsAndConjugationsInTheDefinition() throws Exception {
        String html = definition("falar");
        assertTrue(html, html.contains("<a href=\"conj://pt/falar/fal%7Car\">conjugação</a>"));
        assertTrue(html, html.contains("gosta de falar"));
        // Storing "exemplos" under "disabled_items" and passing those preferences removes the
        // example sentence from the render.
        context.getSharedPreferences("p", 0).edit().putString("disabled_items", "exemplos").commit();
        StringBuilder hidden = new StringBuilder();
        Dictionary.appendDefinition(hidden, context, Dictionary.lookupWord("falar", context), false, true, null,
                context.getSharedPreferences("p", 0), true, null, null, null);
        assertTrue(hidden.toString(), !hidden.toString().contains("gosta de falar"));
    }

    @Test
    public void theProviderSuggestsWordsForAPrefix() {
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://wellefen.pack.lang.pt_BR.DictionaryProvider/search_suggest_query"),
                null, null, new String[]{"av"}, null);
        // Both accent variants match the folded prefix "av", acute before circumflex.
        assertEquals(List.of("avó", "avô"), column(cursor));
    }

    private static List<String> column(Cursor cursor) {
        List<String> words = new ArrayList<>();
        while (cursor.moveToNext())
            words.add(cursor.getString(1));
        return words;
    }
}
