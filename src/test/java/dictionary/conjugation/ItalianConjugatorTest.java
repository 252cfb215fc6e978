/*
 * Checks for Italian that listTenses names exactly the tenses conjugate returns, in the same
 * order. The titles helper collects conjugate's row titles, and the test compares both for a spec
 * with the avere auxiliary and one without.
 */
package dictionary.conjugation;

import static org.junit.Assert.assertEquals;

import dictionary.ConjugationRow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ItalianConjugatorTest {

    private static List<String> titles(String verb, String data) {
        List<String> titles = new ArrayList<>();
        for (ConjugationRow row : Conjugator.getInstance("it").conjugate(verb, data, false))
            titles.add(row.title);
        return titles;
    }

    /** The tense list and the conjugation line up, with and without an auxiliary. */
    @Test
    public void theTenseListNamesWhatTheConjugationGives() {
        Conjugator it = Conjugator.getInstance("it");
        assertEquals(titles("lavare", "lav|are|avere"), Arrays.asList(it.listTenses("lav|are|avere")));
        assertEquals(titles("lavare", "lav|are"), Arrays.asList(it.listTenses("lav|are")));
    }
}
