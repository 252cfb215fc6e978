/*
 * AutoCompleteTextView that can put the highlighted suggestion into the field on demand, and lets
 * other classes set text the way a chosen suggestion would.
 */
package dictionary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * Overriding replaceText as public widens the protected base method, so outside callers can
     * use it.
     */
    @Override
    public void replaceText(CharSequence text) {
        super.replaceText(text);
    }

    /**
     * Does nothing unless the popup is open and a row is selected. The item is turned into text
     * with convertSelectionToString, as a click would do.
     */
    public void replaceWithSelection() {
        if (isPopupShowing()) {
            int position = getListSelection();
            if (position != -1) {
                Object obj = getAdapter().getItem(position);
                if (obj != null)
                    replaceText(convertSelectionToString(obj));
            }
        }
    }
}
