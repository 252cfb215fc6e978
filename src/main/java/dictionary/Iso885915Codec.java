package dictionary;

/**
 * ISO-8859-15 (Latin-9: €, Š, š, Ž, ž, Œ, œ, Ÿ in place of some Latin-1 signs).
 */
public class Iso885915Codec extends DefaultCodec {

    public Iso885915Codec() {

        super("ISO-8859-15");
    }
}
