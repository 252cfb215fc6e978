package wellefen.pack.lang.pt_BR;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;


public final class WidgetConfigure extends AppCompatActivity {
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View view) {
      saveConfiguration(view);
    }
  };
  private int widgetId = 0;

  private void saveConfiguration(View view) {
    // Widget code: content type, optionally followed by the dark theme suffix
    String str = ((RadioButton) findViewById(R.id.random_option)).isChecked() ? "random" : "wotd";
    if (((RadioButton) findViewById(R.id.dark_option)).isChecked()) {
      str = str + "|dark";
    }
    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
    // One key per widget, e.g. widget 42 set to random with the dark theme stores "wcode_42" =
    // "random|dark".
    edit.putString("wcode_" + this.widgetId, str);
    edit.apply();
    // Redraws only this widget with its new code.
    Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, this, BasicWidget.class);
    intent.putExtra("appWidgetIds", new int[]{this.widgetId});
    sendBroadcast(intent);
    Intent intent2 = new Intent();
    intent2.putExtra("appWidgetId", this.widgetId);
    setResult(-1, intent2);
    finish();
  }

  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // A cancelled result is set first so leaving without saving cancels the widget placement.
    setResult(0);
    setContentView(R.layout.widget_configure);
    findViewById(R.id.save_button).setOnClickListener(this.clickListener);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.widgetId = extras.getInt("appWidgetId", 0);
    }
    // 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so this closes with the cancelled result.
    if (this.widgetId == 0) {
      finish();
    }
  }
}
