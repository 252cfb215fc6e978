/*
 * Lets the user tick which of the dictionary's optional items to hide, storing the choice as one
 * '|'-joined string rather than the framework's string set. The entries come from
 * Dictionary.optionalWords, the two persistence overrides convert between set and string under
 * "disabled_items", and the dialog reloads that string before it opens.
 */
package wellefen.pack.lang.pt_BR;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import dictionary.Dictionary;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Multiple choice of the dictionary's optional items to hide.
 * The choice is kept in "disabled_items" as names joined by '|', as Dictionary.appendDefinition reads it.
 * {@link PreferencesFragXML}
 */
public class SelectItems extends MultiSelectListPreference {

    public SelectItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When optionalWords is null the entries are left unset.
        if (Dictionary.optionalWords != null) {
            setEntries(Dictionary.optionalWords);
            setEntryValues(Dictionary.optionalWords);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Reloading here makes the checks match the stored string even when it changed after the
        // preference was built.
        setValues(getPersistedStringSet(null));
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
        String stored = getSharedPreferences().getString("disabled_items", "");
        // "a|b" becomes {a, b}; the empty default gives an empty set.
        return new HashSet<>(Arrays.asList(TextUtils.split(stored, "\\|")));
    }

    @Override
    public boolean persistStringSet(Set<String> values) {
        // HashSet order is not fixed, so the joined order can vary between saves; commit writes at
        // once and its result is returned.
        return getSharedPreferences().edit().putString("disabled_items", TextUtils.join("|", values)).commit();
    }
}
