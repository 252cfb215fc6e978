/*
 * Robolectric tests for the notes list screen SelectNotes and the note editor EditNote, driven by
 * taps, menu items and dialog buttons. Before each test a new NoteDatabase is put into
 * NoteStore.store and emptied, and the test keeps the same object, so the screens and the
 * assertions share one database. start stores the activity controller in a field that the list,
 * tap, long-press and menu helpers read, so it must run before them. An editor is built from the
 * intent SelectNotes asked with, and answerEditor passes the editor's result code and intent back
 * to SelectNotes, completing the start-for-result round trip by hand.
 */
package wellefen.pack.lang.pt_BR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import database.NoteDatabase;
import dictionary.backend.FlexListFragment;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Same object as NoteStore.store, set fresh in emptyStore before each test.
     */
    private NoteDatabase store;
    /**
     * Set by start; shown, tap, longPress, menu and answerEditor all use it, so start must run
     * first.
     */
    private ActivityController<SelectNotes> notes;

    @Before
    public void emptyStore() {
        store = NoteStore.store = new NoteDatabase(RuntimeEnvironment.getApplication());
        store.deleteAll();
    }

    private SelectNotes start(Intent intent) {
        notes = Robolectric.buildActivity(SelectNotes.class, intent).setup();
        return notes.get();
    }

    private static void idle() {
        // idleFor also runs tasks due within the next 10 ms, which a plain idle would leave
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static FlexListFragment list(SelectNotes activity) {
        return (FlexListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.notes_list);
    }

    /** The keys listed, folders as "\nname". */
    private List<String> shown() {
        // Notes are listed as "lang|word" keys and folders as a newline followed by the name, in
        // the order the list shows them.
        ListAdapter adapter = list(notes.get()).getListAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add((String) adapter.getItem(i));
        }
        return keys;
    }

    private void tap(int position) {
        // The click has no row view and uses 0 as the row id; only the position matters here.
        list(notes.get()).getListView().performItemClick(null, position, 0);
    }

    private void longPress(int position) {
        ListView view = list(notes.get()).getListView();
        // The long-click listener is called directly; it selects the row that the following menu
        // action, such as rename or move, works on.
        view.getOnItemLongClickListener().onItemLongClick(view, null, position, 0);
    }

    private void menu(int id) {
        shadowOf(notes.get()).clickMenuItem(id);
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        // Clicks a button of the latest dialog, then lets the result of that click run.
        dialog().getButton(button).performClick();
        idle();
    }

    private static void pick(int item) {
        // Picks an entry in the latest dialog's list, such as a sort order or a target folder.
        dialog().getListView().performItemClick(null, item, 0);
        idle();
    }

    /** The editor started by the notes screen, with the request code it was asked under. */
    private ActivityController<EditNote> editor(int requestCode, IntentForResult asked) {
        // The request code tells the two editor uses apart: 8 when the add button makes a new
        // note, 6 when a listed note is opened.
        assertEquals(requestCode, asked.requestCode);
        // The editor is built from the very intent the list asked with, so it gets the same
        // extras.
        return Robolectric.buildActivity(EditNote.class, asked.intent).setup();
    }

    private void answerEditor(IntentForResult asked, EditNote edit) {
        // The editor's own result code and intent are delivered to the list, which then updates
        // the store and its rows.
        shadowOf(notes.get()).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
    }

    // --- editing notes

    @Test
    public void newNoteForNewWordIsSavedAndListedAfterBadInputIsRefused() {
        SelectNotes activity = start(new Intent());
        activity.findViewById(R.id.fab).performClick();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        EditNote edit = editor(8, asked).get();
        EditText word = edit.findViewById(R.id.word_edit);
        EditText note = edit.findViewById(R.id.note_edit);
        // An empty word is refused first, and "casa1" is refused too, since it holds a digit.
        edit.findViewById(R.id.save_button).performClick();
        assertNotNull(word.getError());
        word.setText("casa1");
        edit.findViewById(R.id.save_button).performClick();
        assertNotNull(word.getError());
        // The word is trimmed, so " guarda-chuva " is accepted and stored as "guarda-chuva"; the
        // empty note is refused next.
        word.setText(" guarda-chuva ");
        edit.findViewById(R.id.save_button).performClick();
        assertNotNull(note.getError());
        // While any field shows an error, the editor stays open.
        assertFalse(edit.isFinishing());

        note.setText("levar quando chove");
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        answerEditor(asked, edit);
        assertEquals("levar quando chove", store.getNoteText("pt", "guarda-chuva"));
        assertEquals(Arrays.asList("pt|guarda-chuva"), shown());
    }

    @Test
    public void existingNoteIsSharedEditedAfterAskingOnBackAndDeleted() {
        // The last argument is the note's time, which the time sorts use; "casa" sorts first, so
        // it is row 0.
        store.saveNote("pt", "casa", "velha", "", "", 100);
        store.saveNote("pt", "mesa", "de jantar", "", "", 100);
        start(new Intent());
        tap(0);
        IntentForResult asked = shadowOf(notes.get()).getNextStartedActivityForResult();
        EditNote edit = editor(6, asked).get();
        assertEquals("velha", ((EditText) edit.findViewById(R.id.note_edit)).getText().toString());

        shadowOf(edit).clickMenuItem(R.id.menu_share);
        // Share starts a chooser whose inner send intent carries the note text alone.
        Intent shared = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("velha", shared.getStringExtra(Intent.EXTRA_TEXT));

        ((EditText) edit.findViewById(R.id.note_edit)).setText("nova");
        // With unsaved changes, back asks first instead of leaving, so the editor is still open
        // until a button is pressed.
        edit.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(edit.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);    // save the changes
        assertTrue(edit.isFinishing());
        answerEditor(asked, edit);
        assertEquals("nova", store.getNoteText("pt", "casa"));

        // The same request opens the editor again; delete asks for confirmation, and its result
        // has no "note" extra, which the list takes as removal.
        edit = editor(6, asked).get();
        shadowOf(edit).clickMenuItem(R.id.menu_delete);
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(edit).getResultIntent().getStringExtra("note"));
        answerEditor(asked, edit);
        assertFalse(store.exists("pt", "casa"));
        assertEquals(Arrays.asList("pt|mesa"), shown());
    }

    @Test
    public void backWithoutChangesLeavesAndDiscardingKeepsTheNote() {
        store.saveNote("pt", "casa", "velha", "", "", 100);
        // The request is made by hand with the lang, word and note extras and code 6, so no list
        // screen is needed.
        IntentForResult asked = new IntentForResult(new Intent().putExtra("lang", "pt").putExtra("word", "casa")
                .putExtra("note", "velha"), 6, null);
        EditNote edit = editor(6, asked).get();
        // With nothing changed, back leaves at once, without a dialog.
        edit.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(edit.isFinishing());

        edit = editor(6, asked).get();
        ((EditText) edit.findViewById(R.id.note_edit)).setText("nova");
        edit.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Discarding ends the editor with RESULT_CANCELED, so the list has nothing to save.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    // --- the list

    @Test
    public void foldersAreCreatedRenamedEnteredAndLeftAndNotesMovedIntoThem() {
        store.saveNote("pt", "casa", "c", "", "", 100);
        store.saveNote("pt", "mesa", "m", "", "", 100);
        start(new Intent());
        menu(R.id.menu_new_folder);
        ((EditText) dialog().findViewById(R.id.folder_name)).setText("Trabalho");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Folders are listed ahead of the notes, and "\nTrabalho" marks the new folder.
        assertEquals(Arrays.asList("\nTrabalho", "pt|casa", "pt|mesa"), shown());

        menu(R.id.menu_new_folder);
        ((EditText) dialog().findViewById(R.id.folder_name)).setText("Trabalho");   // taken
        answer(DialogInterface.BUTTON_POSITIVE);
        // A taken name is refused, so the list still holds one folder and two notes.
        assertEquals(3, shown().size());

        longPress(0);
        // Rename works on the long-pressed folder, and its dialog is filled with the current name.
        menu(R.id.menu_rename_folder);
        EditText name = dialog().findViewById(R.id.folder_name);
        assertEquals("Trabalho", name.getText().toString());
        name.setText("Casa");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("\nCasa", "pt|casa", "pt|mesa"), shown());

        // Row 1 is "casa"; the move dialog's entry 0 is taken as the folder "Casa", after which
        // only "mesa" stays at the top level.
        longPress(1);
        menu(R.id.menu_move);
        pick(0);
        assertEquals(Arrays.asList("\nCasa", "pt|mesa"), shown());

        tap(0);     // enter the folder
        assertEquals(Arrays.asList("pt|casa"), shown());
        // Inside a folder, back returns to the top level rather than closing the screen.
        notes.get().getOnBackPressedDispatcher().onBackPressed();
        assertFalse(notes.get().isFinishing());
        assertEquals(Arrays.asList("\nCasa", "pt|mesa"), shown());
    }

    @Test
    public void theScreenFollowsTheChosenTheme() {
        // The theme is read when the screen starts, so it is committed before start; theme "1"
        // resolves colorPrimary to the value asserted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme", "1").commit();
        TypedValue primary = new TypedValue();
        start(new Intent()).getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xff1565c0, primary.data);
    }

    @Test
    public void listSortsAlphabeticallyAndByTimeEitherWay() {
        // The times 100, 200 and 300 differ from the alphabetical order, so each sort gives a
        // different list.
        store.saveNote("pt", "casa", "c", "", "", 100);
        store.saveNote("pt", "árvore", "a", "", "", 200);
        store.saveNote("pt", "bolo", "b", "", "", 300);
        start(new Intent());
        // "árvore" sorts before "bolo", so the order is accent-aware; a plain String comparison
        // would put 'á' (U+00E1) after 'c' and "árvore" last.
        assertEquals(Arrays.asList("pt|árvore", "pt|bolo", "pt|casa"), shown());
        menu(R.id.menu_sort);
        pick(1);    // Z to A
        assertEquals(Arrays.asList("pt|casa", "pt|bolo", "pt|árvore"), shown());
        menu(R.id.menu_sort);
        pick(2);    // newest first
        assertEquals(Arrays.asList("pt|bolo", "pt|árvore", "pt|casa"), shown());
        menu(R.id.menu_sort);
        pick(3);    // oldest first
        assertEquals(Arrays.asList("pt|casa", "pt|árvore", "pt|bolo"), shown());
    }

    @Test
    public void deletedNoteComesBackWithUndoAndIsGoneWhenTheListCloses() {
        store.saveNote("pt", "casa", "c", "", "", 100);
        store.saveNote("pt", "mesa", "m", "", "", 100);
        start(new Intent());
        FlexListFragment list = list(notes.get());
        ListView view = list.getListView();
        // The delete button of row 0 is reached through a view the adapter makes, and the row
        // leaves the list at once.
        list.getListAdapter().getView(0, null, view).findViewById(R.id.row_delete).performClick();
        assertEquals(Arrays.asList("pt|mesa"), shown());
        // Undo puts "casa" back in its place.
        menu(R.id.menu_undo);
        assertEquals(Arrays.asList("pt|casa", "pt|mesa"), shown());

        list.getListAdapter().getView(0, null, view).findViewById(R.id.row_delete).performClick();
        // After a second delete, pausing and stopping the screen leaves "casa" gone from the store
        // and "mesa" kept.
        notes.pause().stop();
        assertFalse(store.exists("pt", "casa"));
        assertTrue(store.exists("pt", "mesa"));
    }

    @Test
    public void deleteAllAsksFirst() {
        store.saveNote("pt", "casa", "c", "", "", 100);
        start(new Intent());
        menu(R.id.menu_delete_all);
        // The negative button leaves the notes in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(store.exists("pt", "casa"));
        menu(R.id.menu_delete_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, no notes are left in " Home", and the screen closes with RESULT_OK.
        assertEquals(0, store.countIn(" Home"));
        assertTrue(notes.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notes.get()).getResultCode());
    }

    // --- files

    @Test
    public void notesAreExportedToAFileAndImportedBack() throws Exception {
        store.saveNote("pt", "casa", "c", "", "", 100);
        store.saveNote("pt", "mesa", "m", "", "", 200);
        start(new Intent());
        // A temporary file later takes the edited export back in.
        File file = File.createTempFile("dict_pt", ".notes");
        menu(R.id.menu_export);
        IntentForResult create = shadowOf(notes.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        Uri document = Uri.parse("content://documents/dict_pt.notes");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Output written to the document URI lands in the byte buffer, so the export can be read
        // back as JSON.
        shadowOf(notes.get().getContentResolver()).registerOutputStream(document, written);
        shadowOf(notes.get()).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(document));
        JSONObject json = new JSONObject(written.toString("UTF-8"));
        // The export is a JSON object whose "notes" array has one row per note, two here.
        assertEquals(2, json.getJSONArray("notes").length());

        long now = System.currentTimeMillis() / 1000L;
        // Rows hold lang, word, time in seconds as a string, note and two empty fields; "vela"
        // gets a time 100000 seconds in the future.
        json.getJSONArray("notes").put(new JSONArray(Arrays.asList("pt", "vela", String.valueOf(now + 100000), "v", "", "")));
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        // Between export and import "mesa" is deleted and "casa" changed to "mudada" with time
        // 300, so the import must bring "mesa" back and keep the newer "casa".
        store.deleteNote("pt", "mesa");
        store.saveNote("pt", "casa", "mudada", "", "", 300);

        menu(R.id.menu_import);
        IntentForResult open = shadowOf(notes.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(notes.get()).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals("m", store.getNoteText("pt", "mesa"));
        assertEquals("mudada", store.getNoteText("pt", "casa"));
        // Entries come back as "lang|word|time" strings, and reversed string order puts
        // "pt|vela|…" first here.
        String[] newest = store.listSorted((a, b) -> b.compareTo(a), " Home");
        assertTrue(newest[0], newest[0].startsWith("pt|vela|"));
        // substring(8) skips the eight characters of "pt|vela|", and the imported future time must
        // have been brought down to no later than now.
        assertTrue(Long.parseLong(newest[0].substring(8)) <= System.currentTimeMillis() / 1000L);
        assertEquals(Arrays.asList("pt|casa", "pt|mesa", "pt|vela"), shown());
    }

    @Test
    public void notesFileOpenedByViewIsImported() throws Exception {
        File file = File.createTempFile("dict_pt", ".notes");
        // A version 1 file with a single note, "sol" at time 100.
        Files.write(file.toPath(), "{\"version\":1,\"notes\":[[\"pt\",\"sol\",\"100\",\"quente\",\"\",\"\"]]}"
                .getBytes(StandardCharsets.UTF_8));
        // With the store set to null, the screen must open a store itself, which is then read
        // through NoteStore.store.
        NoteStore.store = null;
        // A VIEW intent with a file URI makes the screen import that file when it starts.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        idle();
        assertEquals("quente", NoteStore.store.getNoteText("pt", "sol"));
        assertEquals(Arrays.asList("pt|sol"), shown());
    }
}
