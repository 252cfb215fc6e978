package dictionary.backend;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import common.LocaleUtils;
import wellefen.pack.lang.pt_BR.R;

/**
 * A list of folders and items, kept by its Host. Folder keys start with "\n" (followed by the
 * folder's name); the other keys are the host's items ("lang|word" for notes). A tap opens a folder
 * or edits an item, a long press selects, and a row's delete button deletes. A deleted item can be
 * brought back with restoreLastDeleted until the next deletion or until the list stops: only then
 * is it deleted from the host.
 */
public class FlexListFragment extends ListFragment {

    /** What the activity holding the list provides. */
    public interface Host {
        void setCurrentFolder(String folder);

        /** An integer resource: the type number of the list's items (folders are type 0). */
        int getResourceId();

        int getRowLayout(boolean compact);

        String getEmptyMessage();

        boolean hasMultiSelect();

        /** The item keys of the current folder, in the order shown. */
        void loadTitles(ArrayList<String> out);

        /** The names of the folders listed above the items. */
        void populateList(ArrayList<String> out);

        /** Moves an item to the named folder. */
        boolean updateNote(String key, String folder);

        /** Deletes an item (type: the list's item type) or a folder (any other type). */
        void applyItemAction(String key, int type);

        boolean onEditItem(String key);

        boolean negate(boolean value);
    }

    private Host host;
    private final ArrayList<String> keys = new ArrayList<>();
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    private String deletedKey;
    private ArrayAdapter<String> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (Host) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<String>(requireContext(), 0, keys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return bindRow(keys.get(position), convertView, parent);
            }
        };
        setListAdapter(adapter);
        setEmptyText(host.getEmptyMessage());
        getListView().setOnItemLongClickListener((parent, row, position, id) -> {
            toggleSelection(keys.get(position));
            return true;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void onStop() {
        commitDeletion();
        super.onStop();
    }

    private int itemType() {
        return getResources().getInteger(host.getResourceId());
    }

    private View bindRow(String key, View row, ViewGroup parent) {
        if (row == null) {
            boolean compact = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            row = LayoutInflater.from(getContext()).inflate(host.getRowLayout(compact), parent, false);
        }
        boolean folder = key.startsWith("\n");
        int pos = key.indexOf('|');
        ImageView icon = row.findViewById(R.id.row_icon);
        icon.setVisibility(folder ? View.VISIBLE : View.INVISIBLE);
        ((TextView) row.findViewById(R.id.row_title)).setText(folder ? key.substring(1) : key.substring(pos + 1));
        TextView detail = row.findViewById(R.id.row_detail);
        if (detail != null) {   // the compact row has no detail line
            detail.setText(folder ? "" : LocaleUtils.getLocale(key.substring(0, pos)).getDisplayLanguage());
        }
        row.setActivated(selected.contains(key));
        row.findViewById(R.id.row_delete).setOnClickListener(v -> delete(key));
        return row;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String key = keys.get(position);
        if (key.startsWith("\n")) {     // enter the folder
            host.setCurrentFolder(key.substring(1));
            reload();
        } else {
            host.onEditItem(key);
        }
    }

    private void toggleSelection(String key) {
        boolean select = host.negate(selected.contains(key));
        if (!host.hasMultiSelect()) {
            selected.clear();
        }
        if (select) {
            selected.add(key);
        } else {
            selected.remove(key);
        }
        adapter.notifyDataSetChanged();
    }

    /** A folder is deleted at once (its items stay); an item waits for restoreLastDeleted. */
    private void delete(String key) {
        commitDeletion();
        if (key.startsWith("\n")) {
            host.applyItemAction(key.substring(1), 0);
        } else {
            deletedKey = key;
            Snackbar.make(requireView(), getString(R.string.note_deleted, key.substring(key.indexOf('|') + 1)),
                    Snackbar.LENGTH_SHORT).show();
        }
        refresh();
    }

    private void commitDeletion() {
        if (deletedKey != null) {
            host.applyItemAction(deletedKey, itemType());
            deletedKey = null;
        }
    }

    /** Brings back the last deleted item of the type; the text tells what was done. */
    public String restoreLastDeleted(int type) {
        if (deletedKey == null || type != itemType()) {
            return getString(R.string.nothing_to_undo);
        }
        String word = deletedKey.substring(deletedKey.indexOf('|') + 1);
        deletedKey = null;
        refresh();
        return getString(R.string.note_restored, word);
    }

    /** Moves the selected items; null, or the message of what could not be moved. */
    public String moveSelectedTo(String folder) {
        String error = null;
        for (String key : selected) {
            if (key.startsWith("\n")) {
                error = getString(R.string.folder_not_moved);
            } else if (!host.updateNote(key, folder)) {
                error = getString(R.string.move_failed);
            }
        }
        reload();
        return error;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public String[] getSelectedKeys() {
        return selected.toArray(new String[0]);
    }

    /** Lists the host's data again and drops the selection. */
    public void reload() {
        selected.clear();
        refresh();
    }

    /** Lists the host's data again, keeping the selection of what is still listed. */
    public void refresh() {
        keys.clear();
        ArrayList<String> items = new ArrayList<>();
        host.populateList(items);
        for (String folder : items) {
            keys.add("\n" + folder);
        }
        items.clear();
        host.loadTitles(items);
        items.remove(deletedKey);
        keys.addAll(items);
        selected.retainAll(keys);
        adapter.notifyDataSetChanged();
    }

    /** Lists the items in the order now chosen. */
    public void resort() {
        refresh();
    }
}
