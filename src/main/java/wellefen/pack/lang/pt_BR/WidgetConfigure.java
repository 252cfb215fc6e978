/*
 * Lets the user configure a home screen widget. onCreate reads the widget id from the launching
 * intent and closes at once if it is invalid. Pressing save stores the chosen content and theme
 * under a per-widget preference key, broadcasts an update to BasicWidget for that id, and returns
 * RESULT_OK with the id.
 */
package wellefen.pack.lang.pt_BR;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;


public final class WidgetConfigure extends AppCompatActivity {
  /**
   * Sends the save button's click to saveConfiguration.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View view) {
      saveConfiguration(view);
    }
  };
  /**
   * Set from the launching intent's extras in onCreate; stays 0 when the intent has no extras.
   */
  private int widgetId = 0;

  private void saveConfiguration(View view) {
    // Widget code: content type, optionally followed by the dark theme suffix
    String code = ((RadioButton) findViewById(R.id.random_option)).isChecked() ? "random" : "wotd";
    if (((RadioButton) findViewById(R.id.dark_option)).isChecked()) {
      // Choosing random with the dark theme stores "random|dark"; word of the day with the light
      // theme stores "wotd".
      code = code + "|dark";
    }
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    // Each widget has its own key, so widget id 12 is stored under "wcode_12".
    editor.putString("wcode_" + this.widgetId, code);
    editor.apply();
    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BasicWidget.class);
    // Only this widget's id is listed, so the update broadcast is limited to the widget just
    // configured.
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.widgetId});
    sendBroadcast(intent);
    Intent result = new Intent();
    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
    setResult(RESULT_OK, result);
    finish();
  }

  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The result defaults to cancelled, so leaving without saving reports cancellation;
    // saveConfiguration replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);
    setContentView(R.layout.widget_configure);
    findViewById(R.id.save_button).setOnClickListener(this.clickListener);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
    // An invalid id closes with the cancelled result.
    if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
    }
  }
}
