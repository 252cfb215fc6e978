package wellefen.pack.lang.pt_BR;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference of the speech rate, stored as an int percentage as MainConjugator reads "tts_rate".
 * {@link PreferencesTTS}
 */
public class SelectRate extends ListPreference {

    public SelectRate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return String.valueOf(getPersistedInt(100));
    }
}
