package wellefen.pack.lang.pt_BR;

import java.util.Locale;

/**
 * The dictionary pack's fixed values.
 */
public final class Constants {

    /** Prefix of the history and bookmark keys ("pt|casa"), the dictionary's language code. */
    public static final String KEY_PREFIX = "pt";

    public static final String LANGUAGE = "pt_BR";

    /** The voice for speech. */
    public static final Locale LOCALE = new Locale("pt", "BR");

    /** States of the TextToSpeech engine. */
    public enum TtsState { initiating, ready, failed, closed }
}
