/*
 * Shows a list of strings chosen by the "typelist" extra of the hosting activity's intent: a word
 * list passed in an "args" bundle, one of three language or regional lists, or every dictionary
 * word with the selection placed at a given prefix. onViewCreated wraps the chosen strings in a
 * WordList.Source and gives them to a WordList adapter. onStart runs after it and decides once per
 * view whether the layout has a visible details pane. When a pane is shown, a picked word's
 * definition goes into a DefinitionFragment beside the list and the activity result is set.
 * Without a pane, a click starts an ACTION_SEARCH in the same package. selectedIndex is shared by
 * these callbacks and saved under "curChoice".
 */
package dictionary.backend;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import definition.DefinitionFragment;

import dictionary.Dictionary;
import dictionary.PosIdx;

import wellefen.pack.lang.pt_BR.R;

import java.util.LinkedHashMap;

import util.WordList;

import wellefen.pack.lang.pt_BR.DictionaryBase;

public final class ShowListFragment extends ListFragment {
    /**
     * Set by onViewCreated for every accepted typelist value, and read later by onStart and
     * onListItemClick. Each kind of list is a thin view over an array or over Dictionary, so get
     * and size are answered on demand.
     */
    WordList.Source items;
    /**
     * Null means "not yet worked out". onViewCreated resets it so that onStart checks the layout again
     * after each view rebuild.
     */
    private Boolean hasDetailPane;
    /**
     * -1 means no row is selected; any other value is an index into items.
     */
    private int selectedIndex = -1;


    /**
     * Sets the result without finishing the activity, so a later pick overwrites it. The "key"
     * extra joins the asset name and the word with '|': for an asset named "dict" and the word
     * "casa" it holds "dict|casa". The result code is RESULT_FIRST_USER+1, which is 2 because
     * RESULT_FIRST_USER is 1.
     */
    private void returnWordResult(final String word)
    {
        Intent toParent = new Intent().putExtra("key", Constants.DictionaryAssetName+"|"+word);
        getActivity().setResult(Activity.RESULT_FIRST_USER+1, toParent);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Because onViewCreated resets hasDetailPane to null, this layout check and the first
        // definition display run once per view, not on every start.
        if(null == hasDetailPane)
        {
            View detailsFrame = getActivity().findViewById(R.id.details);
            // A details container that exists but is GONE or INVISIBLE counts as a single-pane
            // layout.
            hasDetailPane = (null != detailsFrame) && (detailsFrame.getVisibility() == View.VISIBLE);
            if(hasDetailPane)
            {
                // Single choice mode keeps the picked row highlighted while its definition shows
                // in the pane.
                getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

                // A stored selection is shown again with fromTheList true and re-sent as the
                // result, and an index past the end of items is ignored. With no selection, the
                // first item is shown with fromTheList false and no result is set, and an empty
                // list shows nothing.
                if(selectedIndex != -1) {
                    if(selectedIndex < items.size()) {
                        final String word = items.get(selectedIndex);
                        returnWordResult(word);
                        showDefinition(Constants.DictionaryAssetName + '|' + word, true);
                    }
                }
                else if(items.size() > 0)
                    showDefinition(Constants.DictionaryAssetName + '|' + items.get(0), false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated when the fragment is recreated.
        outState.putInt("curChoice", selectedIndex);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        // The position is stored before the null checks, so it is kept even when the click is then
        // ignored.
        selectedIndex = position;

        // get the clicked item's text (it has a tag)
        final String word = ((WordList.Entry) v.getTag()).word();

        // start search
        if((null == getActivity()) || (null == word)) {
            Log.w("ShowListFragment", "Parent activity or word null!");
            return;
        }

        // With a pane, the activity stays open: the pane content is replaced and the result now
        // names this word.
        if(hasDetailPane)
        {
            returnWordResult(word);
            showDefinition(Constants.DictionaryAssetName + '|' + word, true);           }
        else
        {
            // The search is sent only to this app's own package, with the clicked word as the
            // query.
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, word);
            intent.putExtra("up_finish", true);
            intent.setPackage(getActivity().getPackageName());
            // In multi-window mode on API 24 and later, these flags open the search as a separate
            // task in the adjacent window.
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && getActivity().isInMultiWindowMode())
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        LinkedHashMap<Character,Integer> keyPositions = null;
        // Forces onStart to check the new layout again, because a rebuilt view can come with or
        // without the details pane.
        hasDetailPane = null;
        // get recommended background color from preferences
        final int backgroundIndex = DictionaryBase.themeIndex(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        // Dark mode follows the first color of the selected theme's row in themeColors.
        final boolean useDarkMode = DictionaryBase.isDarkColor(DictionaryBase.themeColors[backgroundIndex][0]);

        final Activity parent = getActivity();
        Intent intent = parent.getIntent();
        // A missing extra reads as 0, the word-list case.
        final int type = intent.getIntExtra("typelist", 0);
        if(type == 0)   // list of words in intent extras
        {
            // load list of words from the "args" bundle
            Bundle wlBundle = intent.getBundleExtra("args");

            if(null == wlBundle) {
                Log.d("ShowListFragment", "missing args");
                parent.finish();
                return;
            }
            // The "list" entry is read as a CharSequence array and cast to String[], and items
            // reads straight from that array.
            final String[] itemList = (String[])wlBundle.getCharSequenceArray("list");
            items = new WordList.Source() {
                @Override
                public String get(int index) { return itemList[index]; }
                @Override
                public int size() { return itemList.length; }
            };
        }   // if(type == 0)
        else if(type == 1)
        {
            final String[] languages = Dictionary.getLanguageList(parent);
            items = new WordList.Source() {
                @Override
                public String get(int index) { return languages[index]; }
                @Override
                public int size() { return languages.length; }
            };
        }
        else if(type == 2) {
            final String[] languages = Dictionary.getOtherLanguageList(parent);
            items = new WordList.Source() {
                @Override
                public String get(int index) { return languages[index]; }
                @Override
                public int size() { return languages.length; }
            };
        }
        else if(type == 3) {       // all dictionary words, selection starts at the given initial
            String initial = intent.getStringExtra("initial");
            if(null == initial) {
                Log.d("ShowListFragment", "missing initial");
                parent.finish();
                return;
            }
            PosIdx result;
            // The keyset is optional, and without it keyPositions stays null for the adapter.
            char[] keyset = intent.getCharArrayExtra("keyset");
            if((null != keyset) && (keyset.length > 0))
            {
                // create map with key positions
                keyPositions = new LinkedHashMap<>();
                // A key that Dictionary.matchPrefix cannot locate is left out of the map. The
                // LinkedHashMap keeps the keyset order.
                for(char key : keyset)
                {
                    // Each key is matched as a one-character prefix. For a keyset {'a','b'}, the
                    // map gets 'a' and 'b' mapped to the index of their first matching entries.
                    result = Dictionary.matchPrefix(Character.toString(key));
                    if(null != result)
                        keyPositions.put(key, result.index);
                }
            }   // if received keyset from previous activity
            // Entries come from Dictionary on every call, with nothing copied, so size follows
            // getWordCount.
            items = new WordList.Source() {
                @Override
                public String get(int index) { return Dictionary.getEntryText(index).toString(); }
                @Override
                public int size() { return Dictionary.getWordCount(); }
            };
            // If the initial matches no entry, selectedIndex stays -1 and no row is scrolled to or
            // shown.
            result = Dictionary.matchPrefix(initial);
            if(null != result)
                selectedIndex = result.index;
        }
        else if(type == 4) {
            final String[] languages = Dictionary.getRegionalList();
            items = new WordList.Source() {
                @Override
                public String get(int index) { return languages[index]; }
                @Override
                public int size() { return languages.length; }
            };
        }
        else {
            Log.d("ShowListFragment", "Unexpected typelist:"+type);
            parent.finish();
            return;
        }

        // create list adapter
        WordList wordList = new WordList(getContext(), useDarkMode, items, keyPositions);
        setListAdapter(wordList);

        // Fast scrolling is turned on only for lists of 100 or more items. Later, a saved
        // "curChoice" replaces selectedIndex, and without saved state the list scrolls to a
        // selection made from the initial.
        if(items.size() >= 100) {
            getListView().setFastScrollEnabled(true);
            getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        }

        // any saved instance state ?
        if(savedInstanceState != null)
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
        else if(selectedIndex != -1)
            setSelection(selectedIndex);
    }

    /**
     * Does nothing unless onStart found a details pane. The word argument is the "asset|word"
     * form. An existing DefinitionFragment in R.id.details whose view is already built is updated
     * in place through the static update. Otherwise a new fragment is created with the
     * list_primary color and put into the container.
     */
    public void showDefinition(final String word, final boolean fromTheList) {
        if(hasDetailPane)
        {       // check if we already have instance of the details screen
            DefinitionFragment defFrame = (DefinitionFragment) getParentFragmentManager().findFragmentById(R.id.details);
            if((null != defFrame) && (null != defFrame.getView()))    // is the fragment view already created?
                DefinitionFragment.update(getActivity(), defFrame.getView(), word, fromTheList);    // update details
            else {  // must create detail fragment and add it to fragment manager
                defFrame = DefinitionFragment.newInstance(word, fromTheList, getResources().getColor(R.color.list_primary, null));
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.details, defFrame);
                // commit is asynchronous, so the new fragment's view is not ready right after this
                // line.
                ft.commit();
            }
        }
    }
}
