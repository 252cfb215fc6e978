/*
 * Callback for a click on an image button tied to a conjugation row.
 */
package dictionary;

import android.widget.ImageButton;

public interface ButtonActionListener {
    public void onButtonClick(final ConjugationRow row, final ImageButton button);
}
