/*
 * Shows the user's dictionary notes and the folders that group them, and lets the user add, edit,
 * move, rename, delete, sort, share, export and import them. The activity hosts a FlexListFragment
 * that calls back into it through the NoteListHost and FlexListFragment.Host methods to get
 * titles, folder rows, and item actions. All data goes through the shared static NoteStore.store,
 * which most methods create on first use. The current folder is held in currentFolder, where "
 * Home" means the top level. File work is delegated to FileTransfer, and every result from the
 * three launchers is funnelled into onActivityResult under a fixed request code.
 */
package wellefen.pack.lang.pt_BR;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import dictionary.backend.Constants;
import dictionary.backend.FlexListFragment;


import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;

import common.FileTransfer;
import common.ItemAdapter;
import common.ListItem;
import common.LocaleUtils;
import common.NoteListHost;

import database.NoteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.NewFolderDialog;
import dialogs.SortDialog;

import helpers.ActionBarHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class SelectNotes extends AppCompatActivity implements NoteListHost, FlexListFragment.Host {
    /**
     * The same name is used as the display name and the target name for export and for saving a
     * copy, and it is tied to the dictionary language in Constants.lang.
     */
    private static final String notesFileName = "dict_" + Constants.lang + ".notes";

    /**
     * The launchers are registered in field initialisers because registerForActivityResult must
     * run before the activity reaches STARTED. Each one passes its result on to a private handler.
     */
    private final ActivityResultLauncher<Intent> documentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onDocumentResult(result)
    );
    private final ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onExportResult(result)
    );
    private final ActivityResultLauncher<Intent> safLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onSafResult(result)
    );
    private final FileTransfer fileTransfer = new FileTransfer(this, this,
            false, NoteStore.dataSource);

    /**
     * " Home", with its leading space, stands for the top level, where folders are listed. It is
     * set in onCreate, restored from saved state, and written back in onSaveInstanceState.
     */
    private String currentFolder;
    /**
     * This holds the is_tablet resource value from creation time, so onConfigurationChanged can
     * tell when that value flips.
     */
    private boolean isTablet;
    private boolean isDarkTheme;
    private boolean needsRefresh = false;

    @Override
    public void setCurrentFolder(String folder) {
        currentFolder = folder;
    }

    @Override
    public void launchExportIntent(Intent intent) {
        exportLauncher.launch(intent);
    }

    @Override
    public void launchDocumentIntent(Intent intent) {
        documentLauncher.launch(intent);
    }

    /**
     * Code 44 matches neither 6 nor 8, so onActivityResult passes this result to
     * fileTransfer.handleResult. The handlers for 42 and 43 below route the same way.
     */
    private void onDocumentResult(ActivityResult result) {
        onActivityResult(44, result.getResultCode(), result.getData());
    }

    private void onExportResult(ActivityResult result) {
        onActivityResult(42, result.getResultCode(), result.getData());
    }

    private void onSafResult(ActivityResult result) {
        onActivityResult(43, result.getResultCode(), result.getData());
    }

    @Override
    public int getResourceId() {
        return R.integer.notes_list;
    }

    @Override
    public int getRowLayout(boolean compact) {
        return compact ? R.layout.row_compact : R.layout.row;
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.no_notes);
    }

    @Override
    public boolean hasMultiSelect() {
        return false;
    }

    @Override
    public void loadTitles(ArrayList<String> out) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<String> sorted = getSortedTitles(
                currentFolder,
                prefs.getBoolean("sorting_notes", true),
                prefs.getBoolean("sorting_reverse_notes", false),
                this);
        // The caller's list is cleared and refilled in place rather than replaced, so the fragment
        // keeps the same list object.
        out.clear();
        out.addAll(sorted);
    }

    @Override
    public void populateList(ArrayList<String> out) {
        if (" Home".equals(currentFolder)) {
            if (NoteStore.store == null) {
                NoteStore.store = new NoteDatabase(this);
            }
            NoteStore.store.loadTitles(out, 2);
            Collections.sort(out);
        }
    }

    public void showMoveDialog(FlexListFragment fragment) {
        if (NoteStore.store == null) {
            NoteStore.store = new NoteDatabase(this);
        }
        ArrayList<String> folders = new ArrayList<>();
        NoteStore.store.loadTitles(folders, 2);
        Collections.sort(folders);
        // Inside a folder, " Home" is offered first and the current folder is dropped, so it is
        // never a target. Example: folders [A, B] while in B gives [" Home", A]. At the top level
        // the list is just the sorted folders.
        if (!currentFolder.equals(" Home")) {
            folders.add(0, " Home");
            folders.remove(currentFolder);
        }
        // This snapshot is taken after the list is edited, so the index the dialog passes as which
        // maps directly to a name in onFolderChosen.
        String[] folderArray = folders.toArray(new String[0]);
        ArrayList<ListItem> items = new ArrayList<>();
        for (String folder : folders) {
            items.add(new ListItem(null, folder, R.drawable.ic_folder, null));
        }
        int textColor = isDarkTheme ? Color.WHITE : Color.BLACK;
        ItemAdapter adapter = new ItemAdapter(this, R.layout.folder_item, items, textColor);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.move_to_folder)
                .setAdapter(adapter, (di, which) -> onFolderChosen(folderArray, fragment, di, which))
                .setNegativeButton(android.R.string.cancel, (di, which) -> cancelDialog(di, which))
                .show();
    }

    public void renameFolder(String oldName, String newName) {
        // If the rename succeeds, the list is fully reloaded. If the store reports failure, only a
        // snackbar appears.
        if (NoteStore.store == null) {
            NoteStore.store = new NoteDatabase(this);
        }
        if (NoteStore.store.renameFolder(oldName, newName, 2)) {
            refreshAdapter(true);
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.folder_error), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void onNewFolderResult(String key, Bundle bundle) {
        String folder = bundle.getString("folder");
        // The creation time is stored in seconds, not milliseconds. A false result from addFolder
        // shows the same folder_error message that a failed rename shows.
        if (NoteStore.store.addFolder(folder, 2, System.currentTimeMillis() / 1000L)) {
            refreshAdapter(true);
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.folder_error), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void onFolderChosen(String[] folders, FlexListFragment fragment,
                                DialogInterface dialog, int which) {
        // which indexes folderArray from showMoveDialog. Picking the folder already shown does
        // nothing. moveSelectedTo returns null on success, or a message that is shown in a
        // snackbar.
        String placement = folders[which];
        if (!Objects.equals(placement, currentFolder)) {
            String errorMessage = fragment.moveSelectedTo(placement);
            if (errorMessage != null) {
                Snackbar.make(findViewById(android.R.id.content),
                        errorMessage, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onRenameFolderResult(String oldName, String key, Bundle bundle) {
        String newName = bundle.getString("folder");
        // An unchanged name skips the store and only reloads the list.
        if (!newName.equals(oldName)) {
            renameFolder(oldName, newName);
        } else {
            refreshAdapter(true);
            needsRefresh = true;
        }
    }

    public void refreshAdapter(boolean reload) {
        Log.d("SelectNotes", "refreshAdapter");
        FlexListFragment fragment = (FlexListFragment) getSupportFragmentManager().
                findFragmentById(R.id.notes_list);
        if (fragment != null) {
            // reload re-reads the data, while refresh only redraws. Callers pass true after the
            // store changes and false when only currentFolder changes.
            if (reload) {
                fragment.reload();
            } else {
                fragment.refresh();
            }
        } else {
            Log.d("SelectNotes", "refreshAdapter: titles is null");
        }
    }

    @Override
    public boolean updateNote(String key, String folder) {
        // The key is "lang|word" and must contain '|'. It is split at the first '|', so "en|a|b"
        // gives lang "en" and word "a|b". The new timestamp is in seconds.
        int pos = key.indexOf('|');
        String lang = key.substring(0, pos);
        String word = key.substring(pos + 1);
        if (NoteStore.store == null) {
            NoteStore.store = new NoteDatabase(this);
        }
        return NoteStore.store.updateNote(lang, word, folder,
                System.currentTimeMillis() / 1000L);
    }

    @Override
    public boolean launchSafIntent(Intent intent) {
        // If no app can handle the storage-access intent, this returns false so the caller can
        // react.
        try {
            safLauncher.launch(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("SelectNotes", "cannot launch SAF", e);
        }
        return false;
    }

    @Override
    public String exportNotesJson() throws JSONException {
        JSONObject object = new JSONObject();
        // The envelope holds format version 1, the package name, the export time in milliseconds
        // (unlike the second-based stamps stored with notes), and the store's notes array.
        object.put("version", 1);
        object.put("name", getPackageName());
        object.put("timestamp", Calendar.getInstance().getTimeInMillis());
        object.put("notes", NoteStore.store.exportNotes());
        return object.toString();
    }

    @Override
    public boolean importNotesJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        JSONArray rows = json.optJSONArray("notes");
        // A missing "notes" key makes optJSONArray return null, so a file without notes, or with
        // an empty array, returns false and changes nothing.
        if (rows != null && rows.length() > 0) {
            if (NoteStore.store == null) {    // a file opened by VIEW is imported in onCreate
                NoteStore.store = new NoteDatabase(this);
            }
            // insert notes directly into the database
            final long now = System.currentTimeMillis() / 1000L;
            NoteStore.store.importRows(rows, (statement, row) ->
                    bindImportRow(now, statement, row));
            // The recreate is posted rather than called directly, so it runs after this import
            // call and its caller have returned.
            new Handler().postDelayed(this::recreate, 1L);  // refresh the list
            return true;
        }
        return false;
    }

    /**
     * Each row is [lang, word, seconds as a string, then three strings for parameters 4 to 6].
     * This returns true only after all six parameters are bound. It returns false for rows in
     * another language, rows already stored, or any row that fails to parse or index, and such
     * failures are logged rather than thrown.
     */
    private static boolean bindImportRow(long now, SQLiteStatement statement, JSONArray row) {
        try {
            final String lang = row.getString(0);
            final String word = row.getString(1);
            if (Constants.lang.equals(lang) && !NoteStore.store.exists(lang, word)) {
                // import only if missing
                final String timestamp = row.getString(2);
                long importedSeconds = Long.parseLong(timestamp);
                // Timestamps in the future are capped at import time, captured once per import.
                // Example: now 1000 and imported 2000 binds 1000, while imported 500 stays 500.
                importedSeconds = Math.min(importedSeconds, now);
                statement.bindString(1, lang);
                statement.bindString(2, word);
                statement.bindLong(3, importedSeconds);
                statement.bindString(4, row.getString(3));
                statement.bindString(5, row.getString(4));
                statement.bindString(6, row.getString(5));
                return true;
            }
        } catch (Exception e) {
            Log.w("SelectNotes", e);
        }
        return false;
    }

    /**
     * A type of 2 marks a "lang|word" note key. Any other value deletes the folder named
     * by the key.
     */
    @Override
    public void applyItemAction(String key, int type) {
        if (type == 2) {   // note
            int pos = key.indexOf('|');
            String lang = key.substring(0, pos);
            String word = key.substring(pos + 1);
            NoteStore.store.deleteNote(lang, word);
        } else {    // folder
            NoteStore.store.deleteFolder(key, 2);
        }
    }

    private void onAddNoteClick(View view) {
        try {
            // A new note starts from empty text in the current dictionary language. Request code 8
            // brings the result back to the note branch of onActivityResult.
            Intent editNote = new Intent(this, EditNote.class);
            editNote.putExtra("note", "");
            editNote.putExtra("lang", Constants.lang);
            startActivityForResult(editNote, 8);
        } catch (ActivityNotFoundException ignored) {
            // ignored
        }
    }

    @Override
    public boolean onEditItem(String key) { // "lang|word"
        Log.i("SelectNotes", "edit, key: " + key);
        // Opening the note is left to NoteStore.openNote, and the item is always reported as
        // handled.
        NoteStore.openNote(key, this);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 6 and 8 carry an edited note back. Results that are not RESULT_OK are ignored.
        // Non-empty text is saved with the two trailing fields empty and the current time in
        // seconds. Empty text deletes the note.
        if (requestCode == 6 || requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                String txt = data.getStringExtra("note");
                String lang = data.getStringExtra("lang");
                String word = data.getStringExtra("word");
                if (txt != null && !txt.isEmpty()) {
                    NoteStore.store.saveNote(lang, word, txt, "", "",
                            System.currentTimeMillis() / 1000L);
                    new Handler().postDelayed(
                            this::recreate, 1L);
                } else {
                    NoteStore.store.deleteNote(lang, word);
                    // If deleting leaves the current folder with zero notes, the activity closes
                    // instead of showing an empty list. Otherwise it is recreated to reload.
                    if (NoteStore.store.countIn(currentFolder) == 0) {
                        // all notes were deleted
                        finish();
                    } else {
                        recreate();
                    }
                }
            }
        } else if (!fileTransfer.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back at the top level closes the activity. Inside a folder it returns to the top level
        // with a refresh only, since the data has not changed. The Up button in
        // onOptionsItemSelected behaves the same way.
        if (" Home".equals(currentFolder)) {
            finish();
        } else {
            setCurrentFolder(" Home");
            refreshAdapter(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String orientationPreference = prefs.
                getString("orientation", "standard");
        // Any value other than "portrait" or "landscape", including the default "standard", leaves
        // the system orientation alone.
        if (orientationPreference.equals("portrait")) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientationPreference.equals("landscape")) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The theme must be chosen before super.onCreate and setContentView so the views inflate
        // with it. The first colour of the selected theme decides dark or light, and that choice
        // also sets the text colours used in dialogs and the file chooser.
        int index = DictionaryBase.themeIndex(prefs);
        isDarkTheme = DictionaryBase.isDarkColor(DictionaryBase.themeColors[index][0]);
        setTheme(isDarkTheme ? R.style.ThemeHiContrast_NoActionBar : R.style.ThemeLightHiContrast_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_notes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(!ActionBarHelper.hideHomeButton(this));
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(
                    v -> onAddNoteClick(v));
        }
        // The saved state is non-null after recreate or a configuration change. Checking for null
        // means a file opened with ACTION_VIEW is imported only on the first creation, not again
        // on each recreate that follows an import.
        if (savedInstanceState == null) {
            currentFolder = " Home";
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    fileTransfer.importFromUri(uri);
                }
            }
        } else {
            currentFolder = savedInstanceState.
                    getString("currentFolder");
        }
        // The dispatcher callback sends system back presses to the onBackPressed override above,
        // so back follows the folder-aware logic.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_notes, menu);
        menu.findItem(R.id.menu_sort).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.menu_share).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem undoItem = menu.findItem(R.id.menu_undo);
        undoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Above API 29 the import submenu is emptied, so menu_import acts as a single item that
        // opens the document picker in onOptionsItemSelected.
        if (android.os.Build.VERSION.SDK_INT > 29) {
            SubMenu importMenu = menu.findItem(R.id.menu_import).getSubMenu();
            importMenu.clear();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {    // go to folder selection or exit
            if (" Home".equals(currentFolder)) {
                finish();   // exit
            } else {        // go to folder selection
                setCurrentFolder(" Home");
                refreshAdapter(false);
            }
            return true;
        } else if (id == R.id.menu_sort) {// display sort options
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isAlphaSort = appPrefs.getBoolean("sorting_notes", true);
            boolean isReverseSort = appPrefs.getBoolean("sorting_reverse_notes", false);
            // The listener is registered before the dialog is shown and tied to this activity's
            // lifecycle. The chosen flags are saved, which re-sorts the list.
            getSupportFragmentManager().setFragmentResultListener("sort_key", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(String key, Bundle bundle) {
                    saveSortPreferences(
                            bundle.getBoolean("alpha_sort"),
                            bundle.getBoolean("reverse_sort"));
                }
            });
            SortDialog.newInstance(isAlphaSort, isReverseSort).show(getSupportFragmentManager(), "sort_dialog");
            return true;
        } else if (id == R.id.menu_share) {// share the note list
            // Sharing, delete-all and export all first check that the current folder holds at
            // least one note. If it does not, they show empty_list.
            if (NoteStore.store.countIn(currentFolder) > 0) {
                shareNotes(currentFolder);
            } else {
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.empty_list), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.menu_new_folder) {// New Folder
            // Registering a new listener on "folder_key" replaces any earlier one, so new-folder
            // and rename can share the key without firing each other's handler.
            getSupportFragmentManager().setFragmentResultListener("folder_key", this, (key, bundle) ->
                    onNewFolderResult(key, bundle));
            NewFolderDialog.newInstance(null).show(getSupportFragmentManager(),
                    "new_folder_dialog");
            return true;
        } else if (id == R.id.menu_move) {// move items to another folder
            FlexListFragment fragment = (FlexListFragment) getSupportFragmentManager().
                    findFragmentById(R.id.notes_list);
            int num = fragment.getSelectedCount();
            // A move needs at least one selected item. The rename below needs exactly one.
            if (num <= 0) {
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.nothing_selected), Snackbar.LENGTH_SHORT).show();
            } else {    // one or more items selected
                showMoveDialog(fragment);
            }
            return true;
        } else if (id == R.id.menu_rename_folder) { // rename folder
            FlexListFragment fragment = (FlexListFragment) getSupportFragmentManager().
                    findFragmentById(R.id.notes_list);
            int num = fragment.getSelectedCount();
            if (num != 1) {
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.select_one_folder), Snackbar.LENGTH_SHORT).show();
            } else {
                String[] selectedKeys = fragment.getSelectedKeys();
                // Only keys starting with a newline are treated as folders, and the name follows
                // it. Example: "\nTrips" gives "Trips". A single selected note leaves the menu
                // with no effect.
                if (selectedKeys[0].startsWith("\n")) {
                    final String oldName = selectedKeys[0].substring(1);
                    getSupportFragmentManager().setFragmentResultListener("folder_key", this, (key, bundle) ->
                            onRenameFolderResult(oldName, key, bundle));
                    NewFolderDialog.newInstance(oldName).
                            show(getSupportFragmentManager(), "rename_folder_dialog");
                }
            }
            return true;
        } else if (id == R.id.menu_delete_all) {// delete the whole note list
            if (NoteStore.store.countIn(currentFolder) > 0) {
                DeleteAllDialog.newInstance(currentFolder).
                        show(getSupportFragmentManager(), "deleteall");
            } else {
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.empty_list), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.menu_undo) {    // last deleted item
            FlexListFragment fragment = (FlexListFragment) getSupportFragmentManager().
                        findFragmentById(R.id.notes_list);
            // The fragment restores the last deleted item for type 2 and returns the text shown in
            // the snackbar.
            String text = fragment.restoreLastDeleted(2);
            Snackbar.make(findViewById(android.R.id.content),
                    text, Snackbar.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.menu_export) { // export notes
            if (NoteStore.store.countIn(currentFolder) > 0) {
                // Up to API 29, or when exportToDocument returns false, the code falls back to
                // exportFile through this app's FileProvider authority and path resource.
                if (android.os.Build.VERSION.SDK_INT <= 29 ||
                        !fileTransfer.exportToDocument(notesFileName)) {
                    int color = isDarkTheme ? Color.WHITE : Color.BLACK;
                    fileTransfer.exportFile(color, notesFileName, notesFileName,
                            "wellefen.pack.lang.pt_BR.FileProvider", R.xml.file_paths);
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.empty_list), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.menu_save) {
            fileTransfer.saveCopy(notesFileName, notesFileName);
            return true;
        } else if (id == R.id.menu_import) {
            // Import works only above API 29, matching the submenu that is cleared in
            // onCreateOptionsMenu. On older versions the item only returns true.
            if (android.os.Build.VERSION.SDK_INT > 29) {
                fileTransfer.openDocument("application/*", false);
            }
            return true;
        } else if (id == R.id.menu_open_file) {
            fileTransfer.showFileChooser(isDarkTheme ? Color.WHITE : Color.BLACK);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. On success, the request code is passed back to
        // FileTransfer so it can resume the operation that asked for permission.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fileTransfer.onPermissionGranted(requestCode);
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.permission_denied), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        documentLauncher.unregister();
        exportLauncher.unregister();
        safLauncher.unregister();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        boolean isLarge = getResources().
                getBoolean(R.bool.is_tablet);
        // The activity is recreated only when the is_tablet resource value changes, so it picks up
        // the layout for the new size class. The recreate is posted so it runs after this callback
        // returns.
        if (isTablet != isLarge) {
            new Handler().postDelayed(
                    ()->{ recreate(); }, 1L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentFolder", currentFolder);
    }

    private ArrayList<String> getSortedTitles(String folder, boolean sortAlpha,
                                     boolean reverseSort, Context context) {
        ArrayList<String> titles;
        if (NoteStore.store == null) {
            NoteStore.store = new NoteDatabase(context);
        }
        String[] data;
        // Each entry from listSorted is "lang|word|..." with a final field after the last '|'.
        // Both comparators read these fields by position: the word is index 1 and the count is
        // index 2.
        if (sortAlpha) {  // sort notes alphabetically
            data = NoteStore.store.listSorted((str1, str2) ->
                    compareTitlesAlpha(str1, str2), folder);
        } else {          // sort notes by count
            data = NoteStore.store.listSorted((str1, str2) ->
                    compareByCount(str1, str2), folder);
        }
        titles = new ArrayList<>(data.length);
        for (int i = 0; i < data.length; i++) {
            String str;
            if (!reverseSort) { // normal
                str = data[i];
            } else {
                // Reversing reads the sorted array from the end rather than sorting again.
                // Example: sorted [x, y, z] gives [z, y, x].
                str = data[data.length - 1 - i];
            }
            int pos = str.lastIndexOf('|');
            // Cutting at the last '|' drops the final field. Example: "en|house|3" becomes
            // "en|house", the same "lang|word" form used by updateNote and shareNotes.
            titles.add(i, str.substring(0, pos)); // drop the last field
        }
        return titles;
    }

    private static int compareTitlesAlpha(String s1, String s2) {
        String[] parts1 = s1.split("\\|");
        String[] parts2 = s2.split("\\|");
        // normalize before comparing
        String key1 = Normalizer.normalize(parts1[1], Normalizer.Form.NFD);
        String key2 = Normalizer.normalize(parts2[1], Normalizer.Form.NFD);
        // Words equal apart from case are ordered case-sensitively in reverse. Example: s1 "Casa",
        // s2 "casa" gives "casa".compareTo("Casa") > 0, so the lowercase form sorts first.
        if (key1.compareToIgnoreCase(key2) == 0) {  // compare case sensitive
            return key2.compareTo(key1);
        }
        return key1.compareToIgnoreCase(key2);
    }

    private static int compareByCount(String s1, String s2) {
        String[] parts1 = s1.split("\\|");
        // Entries with fewer than three fields sort after those that have a count. Counts sort in
        // descending order: for counts 5 and 2, 2 - 5 = -3 places the 5 first.
        if (parts1.length < 3) {
            return 1;
        }
        String[] parts2 = s2.split("\\|");
        if (parts2.length < 3) {
            return -1;
        }
        int count1 = Integer.parseInt(parts1[2]);
        int count2 = Integer.parseInt(parts2[2]);
        return count2 - count1;     // sort by note count
    }

    @Override
    public boolean negate(boolean value) {
        return !value;
    }

    private void saveSortPreferences(boolean alpha, boolean reverse) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sorting_notes", alpha);
        editor.putBoolean("sorting_reverse_notes", reverse);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // loadTitles, called while the fragment re-sorts, already sees the new flags.
        editor.apply();
        FlexListFragment fragment = (FlexListFragment) getSupportFragmentManager().
                findFragmentById(R.id.notes_list);
        if (fragment != null) {
            fragment.resort();
        }
        invalidateOptionsMenu();
    }

    private void shareNotes(String folder) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            StringBuilder builder = new StringBuilder();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The same sort preferences as the list are used, so the shared text follows the
            // on-screen order. Each entry is the word, its language's display name in brackets,
            // and then the note text and a blank line. The text is left out when the store returns
            // null.
            for (String key : getSortedTitles(folder,
                    prefs.getBoolean("sorting_notes", true),
                    prefs.getBoolean("sorting_reverse_notes", false), this)) {
                String[] items = key.split("\\|");
                builder.append(items[1]).append(" [").append(LocaleUtils.getLocale(items[0]).
                        getDisplayLanguage()).append("]\n");
                int pos = key.indexOf('|');
                String lang = key.substring(0, pos);
                String word = key.substring(pos + 1);
                String text = NoteStore.store.getNoteText(lang, word);
                if (text != null) {
                    builder.append(text).append("\n\n");
                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
        } catch (ActivityNotFoundException e) {
            Log.d("SelectNotes", "ActivityNotFoundException: " + e.getMessage());
        }
    }

    /**
     * This dialog asks for confirmation before clearing notes. It cannot be dismissed by touching
     * outside or pressing back, so the user must answer yes or no. The folder is kept in its
     * arguments.
     */
    public static class DeleteAllDialog extends AppCompatDialogFragment {
        public static DeleteAllDialog newInstance(String folder) {
            DeleteAllDialog dialog = new DeleteAllDialog();
            Bundle args = new Bundle();
            args.putString("folder", folder);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(getString(R.string.delete_all_confirm)).
                    setCancelable(false).
                    setPositiveButton(getString(R.string.yes),
                            (dialog, which) -> onDeleteAllConfirmed(dialog, which)).
                    setNegativeButton(getString(R.string.no),
                            (dialog, which) -> onDeleteAllCancelled(dialog, which));
            return builder.create();
        }

        private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
            // If the fragment is no longer attached, nothing is deleted and only a log entry is
            // written. Otherwise the store is cleared and the host activity closes with RESULT_OK.
            Activity activity = getActivity();
            if (activity != null) {
                if (NoteStore.store == null) {
                    NoteStore.store = new NoteDatabase(getActivity());
                }
                NoteStore.store.deleteAll();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();   // end self
            } else {
                Log.i("SelectNotes", "AskDeleteAll_DF.onClick: " +
                        "null getActivity()");
            }
        }

        private static void onDeleteAllCancelled(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
