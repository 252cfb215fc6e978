/*
 * Checks Portuguese second-person-plural forms, which the vos helper takes from the next-to-last
 * line of a tense. crer and cobrir come with an empty stem, so the whole verb follows '|', while
 * escrever and destruir split after a prefix.
 */
package dictionary.conjugation;

import static org.junit.Assert.assertEquals;

import dictionary.ConjugationRow;
import java.util.List;
import org.junit.Test;

public class PortugueseConjugatorTest {

    /** The form of the 2nd person plural (the line before the last) of a tense. */
    private static String vos(String verb, String flags, String title) {
        for (ConjugationRow row : Conjugator.getInstance("pt").conjugate(verb, flags, false))
            if (row.title.equals(title)) {
                String[] lines = row.content.split("\n");
                // With six persons this is index 4; a title that no row has gives null rather than
                // an exception.
                return lines[lines.length - 2];
            }
        return null;
    }

    @Test
    public void secondPersonPluralOfCrerThePersonalInfinitiveAndTheImperative() {
        assertEquals("credes", vos("crer", "|crer", "Presente indicativo"));
        assertEquals("crerdes", vos("crer", "|crer", "Infinitivo pessoal"));
        assertEquals("cobrirdes", vos("cobrir", "|cobrir", "Infinitivo pessoal"));
        assertEquals("escreverdes", vos("escrever", "es|crever", "Infinitivo pessoal"));
        assertEquals("destruirdes", vos("destruir", "des|truir", "Infinitivo pessoal"));
        assertEquals("escrevei", vos("escrever", "es|crever", "Imperativo"));
    }
}
