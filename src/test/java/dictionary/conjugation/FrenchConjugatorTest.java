/*
 * Checks the French Conjugator on specs "stem|ending" followed by optional overrides
 * "tense.person=forms". The tense helper returns one row's newline-joined content by title, or
 * null when conjugate left that tense out.
 */
package dictionary.conjugation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dictionary.ConjugationRow;
import java.util.List;
import org.junit.Test;

public class FrenchConjugatorTest {

    private static String tense(List<ConjugationRow> rows, String title) {
        for (ConjugationRow row : rows)
            if (row.title.equals(title)) return row.content;
        return null;
    }

    @Test
    public void regularPatternsAreAccepted() {
        assertTrue(Conjugator.checkWord("fr", "vendre", "vend|re"));
        // An unknown ending or a null spec is rejected.
        assertFalse(Conjugator.checkWord("fr", "aller", "all|xx"));
        assertFalse(Conjugator.checkWord("fr", "aller", null));
    }

    @Test
    public void suffixTablesElisionAndStemAlone() {
        Conjugator fr = Conjugator.getInstance("fr");
        List<ConjugationRow> rows = fr.conjugate("aimer", "aim|er", false);
        // The pronoun elides before a vowel: je aime becomes j'aime.
        assertEquals("j'aime\ntu aimes\nil/elle aime\nnous aimons\nvous aimez\nils/elles aiment\n",
                tense(rows, "Indicatif présent"));
        assertEquals("aimé\n", tense(rows, "Participe passé"));
        assertEquals("aime\naimons\naimez\n", tense(rows, "Impératif"));
        rows = fr.conjugate("vendre", "vend|re", false);
        assertEquals("je vends\ntu vends\nil/elle vend\nnous vendons\nvous vendez\nils/elles vendent\n",
                tense(rows, "Indicatif présent"));
        assertEquals("je finirai\ntu finiras\nil/elle finira\nnous finirons\nvous finirez\nils/elles finiront\n",
                tense(fr.conjugate("finir", "fin|ir", false), "Futur simple"));
    }

    @Test
    public void overridesReplaceOrRemoveForms() {
        Conjugator fr = Conjugator.getInstance("fr");
        // i.p.1s gives the present's first singular two variants, and im.2s with nothing after '='
        // removes the imperative's second singular.
        String spec = "pay|er|i.p.1s=paie/paye|im.2s=";
        List<ConjugationRow> rows = fr.conjugate("payer", spec, false);
        assertEquals("je paie / paye\ntu payes\nil/elle paye\nnous payons\nvous payez\nils/elles payent\n",
                tense(rows, "Indicatif présent"));
        // A removed form shows as "-" and keeps its line.
        assertEquals("-\npayons\npayez\n", tense(rows, "Impératif"));
        // With true the forms come bare: no pronouns, and variants joined by '|' instead of " / ".
        assertTrue(tense(fr.conjugate("payer", spec, true), "Indicatif présent").startsWith("paie|paye\npayes\n"));
        // a tense with no form left is in neither the table nor the tense list
        spec = "pay|er|im.2s=|im.1p=|im.2p=";
        assertNull(tense(fr.conjugate("payer", spec, false), "Impératif"));
        // listTenses leaves out the emptied imperative too, so both lists stay in step.
        assertEquals(10, fr.listTenses(spec).length);
    }
}
