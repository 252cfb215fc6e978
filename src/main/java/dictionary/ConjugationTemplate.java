/*
 * Extends PosIdx with a shared text buffer and an optional int array. The four-argument
 * constructor leaves offsets null, so code reading offsets must handle null.
 */
package dictionary;

public class ConjugationTemplate extends PosIdx {

    public StringBuilder text;

    public int[] offsets;

    public ConjugationTemplate(final int i, final int verbIdx, final int textIdx,
            final StringBuilder text, final int[] extra) {

        super(i, verbIdx, textIdx);
        this.text = text;
        this.offsets = extra;
    }

    public ConjugationTemplate(final int i, final int verbIdx, final int textIdx,
            final StringBuilder text) {

        super(i, verbIdx, textIdx);
        this.text = text;
        this.offsets = null;
    }
}
