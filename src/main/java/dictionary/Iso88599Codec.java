package dictionary;

/**
 * ISO-8859-9 (Latin-5, Turkish: Ğ, İ, Ş, ğ, ı, ş in place of Icelandic letters).
 */
public class Iso88599Codec extends DefaultCodec {

    public Iso88599Codec() {

        super("ISO-8859-9");
    }
}
