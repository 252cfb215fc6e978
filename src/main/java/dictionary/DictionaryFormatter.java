package dictionary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dictionary.conjugation.Conjugator;

/**
 * Turns the text of an entry into the HTML body of its definition. The entry text is HTML whose
 * lines ('\n') are its senses, with this markup of the project's own:
 * <ul>
 * <li>{@code {{name}}} is replaced by the header template "{{name}}" (unknown names stay).</li>
 * <li>{@code [[word]]} is a link to another entry, {@code <a href="word">word</a>} with the word
 * URL-encoded (UTF-8), when links are enabled, and the plain word otherwise.</li>
 * <li>{@code <conj:modifier>label</conj>} is the verb's conjugation: a link
 * {@code conj://lang/lemma/modifier} (lemma = the headword, parts URL-encoded) labelled label when
 * Conjugator.checkWord(lang, lemma, modifier) accepts it, and nothing otherwise.</li>
 * <li>{@code <opt:name>...</opt>} is an optional section: dropped when name is one of the
 * dictionary's optionals and is in disable, kept (without the marks) otherwise.</li>
 * </ul>
 * Senses left empty are dropped, and narrowTo keeps only the senses whose text holds one of its
 * strings. With a tap-to-expand text, senses after the third are collapsed behind it (tapping it
 * shows them). deHide leaves out the headword, which the caller then shows itself.
 * extraDescription is appended.
 */
public class DictionaryFormatter {

    private static final Pattern OPTIONAL = Pattern.compile("<opt:([^>]*)>(.*?)</opt>", Pattern.DOTALL);
    private static final Pattern TEMPLATE = Pattern.compile("\\{\\{[^}]*\\}\\}");
    private static final Pattern LINK = Pattern.compile("\\[\\[([^\\]]*)\\]\\]");
    private static final Pattern CONJ = Pattern.compile("<conj:([^>]*)>(.*?)</conj>");
    private static final int SHOWN_SENSES = 3;

    /**
     * Appends the HTML of the entry text entryContent, headed by headword, to content. The two
     * unnamed arguments are null at every call and are not used.
     */
    public static void render(StringBuilder content, CharSequence headword, CharSequence entryContent,
            String langCode, String[] optionalWords, Object unused1, Map<String, String> templates,
            boolean linkEnabled, String tapExpand, String[] disable, Object unused2, boolean deHide,
            String[] narrowTo, String extraDescription) {
        String lemma = headword.toString();
        Matcher m = OPTIONAL.matcher(entryContent);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            boolean hidden = optionalWords != null && disable != null
                    && Arrays.asList(optionalWords).contains(m.group(1))
                    && Arrays.asList(disable).contains(m.group(1));
            m.appendReplacement(text, hidden ? "" : Matcher.quoteReplacement(m.group(2)));
        }
        m.appendTail(text);

        if (!deHide)
            content.append("<b>").append(lemma).append("</b><br>");
        int shown = 0;
        for (String line : text.toString().split("\n")) {
            if (line.trim().isEmpty() || narrowTo != null && !contains(line, narrowTo))
                continue;
            if (shown == SHOWN_SENSES && tapExpand != null)
                content.append("<span onclick=\"this.style.display='none';this.nextSibling.style.display='block'\"><u>")
                        .append(tapExpand).append("</u></span><div style=\"display:none\">");
            else if (shown > 0)
                content.append("<br>");
            content.append(expand(line, lemma, langCode, templates, linkEnabled));
            shown++;
        }
        if (shown > SHOWN_SENSES && tapExpand != null)
            content.append("</div>");
        if (extraDescription != null)
            content.append("<br>").append(extraDescription);
    }

    private static boolean contains(String line, String[] parts) {
        for (String part : parts)
            if (line.contains(part)) return true;
        return false;
    }

    /** Expands templates, then links, then conjugation markers of one line. */
    private static String expand(String line, String lemma, String langCode, Map<String, String> templates,
            boolean linkEnabled) {
        StringBuffer sb = new StringBuffer();
        Matcher m = TEMPLATE.matcher(line);
        while (m.find()) {
            String body = templates == null ? null : templates.get(m.group());
            m.appendReplacement(sb, Matcher.quoteReplacement(body == null ? m.group() : body));
        }
        m.appendTail(sb);

        m = LINK.matcher(sb.toString());
        sb = new StringBuffer();
        while (m.find()) {
            String word = m.group(1);
            m.appendReplacement(sb, Matcher.quoteReplacement(linkEnabled
                    ? "<a href=\"" + encode(word) + "\">" + word + "</a>" : word));
        }
        m.appendTail(sb);

        m = CONJ.matcher(sb.toString());
        sb = new StringBuffer();
        while (m.find()) {
            String modifier = m.group(1);
            String link = Conjugator.checkWord(langCode, lemma, modifier)
                    ? "<a href=\"conj://" + langCode + "/" + encode(lemma) + "/" + encode(modifier) + "\">" + m.group(2) + "</a>"
                    : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(link));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
