/*
 * Shows the lookup history as a list, optionally beside a detail pane that renders the selected
 * entry's definition in a WebView. The activity applies theme and orientation from shared
 * preferences before inflating its layout. TitlesFragment then reads entries from the shared user
 * data store and keeps the second '|'-separated field of each as its label. It leaves them in
 * stored order or sorts them by label, depending on the "sorting_hist" preference. Selecting an
 * entry either fills the detail pane or starts a search intent, and the menu re-sorts, shares, or
 * asks to clear everything. Outcomes go back to the calling activity as result codes 2, 3 and 4
 * with extras.
 */
package wellefen.pack.lang.pt_BR;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import dictionary.Dictionary;
import dictionary.PosIdx;
import dictionary.UserDataStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SelectHistory extends AppCompatActivity {
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle inState) {
        // setTheme only affects views inflated afterwards, so the theme is chosen before
        // super.onCreate and setContentView.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int i = DictionaryBase.themeIndex(prefs);
        // The first color in the selected theme row decides between the light and the dark
        // high-contrast style.
        boolean dark = DictionaryBase.isDarkColor(DictionaryBase.themeColors[i][0]);
        if (!dark) {
            setTheme(R.style.ThemeLightHiContrast);
        } else {
            setTheme(R.style.ThemeHiContrast);
        }
        // Any value other than "portrait" or "landscape", including the default "standard", leaves
        // the requested orientation untouched.
        String orientation = prefs.getString("orientation", "standard");
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(inState);
        setContentView(R.layout.frg_history);

        // With zero prefixes the details view is hidden, and because TitlesFragment checks for
        // VISIBLE it then runs in single-pane mode.
        if (Dictionary.getPrefixCount() == 0 && findViewById(R.id.details) != null) {
            findViewById(R.id.details).setVisibility(View.INVISIBLE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up presses arrive as android.R.id.home and are handled in onOptionsItemSelected by
            // finishing the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // The hardware menu key opens the options menu explicitly and consumes the event;
            // every other key gets the default handling.
            case KeyEvent.KEYCODE_MENU:
                openOptionsMenu();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.histmenu, menu);
        // Delete may end up in the overflow menu.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_sort), MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_share), MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_delete), MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Exactly one of the two sort items is checked, mirroring the stored flag, which defaults
        // to false (stored order).
        if (prefs.getBoolean("sorting_hist", false)) menu.findItem(R.id.menu_alpha).setChecked(true);
        else menu.findItem(R.id.menu_time).setChecked(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.menu_alpha:
                setSortOrder(true);
                result = true;
                break;
            case R.id.menu_time:
                setSortOrder(false);
                result = true;
                break;
            case R.id.menu_share:
                // Sharing is delegated to the list fragment; if that fragment is absent the item
                // is still consumed and nothing happens.
                TitlesFragment titlesFragment = (TitlesFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
                if (titlesFragment != null) titlesFragment.shareHistory();
                result = true;
                break;
            case R.id.menu_delete:
                // Nothing is deleted here; confirming the dialog only reports result code 4 to the
                // caller and closes this screen.
                new ConfirmDeleteAllDialog().show(getSupportFragmentManager(), "deleteall");
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @TargetApi(11)
    private void setSortOrder(boolean alphaSortOrder) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sorting_hist", alphaSortOrder);
        editor.apply();
        TitlesFragment titlesFragment = (TitlesFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
        if (titlesFragment != null) titlesFragment.refreshList(alphaSortOrder);

        invalidateOptionsMenu();
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. Yes sets result code 4 and
     * finishes the host activity, and No only dismisses the dialog.
     */
    public static class ConfirmDeleteAllDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.history_clear_question)).setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Activity act = getActivity();
                            // getActivity is null if the fragment was detached before the button
                            // fired; then only a log line is written.
                            if (act != null) {
                                act.setResult(4);
                                act.finish();
                            } else Log.i("SelectHistory", "AskDeleteAll_DF.onClick: null getActivity()");
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            return builder.create();
        }
    }

    public static class HistoryDetailFragment extends Fragment {
        /**
         * Static buffer shared by every loadWordInto call and cleared at the start of each one, so
         * two loads must not interleave.
         */
        private static final StringBuilder htmlBuffer = new StringBuilder(128);

        /**
         * The "user" argument holds finishOnFail, and "word" holds the lookup key passed to
         * loadWordInto.
         */
        public static HistoryDetailFragment newInstance(String keyAndCode, boolean finishOnFail) {
            HistoryDetailFragment details = new HistoryDetailFragment();
            Bundle args = new Bundle();
            args.putString("word", keyAndCode);
            args.putBoolean("user", finishOnFail);
            details.setArguments(args);

            return details;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Without a container the fragment is not placed in a layout, so no view is created
            // and no word is loaded.
            if (container == null) return null;
            View v = inflater.inflate(R.layout.frg_content, container, false);
            WebView wv = (WebView) v.findViewById(R.id.fwebview);
            // JavaScript is enabled for the generated page, and DetailLinkClient receives every
            // link the page tries to open.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new DetailLinkClient());
            loadWordInto(getActivity(), wv, getArguments().getString("word"), getString(R.string.w_expand), getArguments().getBoolean("user"));
            return v;
        }

        /**
         * Builds a page from the entry's content, an <hr> and the expanded definition, then loads
         * it into wv. Returning early is the only success path. A null wv, a null key, no match,
         * or an IOException all reach the final check and finish act when finishOnFail is true.
         */
        public static void loadWordInto(Activity act, WebView wv, String keyAndCode, String keyExpand, boolean finishOnFail) {
            if (wv == null) {
                Log.w("SelectHistory", "WebView in fragment is null!");
            } else if (keyAndCode != null) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
                    // The CSS is built before the lookup and is used only when an entry is found.
                    String colorCss = DictionaryBase.buildPageCss(prefs, act.getResources());
                    PosIdx posIdx = Dictionary.lookupWord(keyAndCode, act);
                    if (posIdx != null) {
                        htmlBuffer.setLength(0);
                        // With "expandall" on, keyExpand is cleared, so appendDefinition receives
                        // null instead of the expand label.
                        if (prefs.getBoolean("expandall", false)) keyExpand = null;
                        Dictionary.appendDefinition(htmlBuffer, act, posIdx, false, true,
                                keyExpand, prefs, true, null, null, null);
                        // The entry content comes first, then a horizontal rule, then the
                        // definition text collected in htmlBuffer.
                        String text = DictionaryBase.buildPageHtml(Dictionary.getContent(posIdx) + "<hr>" + htmlBuffer,
                                false, colorCss, act, prefs.getBoolean("uppercase", false));
                        wv.loadDataWithBaseURL("", text, "text/html", "utf-8", null);

                        return;
                    }
                } catch (CharacterCodingException e) {
                    // CharacterCodingException is a subclass of IOException, so it is caught
                    // first. Only this case prints a stack trace; other I/O errors silently fall
                    // through to the failure path.
                    e.printStackTrace();
                } catch (IOException ignored) {
                }
            }
            if (finishOnFail) act.finish();
        }

        /**
         * Always returns true, so the WebView never loads a link itself; every URL is either
         * routed to the conjugator or passed back to the caller.
         */
        private class DetailLinkClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Activity act = getActivity();
                if (act != null) {
                    if (url.startsWith("conj://")) {
                        // conj://lang/lemma/modifier opens the conjugator
                        try {
                            url = URLDecoder.decode(url.substring("conj://".length()), "UTF-8");
                            Intent intent = new Intent(act.getBaseContext(), MainConjugator.class);
                            int i1 = url.indexOf('/');
                            int i2 = url.indexOf('/', i1 + 1);
                            intent.putExtra("lang", url.substring(0, i1));
                            intent.putExtra("lemma", url.substring(i1 + 1, i2));
                            intent.putExtra("modifier", url.substring(i2 + 1));
                            startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            Log.d("SelectHistory", "UnsupportedEncodingException");
                        }
                    } else {
                        // Any other link is returned as the "url" extra with result code 3, and
                        // the history screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        act.setResult(3, intent);
                        act.finish();
                    }
                } else Log.w("SelectHistory", "Parent activity null!");
                return true;
            }
        }
    }

    /**
     * Lists the history labels; in two-pane mode it also drives the detail fragment and reports
     * the chosen entry to the caller.
     */
    public static class TitlesFragment extends ListFragment {
        /**
         * Set once in onActivityCreated: true only when a details view exists and is VISIBLE.
         */
        boolean twoPane;
        /**
         * Index into items of the last clicked entry, -1 when none; it survives recreation under
         * "curChoice".
         */
        int currentChoice = -1;
        List<String> items;
        /**
         * Set when a click starts a search activity, so that onResume reloads the list and scrolls
         * back to pendingWord.
         */
        boolean pendingSearch;
        String pendingWord = null;

        @Override
        @TargetApi(11)
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View detailsFrame = getActivity().findViewById(R.id.details);
            twoPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The list must be loaded before items is indexed in the two-pane branch below.
            refreshList(prefs.getBoolean("sorting_hist", false));

            if (savedInstanceState != null) {
                // A saved state lacking the key yields 0 rather than -1, so the first entry is
                // shown and reported in that case.
                currentChoice = savedInstanceState.getInt("curChoice", 0);
            }
            if (twoPane) {
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (currentChoice != -1) {
                    String word = null;
                    // A restored index beyond a shorter list passes null to showDetails. That
                    // loads nothing and, since finishOnFail is true, finishes the activity.
                    if (currentChoice < items.size()) {
                        word = items.get(currentChoice);
                        setResultWord(word);
                    }
                    showDetails(word, true);
                } else {
                    // Without a choice the first entry is previewed but not reported as the
                    // result, and a failed lookup does not close the screen.
                    if (items.size() > 0)
                        showDetails(items.get(0), false);
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("curChoice", currentChoice);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The position is recorded before any checks, even if the click is then ignored.
            currentChoice = position;
            if (getActivity() != null) {
                if (position < items.size()) {
                    String word = items.get(position);
                    if (twoPane) {
                        setResultWord(word);
                        showDetails(word, true);
                    } else {
                        // Single-pane mode searches the word through an ACTION_SEARCH intent
                        // restricted to this package, with "up_finish" set.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.putExtra(SearchManager.QUERY, word);
                        intent.putExtra("up_finish", true);
                        intent.setPackage(getActivity().getPackageName());
                        pendingSearch = true;
                        pendingWord = word;
                        startActivity(intent);
                    }
                }
            } else Log.w("SelectHistory", "Parent activity null!");
        }

        @Override
        public void onResume() {
            super.onResume();
            // The reload runs only after a click-started search, not on every resume.
            if (pendingSearch) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                refreshList(prefs.getBoolean("sorting_hist", false));
                if (pendingWord != null) {
                    int pos = items.indexOf(pendingWord);
                    // If the word is no longer in the reloaded list, the scroll position is left
                    // as it is.
                    if (pos != -1) setSelection(pos);
                }
                pendingSearch = false;
            }
        }

        class TitlesAdapter extends ArrayAdapter<String> {
            TitlesAdapter(Context context, int resource, int textViewResourceId) {
                // The adapter wraps the current items list itself, which is why refreshList builds
                // a new adapter each time it replaces items.
                super(context, resource, textViewResourceId, items);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                ImageView imageView = (ImageView) view.findViewById(R.id.delete_icon);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String key = getItem(position);
                        // The store key is rebuilt as KEY_PREFIX, '|', label. Because the adapter
                        // wraps items, remove also shrinks items, and deleting the last entry
                        // closes the activity.
                        DictionaryBase.database.removeHistory(Constants.KEY_PREFIX + "|" + key);
                        remove(key);
                        notifyDataSetChanged();
                        if (getCount() == 0) {
                            Activity activity = getActivity();
                            if (activity != null) activity.finish();
                        }
                    }
                });
                return view;
            }
        }

        void setResultWord(String word) {
            // Result code 2 carries the full store key for the word; each later call replaces the
            // pending result.
            Intent data = new Intent().putExtra("key", Constants.KEY_PREFIX + "|" + word);
            getActivity().setResult(2, data);
        }

        /**
         * Does nothing in single-pane mode. It reuses the existing detail fragment's WebView when
         * that view exists. Otherwise it commits a new detail fragment, which loads the word in
         * onCreateView.
         */
        void showDetails(String word, boolean finishOnFail) {
            if (twoPane) {
                HistoryDetailFragment frgDetail = (HistoryDetailFragment) getFragmentManager().
                        findFragmentById(R.id.details);
                if (frgDetail != null && frgDetail.getView() != null) {
                    WebView wv = (WebView) frgDetail.getView().findViewById(R.id.fwebview);
                    HistoryDetailFragment.loadWordInto(getActivity(), wv, word, getString(R.string.w_expand), finishOnFail);
                } else {
                    HistoryDetailFragment frgNew = HistoryDetailFragment.newInstance(word, finishOnFail);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.details, frgNew);
                    ft.commit();
                }
            }
        }

        @TargetApi(11)
        void refreshList(boolean byAlphabet) {
            // Replaces items with a freshly loaded list, then rebinds the list through a new
            // TitlesAdapter.
            items = loadHistory(byAlphabet);
            setListAdapter(new TitlesAdapter(getActivity(), R.layout.listitem_delete, R.id.item_name));
        }

        /**
         * Shares items as currently shown and loads them only if the list was never built. Each
         * label is followed by '\n'.
         */
        public void shareHistory() {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.history_label));
                if (items == null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    items = loadHistory(prefs.getBoolean("sorting_hist", false));
                }
                StringBuilder sb = new StringBuilder();
                for (String item : items) sb.append(item).append('\n');
                shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_label)));
            } catch (ActivityNotFoundException e) {
                Log.d("SelectHistory", "ActivityNotFoundException: " + e.getMessage());
            }
        }

        /**
         * Loads the search history and returns the labels of its entries,
         * sorted by alphabet if requested.
         *
         * @param byAlphabet <code>true</code> if history is to be sorted by alphabet
         * @return the loaded search history
         */
        public List<String> loadHistory(boolean byAlphabet) {
            // The shared store is created lazily on first use and kept in the static
            // DictionaryBase field for later callers.
            if (DictionaryBase.database == null) DictionaryBase.database = new UserDataStore(getActivity());
            ArrayList<String> historyList = DictionaryBase.database.getHistory();
            String[] history = historyList.toArray(new String[historyList.size()]);
            if (byAlphabet) {
                Arrays.sort(history, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareLabels((String) o1, (String) o2);
                    }

                    public int compareLabels(String s1, String s2) {
                        // Labels are compared case-insensitively, and labels equal apart from case
                        // use the reversed case-sensitive order. For "Casa" versus "casa" this
                        // returns "casa".compareTo("Casa") = 32 > 0, so "Casa" sorts after "casa".
                        String label1 = s1.split("\\|")[1], label2 = s2.split("\\|")[1];
                        return label1.compareToIgnoreCase(label2) == 0 ? label2.compareTo(label1) : label1.compareToIgnoreCase(label2);
                    }
                });
            }

            List<String> labels = new ArrayList<>(historyList.size());
            for (int i = 0; i < history.length; i++) {
                // Each entry keeps only its second '|'-separated field, in the same order as
                // history whether sorted or not.
                labels.add(i, history[i].split("\\|")[1]);
            }

            return labels;
        }
    }
}
