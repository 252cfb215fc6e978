package dictionary.backend;

/**
 * The dictionary's key prefix under the names the later screens use (wellefen.pack.lang.pt_BR.Constants).
 */
public final class Constants {

    public static final String lang = wellefen.pack.lang.pt_BR.Constants.KEY_PREFIX;

    public static final String DictionaryAssetName = lang;
}
