package definition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.io.IOException;

import database.NoteDatabase;
import dictionary.Dictionary;
import dictionary.PosIdx;
import wellefen.pack.lang.pt_BR.DictionaryBase;
import wellefen.pack.lang.pt_BR.NoteStore;
import wellefen.pack.lang.pt_BR.R;

/**
 * The definition pane beside a word list: the definition of a "prefix|word" key, the word's note
 * below it, and a button that opens the note in the note editor (request code 6).
 */
public class DefinitionFragment extends Fragment {

    /** A buffer that is reused to assemble definition body text. */
    private static final StringBuilder contentBuffer = new StringBuilder(128);

    /** fromTheList: the word was picked in the list, so the screen closes if it cannot be shown. */
    public static DefinitionFragment newInstance(String key, boolean fromTheList, int color) {
        DefinitionFragment f = new DefinitionFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putBoolean("fromTheList", fromTheList);
        args.putInt("color", color);
        f.setArguments(args);
        return f;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.definition_pane, container, false);
        View note = v.findViewById(R.id.note_button);
        note.setBackgroundColor(getArguments().getInt("color"));
        note.setOnClickListener(b -> NoteStore.openNote((String) b.getTag(), getActivity()));
        WebView web = (WebView) v.findViewById(R.id.definition_web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Word links are off; a conj://lang/lemma/modifier link opens the conjugations.
                if (url.startsWith("conj://") && getActivity() != null) try {
                    startActivity(DictionaryBase.conjugationIntent(getActivity(), url));
                } catch (IOException | RuntimeException e) {
                    Log.d("DefinitionFragment", "bad link: " + url);
                }
                return true;
            }
        });
        update(getActivity(), v, getArguments().getString("key"), getArguments().getBoolean("fromTheList"));
        return v;
    }

    /** Shows the key's definition and note in the pane's view. */
    public static void update(Activity activity, View view, String key, boolean fromTheList) {
        String lang = key.substring(0, key.indexOf('|'));
        String word = key.substring(key.indexOf('|') + 1);
        view.findViewById(R.id.note_button).setTag(key);
        WebView web = (WebView) view.findViewById(R.id.definition_web);
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            PosIdx definition = Dictionary.lookupWord(word, activity);
            if (definition != null) {
                contentBuffer.setLength(0);
                // When "expandall" is set, no tap-to-expand text is passed.
                String expandText = prefs.getBoolean("expandall", false) ? null : activity.getString(R.string.w_expand);
                Dictionary.appendDefinition(contentBuffer, activity, definition, false, false, expandText, prefs, true, null, null, null);
                if (NoteStore.store == null)
                    NoteStore.store = new NoteDatabase(activity);
                String note = NoteStore.store.getNoteText(lang, word);
                if (note != null)
                    contentBuffer.append("<hr>").append(TextUtils.htmlEncode(note));
                web.loadDataWithBaseURL("", DictionaryBase.buildPageHtml(Dictionary.getContent(definition) + "<hr>" + contentBuffer,
                        false, DictionaryBase.buildPageCss(prefs, activity.getResources()), activity,
                        prefs.getBoolean("uppercase", false)), "text/html", "utf-8", null);
                return;
            }
        } catch (IOException e) {   // file errors are ignored
        }
        // the word could not be shown
        if (fromTheList)
            activity.finish();
    }
}
