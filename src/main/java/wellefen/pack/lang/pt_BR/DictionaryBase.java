/*
 * Looks words up in the loaded dictionary and shows each entry as an HTML page in a WebView, with
 * a home list of entries in its place when no word is shown. onCreate picks orientation and theme
 * from the preferences, loads the dictionary (or hands over to Redirect), then wires the list, the
 * links, the main button and the optional search box. Searches, links, Back and the history and
 * bookmark screens all lead to search, which builds the page, keeps the shown entry's key in
 * shareBox's tag and updates the main button from it. Backup writes the preferences, history and
 * bookmarks as gzipped JSON, and restore reads them back through a content picker and rebuilds the
 * screen. The static helpers (theme colours, page CSS and HTML, conjugation links, about and
 * device text) are also used by other screens.
 */
package wellefen.pack.lang.pt_BR;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import dictionary.Dictionary;
import dictionary.MyAutoCompleteTextView;
import dictionary.PosIdx;
import dictionary.PreferencesBackup;
import dictionary.UserDataStore;
import dictionary.WordListAdapter;
import dictionary.WordSuggestionAdapter;

/**
 * The main screen: looks words up and shows their definitions. DictionaryView adds the drawer and the
 * menus. Its statics (user data, theme colours, page building) serve the other screens too.
 */
public class DictionaryBase extends AppCompatActivity {

    /** History and bookmarks, opened by the first screen that needs them. */
    public static UserDataStore database;

    /** Folder of the local backup under the external storage. */
    public static final String dictionaryDir = "wellefen/pt_BR";

    /**
     * Page colours of each theme, by the "theme" preference: background, text, links, labels. The first
     * colour tells whether the theme is dark.
     */
    public static final int[][] themeColors = {
            {0xff000000, 0xffffffff, 0xff80cbc4, 0xffffd54f},
            {0xffffffff, 0xff000000, 0xff1565c0, 0xff6a1b9a},
    };

    /** The chosen theme's row in themeColors. */
    public static int themeIndex(SharedPreferences prefs) {
        // A missing "theme" counts as "0"; a value out of range or not a number falls back to row
        // 0, so "5" or "x" both give the dark row.
        try {
            int idx = Integer.parseInt(prefs.getString("theme", "0"));
            return idx >= 0 && idx < themeColors.length ? idx : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Weighted brightness of the red, green and blue channels; black 0xff000000 gives 0 and is
     * dark, while white gives 255 and is not.
     */
    public static boolean isDarkColor(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) < 128;
    }

    /**
     * Drops the alpha byte so CSS gets six hex digits; for example 0xff1565c0 becomes "#1565c0".
     */
    private static String cssColor(int color) {
        return String.format("#%06x", color & 0xffffff);
    }

    /** The page style of a definition in the chosen theme's colours. */
    public static String buildPageCss(SharedPreferences prefs, Resources res) {
        // The indexes follow the themeColors column order: 0 background, 1 text, 2 links, 3
        // labels.
        int[] colors = themeColors[themeIndex(prefs)];
        return "body{background:" + cssColor(colors[0]) + ";color:" + cssColor(colors[1]) + ";}"
                + "a{color:" + cssColor(colors[2]) + ";}"
                + ".label{color:" + cssColor(colors[3]) + ";font-style:italic;}";
    }

    /**
     * A whole page around a definition's HTML (the headword, then "<hr>", then the entry). With
     * uppercase the headword is written in capitals.
     */
    public static String buildPageHtml(String body, boolean rightToLeft, String css, Context context, boolean uppercase) {
        // Only the part before the first "<hr>" (the headword) is uppercased with the Portuguese
        // locale, so "casa<hr>..." becomes "CASA<hr>..." and the entry text keeps its case; a body
        // without "<hr>" is left as it is.
        if (uppercase) {
            int k = body.indexOf("<hr>");
            if (k != -1)
                body = body.substring(0, k).toUpperCase(Constants.LOCALE) + body.substring(k);
        }
        // The CSS goes inline in the head, and the charset meta matches the "utf-8" encoding that
        // showPage passes to the WebView.
        return "<html" + (rightToLeft ? " dir=\"rtl\"" : "") + "><head><meta charset=\"utf-8\"><style>" + css
                + "</style></head><body>" + body + "</body></html>";
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /** Request codes of the screens this one starts. */
    static final int REQUEST_HISTORY = 1, REQUEST_BOOKMARKS = 2, REQUEST_SETTINGS = 3;

    /**
     * Default preferences, set first in onCreate; every preference read in this class goes through
     * it.
     */
    protected SharedPreferences prefs;
    protected DrawerLayout drawer;
    protected ActionBarDrawerToggle drawerToggle;
    /** "old_ui": the screen's own search box instead of the search action. */
    protected boolean useOldUi;
    /**
     * The search action of the menu; search collapses it when it is set.
     */
    protected MenuItem searchMenuItem;
    protected SearchView searchView;
    /** Started by a search intent: the search box is not opened. */
    protected boolean intentReceived;
    /** Opens the search box when the menu is built ("start_up" is "search"). */
    protected boolean openSearch;
    /** The definition's view; its tag holds the shown entry's key, prefix|word. */
    protected View shareBox;
    /**
     * Set only in the old interface, where it is the screen's own search box; search closes its
     * suggestion list when it is set.
     */
    protected AutoCompleteTextView drawerSearchText;
    /**
     * File name under the backup folder; it is a field so that a subclass can change it.
     */
    protected String backupFileName = "backup.z";

    /**
     * Shown when no definition is shown; showPage and goHome switch between the two views.
     */
    private ListView homeList;
    private WebView definition;
    private FloatingActionButton mainFab;
    /** The words shown since the home list, for Back ("backbutton_action" "previous"). */
    private final ArrayList<String> shownWords = new ArrayList<>();
    private SensorManager sensorManager;
    private final ShakeListener shakeListener = new ShakeListener();
    /**
     * Request code of the pending restore; -1 until startRestore sets it, and Android returns no
     * result for a negative request code, so nothing matches before then.
     */
    private int restoreCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and theme are read before super.onCreate, because a theme set later would
        // not style the views that are inflated below.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String orientation = prefs.getString("orientation", "standard");
        if (orientation.equals("portrait"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (orientation.equals("landscape"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The theme is dark when the chosen background colour is dark, which picks the matching
        // app style and list colours.
        boolean dark = isDarkColor(themeColors[themeIndex(prefs)][0]);
        setTheme(dark ? R.style.ThemeHiContrast_NoActionBar : R.style.ThemeLightHiContrast_NoActionBar);
        super.onCreate(savedInstanceState);
        useOldUi = prefs.getBoolean("old_ui", false);
        setContentView(R.layout.main);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        // Up goes home (DictionaryView); on phones the drawer toggle shows its own indicator there
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        definition = (WebView) findViewById(R.id.definition);
        shareBox = definition;
        // One store for the whole process; later screens reuse it rather than opening another.
        if (database == null)
            database = new UserDataStore(this);

        Dictionary.DictStatus status = null;
        try {
            status = Dictionary.loadDictionary(this, "pdict6i.jet");
        } catch (IOException e) {
            Log.w("DictionaryBase", "loadDictionary: " + e.getMessage());
        }
        // Without a loaded dictionary the screen cannot work, so Redirect takes over and onCreate
        // returns before homeList and the other views are set.
        if (status != Dictionary.DictStatus.loaded) {
            startActivity(new Intent(this, Redirect.class));
            finish();
            return;
        }

        homeList = (ListView) findViewById(R.id.home_list);
        homeList.setAdapter(new WordListAdapter(this, dark));
        // The clicked row's position gives the entry text, which then goes through search like a
        // typed word.
        homeList.setOnItemClickListener((parent, view, position, id) ->
                search(Dictionary.getEntryText(position).toString(), true));
        definition.getSettings().setJavaScriptEnabled(true);
        definition.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link in a definition goes to openLink; returning true keeps the WebView
                // from loading the URL itself.
                openLink(url);
                return true;
            }
        });
        mainFab = (FloatingActionButton) findViewById(R.id.main_fab);
        // "null", the default, bookmarks the shown word
        mainFab.setOnClickListener(v -> {
            // The click reads the preference each time, so a changed action takes effect without
            // rebuilding the screen.
            String code = prefs.getString("mainfab_action", "null");
            doAction(code.equals("null") ? "bookmark" : code);
        });
        if (useOldUi) {
            final MyAutoCompleteTextView box = (MyAutoCompleteTextView) findViewById(R.id.search_box);
            box.setVisibility(View.VISIBLE);
            box.setAdapter(new WordSuggestionAdapter(this, dark));
            box.setOnItemClickListener((parent, view, position, id) -> search(box.getText().toString(), true));
            // Enter takes the highlighted suggestion, then searches
            box.setOnKeyListener((v, keyCode, event) -> {
                // Only the release of Enter is handled; the press and other keys go on to the
                // box's usual handling.
                if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP)
                    return false;
                // Puts the highlighted suggestion into the box, so the search uses it rather than
                // the partly typed text.
                box.replaceWithSelection();
                search(box.getText().toString(), true);
                return true;
            });
            drawerSearchText = box;
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // A search intent shows its word straight away, and the flag keeps the search box from
            // opening over it.
            intentReceived = true;
            search(intent.getStringExtra(SearchManager.QUERY), true);
        } else if (savedInstanceState == null) {
            // "homepage", the default, matches no case and leaves the home list shown.
            switch (prefs.getString("start_up", "homepage")) {
                case "search":
                    openSearch = true;
                    if (useOldUi)
                        drawerSearchText.requestFocus();
                    break;
                case "random":
                    search("@random@", true);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this search rather than the one
        // that started the screen.
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            search(intent.getStringExtra(SearchManager.QUERY), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer is listened to only while the screen is in front and a shake action is
        // set; onPause removes the listener again.
        if (sensorManager != null && !prefs.getString("shake_action", "null").equals("null")) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null)
                sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering runs every time, also when onResume registered nothing.
        if (sensorManager != null)
            sensorManager.unregisterListener(shakeListener);
        super.onPause();
    }

    /** A shake of the device carries out the "shake_action" code. */
    private class ShakeListener implements SensorEventListener {
        /**
         * Time of the last accepted shake in ms; starting at 0, the first strong shake always
         * counts.
         */
        private long lastShake;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // Total acceleration in units of gravity; a device lying still reads about 9.81 m/s²,
            // which gives g ≈ 1.
            double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            long now = System.currentTimeMillis();
            // Needs more than 2.5 g, and at least one second since the last accepted shake, so one
            // shaking movement triggers the action only once.
            if (g > 2.5 && now - lastShake > 1000) {
                lastShake = now;
                doAction(prefs.getString("shake_action", "null"));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /** Carries out an action code of R.array.mainfab_codes; "null" does nothing. */
    void doAction(String code) {
        switch (code) {
            // The tag is a String only while an entry is shown; on the home list or a not-found
            // page it is null and the button does nothing.
            case "bookmark": {
                Object key = shareBox.getTag();
                if (key instanceof String) {
                    // Toggles the bookmark, stored with its time in seconds since the epoch, then
                    // updates the button's icon.
                    if (database.hasBookmark((String) key))
                        database.removeBookmark((String) key);
                    else
                        database.addBookmark((String) key, System.currentTimeMillis() / 1000);
                    updateMainButton();
                }
                break;
            }
            case "random":
                search("@random@", true);
                break;
            case "history":
                showHistory();
                break;
            case "bookmarks":
                showBookmarks();
                break;
            case "search":
                // Opens the menu's search action if there is one, else focuses the old interface's
                // box; codes that match no case, "null" among them, do nothing.
                if (searchMenuItem != null)
                    searchMenuItem.expandActionView();
                else if (drawerSearchText != null)
                    drawerSearchText.requestFocus();
                break;
        }
    }

    /** The main button shows whether the shown word is bookmarked, while it bookmarks. */
    private void updateMainButton() {
        // The main button is hidden while no entry is shown.
        String code = prefs.getString("mainfab_action", "null");
        Object key = shareBox.getTag();
        mainFab.setVisibility(key == null ? View.GONE : View.VISIBLE);
        // The icon shows the bookmark state only when the button bookmarks ("null" or "bookmark");
        // for other actions it keeps its icon.
        if (code.equals("null") || code.equals("bookmark"))
            mainFab.setImageResource(key instanceof String && database.hasBookmark((String) key)
                    ? R.drawable.ic_bookmark_remove : R.drawable.ic_bookmark_add);
    }

    /**
     * Looks the term up and shows its entry, recorded in the history when addToHistory; a term that is
     * not found shows the similar words as links. An empty term changes nothing.
     */
    public void search(String term, boolean addToHistory) {
        // Blank or null terms return before any view changes, so the shown page stays as it was.
        if (term == null || term.trim().length() == 0)
            return;
        term = term.trim();
        // Closes the search action and the suggestion list so the page is visible.
        if (searchMenuItem != null)
            searchMenuItem.collapseActionView();
        if (drawerSearchText != null)
            drawerSearchText.dismissDropDown();
        try {
            PosIdx posIdx = Dictionary.lookupWord(term, this);
            if (posIdx != null) {
                StringBuilder body = new StringBuilder();
                // With "expandall" off, the "w_expand" text is passed to appendDefinition; with it
                // on, null is passed.
                String tapExpand = prefs.getBoolean("expandall", false) ? null : getString(R.string.w_expand);
                Dictionary.appendDefinition(body, this, posIdx, true, true, tapExpand, prefs, true, null, null, null);
                String word = Dictionary.getContent(posIdx).toString();
                // The page is the headword, "<hr>", then the entry, the layout that buildPageHtml
                // relies on for the uppercase option.
                showPage(word + "<hr>" + body);
                // The key has the form "pt|word"; bookmarks, history and showKey all use this
                // form.
                String key = Constants.KEY_PREFIX + "|" + word;
                shareBox.setTag(key);
                shownWords.add(word);
                if (addToHistory) {
                    database.addHistory(key, System.currentTimeMillis() / 1000);
                    // After each addition the history is cut to the "history_size" preference, 100
                    // by default.
                    database.trimHistory(Integer.parseInt(prefs.getString("history_size", "100")));
                }
                updateMainButton();
                return;
            }
        } catch (IOException e) {
            // A failed lookup is logged and falls through to the similar-words page, like a word
            // that is not found.
            Log.w("DictionaryBase", "search: " + e.getMessage());
        }
        // The similar words come back joined by '|'; each becomes a link to the URL-encoded word,
        // which openLink decodes back after the last '/'.
        StringBuilder similar = Dictionary.getSimilarWords(term, 10, null);
        StringBuilder page = new StringBuilder();
        if (similar != null && similar.length() > 0) {
            page.append(getString(R.string.msg_similar, term)).append("<br>");
            for (String word : similar.toString().split("\\|"))
                page.append("<br><a href=\"").append(Uri.encode(word)).append("\">").append(word).append("</a>");
        } else
            page.append(getString(R.string.msg_not_found, term));
        showPage(page.toString());
        // A not-found page has no entry, so the tag is cleared and updateMainButton hides the main
        // button.
        shareBox.setTag(null);
        updateMainButton();
    }

    private void showPage(String body) {
        // The page is loaded as data with the current theme's CSS, so a changed theme shows on the
        // next word shown.
        definition.loadDataWithBaseURL("", buildPageHtml(body, false, buildPageCss(prefs, getResources()), this,
                prefs.getBoolean("uppercase", false)), "text/html", "utf-8", null);
        definition.setVisibility(View.VISIBLE);
        // Showing a page always hides the home list; goHome does the reverse.
        homeList.setVisibility(View.GONE);
    }

    /** A link of a definition: conj://lang/lemma/modifier opens the conjugations, any other the linked entry. */
    void openLink(String url) {
        try {
            // Other links, the entry links of the not-found page among them, are searched by the
            // decoded text after the last '/'.
            if (url.startsWith("conj://"))
                startActivity(conjugationIntent(this, url));
            else
                search(URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), "UTF-8"), true);
        } catch (IOException | RuntimeException e) {
            // Bad escapes and links with too few slashes throw here; they are only logged and the
            // page stays as it is.
            Log.d("DictionaryBase", "bad link: " + url);
        }
    }

    /** The intent that opens MainConjugator for a conj://lang/lemma/modifier link. */
    public static Intent conjugationIntent(Context context, String url) throws IOException {
        String path = URLDecoder.decode(url.substring("conj://".length()), "UTF-8");
        int i1 = path.indexOf('/');
        int i2 = path.indexOf('/', i1 + 1);
        return new Intent(context, MainConjugator.class).putExtra("lang", path.substring(0, i1))
                .putExtra("lemma", path.substring(i1 + 1, i2)).putExtra("modifier", path.substring(i2 + 1));
    }

    /** Back to the home list of entries. */
    public void goHome() {
        // Clears Back's word list, so Back from the next word goes to the home list.
        shownWords.clear();
        shareBox.setTag(null);
        definition.setVisibility(View.GONE);
        homeList.setVisibility(View.VISIBLE);
        updateMainButton();
    }

    /** Back shows the previous word ("backbutton_action" "previous") or the home list, then leaves. */
    @Override
    public void onBackPressed() {
        // On the home list, or when onCreate stopped early, Back keeps its usual behaviour.
        if (definition == null || definition.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else if (prefs.getString("backbutton_action", "previous").equals("previous") && shownWords.size() > 1) {
            // Pops the current word and the one before it, because search adds the previous word
            // again: [a, b, c] becomes [a], then search(b) makes it [a, b].
            shownWords.remove(shownWords.size() - 1);
            String previous = shownWords.remove(shownWords.size() - 1);
            search(previous, false);
        } else
            goHome();
    }

    public void showHistory() {
        startActivityForResult(new Intent(this, SelectHistory.class), REQUEST_HISTORY);
    }

    public void showBookmarks() {
        startActivityForResult(new Intent(this, SelectBookmarks.class), REQUEST_BOOKMARKS);
    }

    public void openSettings() {
        startActivityForResult(new Intent(this, PreferencesFragXML.class), REQUEST_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // History results: 2 shows a key, 3 opens a link and 4 clears the history.
        if (requestCode == REQUEST_HISTORY) {
            if (resultCode == 2)
                showKey(data.getStringExtra("key"));
            else if (resultCode == 3)
                openLink(data.getStringExtra("url"));
            else if (resultCode == 4)
                database.clearHistory();
        } else if (requestCode == REQUEST_BOOKMARKS) {
            // RESULT_FIRST_USER is 1, so the bookmark screen also answers 2 for a key and 3 for a
            // link; any other result refreshes the main button, as bookmarks may have been
            // removed.
            if (resultCode == RESULT_FIRST_USER + 1)
                showKey(data.getStringExtra("key"));
            else if (resultCode == RESULT_FIRST_USER + 2)
                openLink(data.getStringExtra("url"));
            else
                updateMainButton();
        } else if (requestCode == REQUEST_SETTINGS) {
            // Settings that changed (theme, orientation, interface) take effect only when the
            // activity is rebuilt.
            if (resultCode == RESULT_OK)
                recreate();
        } else if (requestCode == restoreCode && resultCode == RESULT_OK && data != null) {
            restore(data.getData());
        }
    }

    /** Shows the entry of a prefix|word key. */
    private void showKey(String key) {
        // "pt|casa" shows "casa"; a key without '|' is searched as a whole, since indexOf gives -1
        // and the substring starts at 0.
        if (key != null)
            search(key.substring(key.indexOf('|') + 1), true);
    }

    /**
     * Writes the local backup (preferences, history, bookmarks with their times) as gzipped JSON to
     * <external storage>/dictionaryDir/backup/fileName, where LocalRestore finds it, and says in a
     * dialog that it was written or why not.
     */
    public void startBackup(int textColor, String fileName) {
        String message;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), dictionaryDir + File.separator + "backup");
            // A folder that is missing and cannot be made ends the backup with its path as the
            // failure message.
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException(dir.getPath());
            JSONObject backup = new JSONObject();
            backup.put("prefs", PreferencesBackup.exportPreferences(prefs));
            backup.put("history", new JSONArray(database.getHistory()));
            // The true argument asks for the bookmarks with their times, the "prefix|word|time"
            // strings that restore parses.
            backup.put("bookmarks", new JSONArray(database.getBookmarks(true)));
            File file = new File(dir, fileName);
            // Closing the writer at the end of the block also finishes the gzip stream, which is
            // why the message is set only after it.
            try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), "UTF-8")) {
                out.write(backup.toString());
            }
            message = getString(R.string.msg_backup_done, file.getPath());
        } catch (IOException | JSONException e) {
            message = getString(R.string.msg_backup_failed, e.getMessage());
        }
        showMessage(message, textColor);
    }

    /**
     * Colour of the restore failure message; restore runs in onActivityResult, so it is kept here
     * from startRestore.
     */
    private int restoreColor = Color.BLACK;

    /** Asks for the backup (LocalRestore answers) and restores from it in onActivityResult. */
    public void startRestore(int textColor, int code) {
        restoreCode = code;
        restoreColor = textColor;
        // setPackage limits the picker to this app's own activities, so the answer comes from its
        // restore screen.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").setPackage(getPackageName());
        startActivityForResult(intent, code);
    }

    /** Restores the preferences, history and bookmarks of a backup, then rebuilds the screen. */
    private void restore(Uri uri) {
        try (InputStream in = new GZIPInputStream(getContentResolver().openInputStream(uri))) {
            StringBuilder text = new StringBuilder();
            // Lines are joined without line breaks; the JSON still parses because its line breaks
            // can only fall between tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; )
                text.append(line);
            // All three parts are read and parsed before anything is written, so a backup missing
            // one of them changes no data.
            JSONObject backup = new JSONObject(text.toString());
            JSONObject prefsObject = backup.getJSONObject("prefs");
            JSONArray historyArray = backup.getJSONArray("history");
            JSONArray bookmarks = backup.getJSONArray("bookmarks");
            ArrayList<String> history = new ArrayList<>();
            for (int i = 0; i < historyArray.length(); i++)
                history.add(historyArray.getString(i));
            PreferencesBackup.importPreferences(prefsObject, prefs);
            database.migrateHistory(history);
            // each bookmark is "prefix|word|time"; one already stored is kept
            database.bindBookmarks(bookmarks, (SQLiteStatement stm, String s) -> {
                // "pt|casa|1700000000" splits at the last '|' into key "pt|casa" and time
                // 1700000000; k <= 0 means there is no key before the time.
                int k = s.lastIndexOf('|');
                if (k <= 0 || database.hasBookmark(s.substring(0, k)))
                    return false;
                stm.bindString(1, s.substring(0, k));
                // A time that is not a number throws NumberFormatException, a RuntimeException
                // that the catch below reports.
                stm.bindLong(2, Long.parseLong(s.substring(k + 1)));
                return true;
            });
            // Rebuilds the screen so the imported preferences, such as the theme, are applied.
            recreate();
        } catch (IOException | JSONException | RuntimeException e) {
            showMessage(getString(R.string.msg_restore_failed, String.valueOf(e.getMessage())), restoreColor);
        }
    }

    private void showMessage(String message, int textColor) {
        SpannableString text = new SpannableString(message);
        // The whole message is coloured with the given colour.
        text.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        new AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The about dialog's text, made by prepareAbout. */
    static String aboutText;

    /** The app's name and version and the loaded dictionary's figures, for the AboutDialog. */
    public void prepareAbout() {
        // AboutDialog reads this static text, so prepareAbout must run before the dialog is shown
        // or its message is null.
        aboutText = getString(R.string.app_name) + " " + versionName(this) + "\n\n"
                + getString(R.string.msg_about, Dictionary.getWordCount(), Dictionary.loadTimeMs);
    }

    private static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the version is left empty and the rest of the text stays the
            // same.
            return "";
        }
    }

    public static class AboutDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The neutral button opens the credits screen from the dialog's activity.
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.menu_about)
                    .setMessage(aboutText)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNeutralButton(R.string.credits, (dialog, which) ->
                            startActivity(new Intent(getActivity(), ShowCredits.class)))
                    .create();
        }
    }

    /** The device and app facts that the credits screen shows on a double tap, one a line. */
    public static void appendDeviceInfo(Context context, StringBuilder sb, String separator, long speechDelay,
            Constants.TtsState ttsState, boolean hwAccel) {
        // Each fact is followed by the separator, the last one too, so callers can add more lines
        // after it.
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append(separator)
                .append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')').append(separator)
                .append("App: ").append(context.getPackageName()).append(' ').append(versionName(context)).append(separator)
                .append("Dictionary: ").append(Dictionary.getWordCount()).append(" entries, loaded in ")
                .append(Dictionary.loadTimeMs).append(" ms").append(separator)
                .append("Speech delay: ").append(speechDelay).append(" ms").append(separator)
                .append("Speech: ").append(ttsState).append(separator)
                .append("Hardware acceleration: ").append(hwAccel ? "on" : "off").append(separator);
    }
}
