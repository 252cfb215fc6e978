package dictionary.conjugation;

import dictionary.ConjugationRow;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Conjugaison des verbes français réguliers. The modifier is "stem|pattern" followed by any
 * "key=value" overrides keyed as in formKeys: "parl|er" gives parler, "fin|ir" finir and "vend|re"
 * vendre. An empty override value means the form does not exist and prints as "-".
 */
public class FrenchConjugator extends Conjugator {

    private static final String subjectPronouns[] = { "je", "tu", "il/elle", "nous", "vous", "ils/elles" };

    /**
     * The imperative has three persons (tu, nous, vous) and no pronoun.
     */
    private static final String noPronouns[] = { "", "", "" };

    private static final String tenseNames[] = {
        "Infinitif", // 0
        "Participe présent", // 1
        "Participe passé", // 2
        "Indicatif présent",
        "Imparfait",
        "Passé simple",
        "Futur simple",
        "Conditionnel présent",
        "Subjonctif présent",
        "Subjonctif imparfait",
        "Impératif" // 10
    };

    // Chaves das formas de cada tempo, as in the Portuguese and Spanish conjugators
    private static final String formKeys[][] = {
        { "inf" }, // 0
        { "ger" }, // 1
        { "par" }, // 2
        { "i.p.1s", "i.p.2s", "i.p.3s", "i.p.1p", "i.p.2p", "i.p.3p" }, // 3
        { "i.pi.1s", "i.pi.2s", "i.pi.3s", "i.pi.1p", "i.pi.2p", "i.pi.3p" }, // 4
        { "i.pp.1s", "i.pp.2s", "i.pp.3s", "i.pp.1p", "i.pp.2p", "i.pp.3p" }, // 5
        { "i.f.1s", "i.f.2s", "i.f.3s", "i.f.1p", "i.f.2p", "i.f.3p" }, // 6
        { "i.c.1s", "i.c.2s", "i.c.3s", "i.c.1p", "i.c.2p", "i.c.3p" }, // 7
        { "s.p.1s", "s.p.2s", "s.p.3s", "s.p.1p", "s.p.2p", "s.p.3p" }, // 8
        { "s.pi.1s", "s.pi.2s", "s.pi.3s", "s.pi.1p", "s.pi.2p", "s.pi.3p" }, // 9
        { "im.2s", "im.1p", "im.2p" } }; // 10

    /**
     * Each row is "pattern|" followed by the suffixes of the tenses in tenseNames order, added to
     * the stem. Persons are split by ",". "*" stands for the stem alone ("il vend").
     */
    private static final String verbTables[] = {
        "er|er|ant|é|e,es,e,ons,ez,ent|ais,ais,ait,ions,iez,aient|ai,as,a,âmes,âtes,èrent|erai,eras,era,erons,erez,eront|erais,erais,erait,erions,eriez,eraient|e,es,e,ions,iez,ent|asse,asses,ât,assions,assiez,assent|e,ons,ez",
        "ir|ir|issant|i|is,is,it,issons,issez,issent|issais,issais,issait,issions,issiez,issaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|irais,irais,irait,irions,iriez,iraient|isse,isses,isse,issions,issiez,issent|isse,isses,ît,issions,issiez,issent|is,issons,issez",
        "re|re|ant|u|s,s,*,ons,ez,ent|ais,ais,ait,ions,iez,aient|is,is,it,îmes,îtes,irent|rai,ras,ra,rons,rez,ront|rais,rais,rait,rions,riez,raient|e,es,e,ions,iez,ent|isse,isses,ît,issions,issiez,issent|s,ons,ez"
    };

    private static FrenchConjugator instance = null;

    /**
     * Cleared by every buildForms call; results leave it only through toString.
     */
    private static final StringBuilder rowBuffer = new StringBuilder(64);

    private FrenchConjugator() {
    }

    public synchronized static FrenchConjugator getInstance() {
        if (instance == null)
            instance = new FrenchConjugator();
        return instance;
    }

    /**
     * True when the pattern field (the second "|"-field) of spec names a table row.
     */
    public static boolean isRegular(String verb, String spec) {
        return findTable(spec) != null;
    }

    /**
     * The names of the rows conjugate gives for the same spec, in the same order, or null.
     */
    @Override
    public String[] listTenses(String spec) {
        List<ConjugationRow> rows = conjugate("", spec, true);
        if (rows == null || rows.size() == 0)
            return null;
        String tenses[] = new String[rows.size()];
        for (int i = 0; i < tenses.length; i++)
            tenses[i] = rows.get(i).title;
        return tenses;
    }

    @Override
    public List<ConjugationRow> conjugate(String word, String spec, boolean justTense) {
        String table = findTable(spec);
        if (table == null)
            return null;
        String tokens[] = spec.split("\\|");
        TreeMap<String, String> overrides = new TreeMap<String, String>();
        for (String p : tokens) {
            int i = p.indexOf("=");
            if (i != -1)
                overrides.put(p.substring(0, i).trim(), p.substring(i + 1).trim());
        }
        String stem = tokens[0];
        String entries[] = table.substring(table.indexOf("|") + 1).split("\\|");
        List<ConjugationRow> l = new ArrayList<ConjugationRow>();
        for (int i = 0; i < entries.length; i++) {
            String c = buildForms(entries[i], stem, overrides, formKeys[i],
                    i < 3 || i == 10 ? noPronouns : subjectPronouns, justTense);
            // A tense whose every form is "-" is left out.
            if (c != null)
                l.add(new ConjugationRow(tenseNames[i], c));
        }
        return l;
    }

    /**
     * The table row named by the second "|"-field of spec, or null.
     */
    private static String findTable(String spec) {
        if (spec != null) {
            String tokens[] = spec.split("\\|");
            if (tokens.length >= 2)
                for (String table : verbTables)
                    if (table.startsWith(tokens[1] + "|"))
                        return table;
        }
        return null;
    }

    /**
     * One line per comma-separated suffix of entry, the override of its key winning. Alternatives
     * ("/") print as "a / b", or "a|b" with justTense, which also leaves out the pronouns. Returns
     * null when every line is "-".
     */
    private String buildForms(String entry, String stem, TreeMap<String, String> overrides,
            String keys[], String prefixes[], boolean justTense) {
        rowBuffer.setLength(0);
        boolean empty = true;
        String suffixes[] = entry.split(",", -1);
        for (int i = 0; i < suffixes.length; i++) {
            String form = overrides.get(keys[i]);
            if (form == null)
                form = suffixes[i].length() == 0 ? "" : suffixes[i].equals("*") ? stem : stem + suffixes[i];
            if (form.length() == 0)
                rowBuffer.append("-");
            else {
                empty = false;
                if (!justTense && prefixes[i].length() > 0)
                    // "je" is elided before a vowel: "j'aime"
                    if (prefixes[i].equals("je") && "aeiouéèêâîôœ".indexOf(form.charAt(0)) != -1)
                        rowBuffer.append("j'");
                    else
                        rowBuffer.append(prefixes[i]).append(' ');
                rowBuffer.append(form.replace("/", justTense ? "|" : " / "));
            }
            rowBuffer.append('\n');
        }
        return empty ? null : rowBuffer.toString();
    }
}
