/*
 * Immutable pair of a conjugation row's heading and its text, as shown by ConjugatorAdapter.
 */
package dictionary;

public class ConjugationRow {
    public final String title;
    public final String content;

    public ConjugationRow(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
