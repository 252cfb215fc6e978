/*
 * Shows a formatted corrupt-file message and a button that opens a store search; if no app can
 * handle the store link, pressing the button does nothing.
 */
package wellefen.pack.lang.pt_BR;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows a corrupt-file message with a button that opens the store.
 */
public class Redirect extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message resource is parsed as HTML so its markup shows as styled text in the info
        // view.
        Spanned msg = Html.fromHtml(getResources().getString(R.string.msg_corrupt_file));
        setContentView(R.layout.redirect);
        ((TextView) findViewById(R.id.redir_info)).setText(msg);

        ((ImageButton) findViewById(R.id.marketbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme is resolved only by an installed store app; when none
                    // exists the exception is caught and ignored.
                    Redirect.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:ExamplePublisher")));
                } catch (ActivityNotFoundException anf) {
                    // no market app
                }
            }
        });
    }
}
