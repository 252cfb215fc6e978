/*
 * Robolectric tests drive the conjugation screen through intents carrying "lang", "lemma" and
 * "modifier" extras, then check its tense list, the conjugation pane, speech output and the shared
 * text. The helpers build on each other: start launches the screen and drains the main looper,
 * titles and tenses read the tense list fragment by its container id, pick clicks a tense and
 * returns whatever fragment then fills the pane id, and row forces a layout pass so a row's view
 * holder can be read. The one-pane layout is the default, and a screen-size qualifier on one test
 * selects the two-pane layout.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainConjugatorTest {

    /** Started as a definition's conj://lang/lemma/modifier link starts it (SelectHistory). */
    private static MainConjugator start(String lang, String lemma, String modifier) {
        // "lang" is left out when null so that the missing-language case can be tested, while
        // "lemma" and "modifier" are always put, even as null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainConjugator.class);
        if (lang != null) intent.putExtra("lang", lang);
        intent.putExtra("lemma", lemma);
        intent.putExtra("modifier", modifier);
        // setup() takes the activity through create, start, resume and visible, and idle() then
        // runs posted work such as fragment transactions, so the fragments exist when this
        // returns.
        MainConjugator activity = Robolectric.buildActivity(MainConjugator.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MainConjugator.TitlesFragment titles(MainConjugator activity, int id) {
        // The id may be a container or a layout fragment id; null is returned if nothing is there,
        // and the cast fails if another fragment type sits there.
        return (MainConjugator.TitlesFragment) activity.getSupportFragmentManager().findFragmentById(id);
    }

    private static String[] tenses(MainConjugator activity) {
        // Only the one-pane layout puts the list in fragment_container, and each adapter item is
        // cast to String, so the array keeps the list's order.
        ListAdapter adapter = titles(activity, R.id.fragment_container).getListAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = (String) adapter.getItem(i);
        return items;
    }

    /** Picks a tense in the list and returns the pane showing the conjugation. */
    private static MainConjugator.Conjugation pick(MainConjugator activity, int listId, int paneId, int position) {
        MainConjugator.TitlesFragment tf = titles(activity, listId);
        // The position also serves as the row id; idle() lets the fragment change commit, and in
        // the one-pane layout listId and paneId are the same container, so the list is replaced by
        // the pane.
        tf.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (MainConjugator.Conjugation) activity.getSupportFragmentManager().findFragmentById(paneId);
    }

    private static RecyclerView.ViewHolder row(MainConjugator.Conjugation conj, int position) {
        RecyclerView rv = conj.recyclerView;
        // A RecyclerView creates view holders only after measure and layout; the 480 by 4000 box
        // is tall enough that row 3 gets bound, where a short box could leave the lookup null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static String content(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void listsTheTensesOfEachLanguage() {
        // The modifier string is passed through as a definition link would give it, and the title
        // carries the lemma in brackets.
        MainConjugator pt = start("pt", "falar", "fal|ar");
        assertFalse(pt.isFinishing());
        assertEquals("Conjugations [falar]", pt.getTitle().toString());
        String[] t = tenses(pt);
        // Portuguese lists 13 tenses, so the first and last are checked at indices 0 and 12.
        assertEquals(13, t.length);
        assertEquals("Infinitivo impessoal", t[0]);
        assertEquals("Infinitivo pessoal", t[12]);

        t = tenses(start("es", "hablar", "ar|habl"));
        assertEquals("Infinitivo", t[0]);
        assertTrue(Arrays.asList(t).contains("Pretérito indefinido"));

        t = tenses(start("it", "parlare", "parl|are|avere"));
        assertEquals("Infinito", t[0]);
        assertTrue(Arrays.asList(t).contains("Passato prossimo"));

        t = tenses(start("fr", "finir", "fin|ir"));
        // French lists 11, so index 10 is the last one.
        assertEquals(11, t.length);
        assertEquals("Infinitif", t[0]);
        assertEquals("Impératif", t[10]);
    }

    @Test
    public void pickedTenseShowsItsRowsInOnePane() {
        MainConjugator activity = start("fr", "parler", "parl|er");
        // Position 3 is picked, and row 3 of the pane is then asserted to hold "Indicatif
        // présent".
        MainConjugator.Conjugation conj = pick(activity, R.id.fragment_container, R.id.fragment_container, 3);
        assertNotNull(conj);
        RecyclerView.ViewHolder holder = row(conj, 3);
        assertEquals("Indicatif présent",
                ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        // Each person is on its own line, and the last line also ends with a newline.
        assertEquals("je parle\ntu parles\nil/elle parle\nnous parlons\nvous parlez\nils/elles parlent\n",
                content(holder));
        // Back returns to the tense list
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The pop of the back stack is posted, so the looper must run before the list is looked
        // for again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(titles(activity, R.id.fragment_container));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h720dp")
    public void pickedTenseShowsItsRowsBesideTheList() {
        MainConjugator activity = start("pt", "falar", "fal|ar");
        MainConjugator.Conjugation pane = (MainConjugator.Conjugation)
                activity.getSupportFragmentManager().findFragmentById(R.id.conjugation_frg);
        // assertSame shows that in two panes a pick reuses the pane already shown instead of
        // replacing it, and the list keeps the pick as its checked item.
        assertSame(pane, pick(activity, R.id.titles_frg, R.id.conjugation_frg, 3));
        assertEquals(3, titles(activity, R.id.titles_frg).getListView().getCheckedItemPosition());
        assertEquals("falo\nfalas\nfala\nfalamos\nfalais\nfalam\n", content(row(pane, 3)));
        // the conjugation pane of a screen without "lang" does not stop it closing
        assertTrue(start(null, "falar", "fal|ar").isFinishing());
    }

    @Test
    public void wrongOrMissingLanguageCloses() {
        assertTrue(start("xx", "falar", "fal|ar").isFinishing());
        assertTrue(start(null, "falar", "fal|ar").isFinishing());
        // a verb of no known pattern has no tenses
        assertTrue(start("fr", "parler", "parl|xx").isFinishing());
    }

    @Test
    public void speakButtonSpeaksTheRowAndTurnsIntoStop() {
        MainConjugator activity = start("pt", "falar", "fal|ar");
        MainConjugator.Conjugation conj = pick(activity, R.id.fragment_container, R.id.fragment_container, 3);
        ShadowTextToSpeech tts = shadowOf(conj.tts);
        // The locale is made available before onInit is called by hand, so the init success finds
        // a language the engine accepts.
        ShadowTextToSpeech.addLanguageAvailability(Constants.LOCALE);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ImageButton button = row(conj, 3).itemView.findViewById(R.id.speakbutton);
        // Runs the work posted after init before the click, so the button starts from its idle
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        // Each line of the row is spoken as a separate utterance, in order.
        assertEquals(Arrays.asList("falo", "falas", "fala", "falamos", "falais", "falam"), tts.getSpokenTextList());
        // The icon changes only as callbacks posted to the main looper run: one task is enough to
        // show the stop icon, and draining the rest restores the play icon.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first line starts
        assertEquals(R.drawable.ic_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle(); // the last line is done
        assertEquals(R.drawable.ic_play_arrow, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheWholeTable() {
        MainConjugator activity = start("it", "parlare", "parl|are|avere");
        // clickMenuItem returns true only if the menu item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("parlare", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each section is a title line, its forms and a blank line, so the first two sections give
        // exactly this prefix.
        assertTrue(text, text.startsWith("Infinito\nparlare\n\nGerundio\nparlando\n"));
        for (String tense : tenses(activity))
            assertTrue(tense, text.contains(tense + "\n"));
        assertTrue(text.contains("io parlo\ntu parli\n"));
        // The text closes with a line of eight '=' characters and then an attribution line.
        assertTrue(text.endsWith("\n========\nShared from Dicionário Português: "
                + "https://play.google.com/store/apps/details?id=wellefen.pack.lang.pt_BR"));
    }
}
