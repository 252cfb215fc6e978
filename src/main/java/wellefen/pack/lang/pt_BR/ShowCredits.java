/*
 * Shows credits.txt from the app assets, rendered as HTML in a scrolling text view with clickable
 * web links. A double tap replaces the credits with device information. That report takes the
 * speech delay and TTS state from the two static fields, which this class only reads, plus whether
 * hardware use is enabled in preferences.
 */
package wellefen.pack.lang.pt_BR;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.view.GestureDetectorCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShowCredits extends AppCompatActivity {
    static long speechDelay;
    static Constants.TtsState ttsState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        final TextView textView = new TextView(this);
        textView.setPadding(8, 8, 8, 8);
        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        StringBuilder credits = new StringBuilder();
        try {
            BufferedReader buffer = new BufferedReader(new InputStreamReader(getAssets().open("credits.txt"), "UTF-8"));
            String s;
            while ((s = buffer.readLine()) != null) credits.append(s);
            buffer.close();
            textView.setText(Html.fromHtml(credits.toString()));
        } catch (IOException e) {
            // If reading fails, the text view stays empty but the screen is still shown.
            Log.d("ShowCredits", "IOException reading credits.txt");
        }
        scrollView.addView(textView);
        setContentView(scrollView);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final Activity activity = this;
        // a double tap replaces the credits with device information
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Autolinking is switched off first, so the device report gets no link
                        // spans.
                        textView.setAutoLinkMask(0);
                        StringBuilder devInfo = new StringBuilder(32);
                        // Fields are separated by newlines, and the final flag is true unless the
                        // "hw_disable" preference is set.
                        DictionaryBase.appendDeviceInfo(activity, devInfo, "\n", speechDelay, ttsState,
                                !prefs.getBoolean("hw_disable", false));
                        textView.setText(devInfo);
                        return true;
                    }
                });

        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch to the text view as well, so links and
                // scrolling keep working while gestures are watched.
                return false;
			}
		});
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation simply closes the screen, and other items get the default
                // handling.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
