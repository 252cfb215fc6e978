package wellefen.pack.lang.pt_BR;

import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import java.io.IOException;

import dictionary.Dictionary;
import dictionary.PosIdx;

/**
 * The home-screen widget: a random word or the word of the day, light or dark, by the code WidgetConfigure
 * stores for each widget ("wcode_<id>"). Tapping it opens the word in the main screen.
 */
public class BasicWidget extends AppWidgetProvider {

    /** Length of the definition's plain-text part shown under the headword. */
    private static final int TEXT_LENGTH = 150;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Dictionary.DictStatus status = null;
        try {
            status = Dictionary.loadDictionary(context, "pdict6i.jet");
        } catch (IOException e) {
            Log.w("BasicWidget", "loadDictionary: " + e.getMessage());
        }
        for (int id : appWidgetIds) {
            // no code yet: what WidgetConfigure's layout preselects, the word of the day in the light look
            String code = prefs.getString("wcode_" + id, "wotd");
            // themeColors rows: 0 the dark theme, 1 the light one; [0] background, [1] text
            int[] colors = DictionaryBase.themeColors[code.endsWith("|dark") ? 0 : 1];
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setInt(R.id.widget_root, "setBackgroundColor", colors[0]);
            views.setTextColor(R.id.widget_word, colors[1]);
            views.setTextColor(R.id.widget_text, colors[1]);
            String word = null, text = "";
            try {
                PosIdx posIdx = status != Dictionary.DictStatus.loaded ? null
                        : Dictionary.lookupWord(code.startsWith("random") ? "@random@" : "@wotd@", context);
                if (posIdx != null) {
                    word = Dictionary.getContent(posIdx).toString();
                    StringBuilder body = new StringBuilder();
                    Dictionary.appendDefinition(body, context, posIdx, false, false, null, prefs, true, null, null, null);
                    text = Html.fromHtml(body.toString()).toString().replaceAll("\\s+", " ").trim();
                    if (text.length() > TEXT_LENGTH)
                        text = text.substring(0, TEXT_LENGTH) + "…";
                }
            } catch (IOException e) {
                Log.w("BasicWidget", "lookupWord: " + e.getMessage());
            }
            if (word == null) {
                views.setTextViewText(R.id.widget_word, context.getString(R.string.widget_no_dictionary));
            } else {
                views.setTextViewText(R.id.widget_word, word);
                Intent intent = new Intent(context, DictionaryView.class).setAction(Intent.ACTION_SEARCH)
                        .putExtra(SearchManager.QUERY, word).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            views.setTextViewText(R.id.widget_text, text);
            appWidgetManager.updateAppWidget(id, views);
        }
    }
}
