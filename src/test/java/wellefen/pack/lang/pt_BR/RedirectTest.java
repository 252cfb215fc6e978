/*
 * Checks the screen shown when the dictionary cannot load: its info text opens with the failure
 * sentence, and its market button starts an ACTION_VIEW intent on a market: URI.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedirectTest {

    @Test
    public void showsTheFailureAndOpensTheStore() {
        Redirect redirect = Robolectric.buildActivity(Redirect.class).setup().get();
        String shown = ((TextView) redirect.findViewById(R.id.redir_info)).getText().toString();
        // startsWith leaves the rest of the message free to vary, and the shown text is passed as
        // the failure message.
        assertTrue(shown, shown.startsWith("The dictionary could not be loaded."));
        redirect.findViewById(R.id.marketbutton).performClick();
        Intent store = shadowOf(redirect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the scheme is checked, so the rest of the store URI can change without failing this
        // test.
        assertEquals("market", store.getData().getScheme());
    }
}
