/*
 * Builds the choice list of a list preference from the main button code and label arrays, dropping
 * the "camera" choice when the device has no back camera.
 */
package wellefen.pack.lang.pt_BR;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference of the main button actions.
 * {@link PreferencesFragXML}
 */
@SuppressWarnings("UnusedDeclaration")
public class SelectAction extends ListPreference {

    public SelectAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        String[] codeList = resources.getStringArray(R.array.mainfab_codes);
        String[] labels = resources.getStringArray(R.array.mainfab_actions);

        // Provide no camera property if the device lacks a back camera
        int removeIndex = -1;
        // Only the first "camera" code is found; if there is none, removeIndex stays -1 and the
        // full arrays are used.
        if (!DictionaryBase.hasBackCamera(context)) {
            for (int i = 0; i < codeList.length; i++) {
                if (codeList[i].equals("camera")) {
                    removeIndex = i;
                    break;
                }
            }
        }
        if (removeIndex != -1) {
            // Copies both arrays minus one slot: with codes [a, camera, b] and removeIndex 1, the
            // first loop copies a and the second shifts b down, giving [a, b] and the matching
            // labels; labels must be at least as long as codeList.
            String[] keptCodes = new String[codeList.length - 1];
            String[] keptLabels = new String[codeList.length - 1];

            for (int i = 0; i < removeIndex; i++) {
                keptCodes[i] = codeList[i];
                keptLabels[i] = labels[i];
            }
            for (int i = removeIndex; i < keptCodes.length; i++) {
                keptCodes[i] = codeList[i + 1];
                keptLabels[i] = labels[i + 1];
            }
            setEntries(keptLabels);
            setEntryValues(keptCodes);
        } else {
            setEntries(labels);
            setEntryValues(codeList);
        }
    }

    /**
     * Delegates with null attributes, so the entries still come from the resource arrays.
     */
    public SelectAction(Context context) {
        this(context, null);
    }
}
