/*
 * Edits the note for a word in a language, or creates a new note when the intent has no "word"
 * extra; in that case the user also types the word. Saving a changed note returns RESULT_OK with
 * lang, word and note. Confirming delete returns RESULT_OK with only lang and word. Discarding
 * returns RESULT_CANCELED. Back and Up both go through confirmExit, which compares the edit box
 * with originalNote and asks through CheckExitDialog before leaving with unsaved changes. That
 * dialog's Yes presses the save button, so an exit-time save passes the same checks as
 * onSaveClicked. Both dialog fragments reach the activity only through getActivity().
 */
package wellefen.pack.lang.pt_BR;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;


import java.util.regex.Pattern;

import helpers.ActionBarHelper;

public final class EditNote extends AppCompatActivity {
	/**
	 * Used with matches(), so the whole trimmed word must fit. It must start with a letter or
	 * hyphen, followed by letters, apostrophes, slashes, periods, hyphens or whitespace. For
	 * example "d'água" passes, while "2x" fails on its first character.
	 */
	private static final Pattern wordPattern = Pattern.compile("[\\p{L}\\-][\\p{L}'/.\\-\\s]*");
	/**
	 * Set in onCreate from a missing "word" extra. It chooses the layout, the save checks and
	 * whether the menu is inflated.
	 */
	private boolean isNewWord = false;
	private String word;
	private String lang;
	/**
	 * Never null after onCreate, because a missing extra becomes "", so the equals checks in
	 * confirmExit and onSaveClicked are always valid.
	 */
	private String originalNote;

	///////////////////////////////////////////////////////////////////////////////
	//
	// showDeleteDialog
	//
	///////////////////////////////////////////////////////////////////////////////
	private void showDeleteDialog()
	{
		// lang and word travel as fragment arguments, so the dialog can still build the result
		// after it is recreated.
		Bundle args = new Bundle();
		args.putString("lang", lang);
		args.putString("word", word);
		AskDeleteDialog askUser = new AskDeleteDialog();
		askUser.setArguments(args);
		askUser.show(getSupportFragmentManager(), "askdelete");
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// confirmExit(), should be called when user wants to leave activity (hardware back)
	//
	///////////////////////////////////////////////////////////////////////////////
	private void confirmExit()
	{
		final EditText edit = (EditText)findViewById(R.id.note_edit);
		// Any difference counts, whitespace included. A new note left empty matches the empty
		// originalNote and closes without asking.
		if(!textOf(edit).equals(originalNote)) {	// there are changes in the edit box
			CheckExitDialog dialog = new CheckExitDialog();
			dialog.show(getSupportFragmentManager(), "checkexit");
		}
		else	// no changes, close activity
			finish();
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// textOf
	//
	///////////////////////////////////////////////////////////////////////////////
	private String textOf(final EditText edit)
	{
		// Shared helper so that compare, save and share all read the edit box the same way.
		return edit.getText().toString();
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	//                onSaveClicked
	//
	///////////////////////////////////////////////////////////////////////////////
	private void onSaveClicked(final View view)
	{
		// For a new note, the trimmed word must be non-empty and match wordPattern. On failure the
		// error shows on the field and nothing is returned. word is replaced only after the check
		// passes.
		if(isNewWord) {
            final EditText editWord = (EditText) findViewById(R.id.word_edit);
            final String wordStr = editWord.getText().toString().trim();
            if(wordStr.isEmpty() || !wordPattern.matcher(wordStr).matches()) {
                editWord.setError(getString(R.string.invalid_input));
                return;
            }
            word = wordStr;
        }

		final EditText edit = (EditText)findViewById(R.id.note_edit);
		final String note = textOf(edit);
        // A new note needs text, but an existing note may be saved empty.
        if(isNewWord && note.isEmpty()) {
            edit.setError(getString(R.string.invalid_input));
            return;
        }

        // An unchanged note finishes without setting a result, so the caller gets the default
        // RESULT_CANCELED.
        if(!note.equals(originalNote)) {    // any changes?
            final Intent intent = new Intent();
            intent.putExtra("lang", lang);
            intent.putExtra("word", word);
            intent.putExtra("note", note);
            setResult(Activity.RESULT_OK, intent);
        }
		finish();
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// shareNote, launch share chooser
	//
	///////////////////////////////////////////////////////////////////////////////
	private void shareNote()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The chooser shares the current edit box text, including unsaved edits, not originalNote.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		sendIntent.putExtra(Intent.EXTRA_TEXT, textOf((EditText)findViewById(R.id.note_edit)));
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
	}

	///////////////////////////////////////////////////////////////////////////////
	//																			 //
	//				 Overrides 													 //
	//																			 //
	///////////////////////////////////////////////////////////////////////////////

	@Override public void onBackPressed() {
		// Back never finishes directly, so unsaved edits always get the confirm dialog.
		confirmExit();
	}

	@Override public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		word = getIntent().getStringExtra("word");
		// A missing "word" extra means a new note: it uses the layout with a word field and a
		// title of its own.
		isNewWord = (null == word);
		if(isNewWord) {
            setContentView(R.layout.edit_new_note);
            setTitle(R.string.new_note_title);
        }
		else
			setContentView(R.layout.edit_note);
		
		// Find the toolbar view inside the activity layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(null != actionBar) {
            // The Up arrow is hidden when ActionBarHelper says so.
            actionBar.setDisplayHomeAsUpEnabled(!ActionBarHelper.hideHomeButton(this));
        }
		// redirect back pressed
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
                Log.d("EditNote", "handleOnBackPressed");
                onBackPressed();
            }
		});

		lang = getIntent().getStringExtra("lang");
		// A missing note extra becomes "", which the change checks depend on.
		originalNote = getIntent().getStringExtra("note");
		if(null == originalNote)
			originalNote = "";
		if(!originalNote.isEmpty()) {
			EditText edit = (EditText) findViewById(R.id.note_edit);
			// Clearing and then appending leaves the cursor after the text instead of at the
			// start.
			edit.setText("");
			edit.append(originalNote);	// places cursor after the text
		}

		// The save button is also clicked by CheckExitDialog, so both paths share one save
		// routine.
		findViewById(R.id.save_button).setOnClickListener(
				(view)->onSaveClicked(view));
	}

	@Override public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		if(!isNewWord) {
            // Share and delete appear only for an existing note. Share is always visible, and
            // delete shows in the bar if there is room.
            getMenuInflater().inflate(R.menu.edit_note_menu, menu);
            menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
		// Returning true shows the menu, even when it is empty for a new note.
		return true;
	}

	// Handle actions in the Toolbar
	@Override public boolean onOptionsItemSelected(final MenuItem item)
	{
        final int id = item.getItemId();
        // Up follows the same unsaved-changes check as back.
        if (id == android.R.id.home) {
			confirmExit();
			return true;
		}
		else if (id == R.id.menu_share) {
			shareNote();
			return true;
		}
        else if (id == R.id.menu_delete) {
            showDeleteDialog();
			return true;
		}

		// User action not recognized, pass it on
		return super.onOptionsItemSelected(item);
	}

	///////////////////////////////////////////////////////////////////////////////
	///
	///				AskDeleteDialog
	///
	///////////////////////////////////////////////////////////////////////////////
	public static class AskDeleteDialog extends AppCompatDialogFragment {
		/**
		 * Returns RESULT_OK with lang and word but no "note" extra, then finishes. If the fragment
		 * is no longer attached, it only logs.
		 */
		private void onConfirmDelete(final DialogInterface dialog, final int which) {
			final Activity activity = getActivity();
			if(null != activity) {
				final Bundle args = getArguments();
				final String lang = args.getString("lang");
				final String word = args.getString("word");
				final Intent intent = new Intent();
				intent.putExtra("lang", lang);
				intent.putExtra("word", word);
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
			else
				Log.i("EditNote","AskDelete_DF.onClick: null getActivity()");
		}
		///////////////////////////////////////////////////////////////////////////////
		//
		// onCancelDelete
		//
		///////////////////////////////////////////////////////////////////////////////
		private static void onCancelDelete(final DialogInterface dialog, final int which)
		{
			// Closes the dialog and leaves the editor open with its text unchanged.
			dialog.cancel();
		}
		///////////////////////////////////////////////////////////////////////////////
		//																			 //
		//				Overrides													 //
		//																			 //
		///////////////////////////////////////////////////////////////////////////////

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// With setCancelable(false), only the Yes and No buttons close the dialog.
			builder.setMessage(getString(R.string.delete_note_question))
				.setCancelable(false)	// not cancelable by Touch Outside
				.setPositiveButton(getString(R.string.yes), (dialog, which)->onConfirmDelete(dialog, which))
				.setNegativeButton(getString(R.string.no), (dialog, which)->onCancelDelete(dialog, which));
			return builder.create();
		}
	}
	///////////////////////////////////////////////////////////////////////////////
	///
	///				CheckExitDialog
	///
	///////////////////////////////////////////////////////////////////////////////
	public static class CheckExitDialog extends AppCompatDialogFragment {
		///////////////////////////////////////////////////////////////////////////////
		//
		// onConfirmSave
		//
		///////////////////////////////////////////////////////////////////////////////
		private void onConfirmSave(final DialogInterface dialog, final int which)
		{
			final Activity activity = getActivity();
			// Pressing the real save button runs every save check. If a check fails, the error
			// shows and the activity stays open.
			if(null != activity)
				activity.findViewById(R.id.save_button).performClick();
			else
				Log.i("EditNote", "CheckExit_DF.onClick: null getActivity()");
		}
		///////////////////////////////////////////////////////////////////////////////
		//
		// onDiscard
		//
		///////////////////////////////////////////////////////////////////////////////
		private void onDiscard(final DialogInterface dialog, final int which)
		{
			final Activity activity = getActivity();
			if(null != activity) {
                // Leaves with RESULT_CANCELED and drops the edits.
                activity.setResult(RESULT_CANCELED);
                activity.finish();
            }
			else
				Log.i("EditNote","CheckExit_DF.onClick: null getActivity()");
		}
		///////////////////////////////////////////////////////////////////////////////
		//																			 //
		//				Overrides													 //
		//																			 //
		///////////////////////////////////////////////////////////////////////////////

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Like the delete dialog, it can only be closed with its buttons, so leaving always
			// ends in either a save attempt or a discard.
			builder.setMessage(getString(R.string.save_changes_question))
				.setCancelable(false)	// not cancelable by Touch Outside
				.setPositiveButton(getString(R.string.yes), (dialog, which)->onConfirmSave(dialog, which))
				.setNegativeButton(getString(R.string.no), (dialog, which)->onDiscard(dialog, which));
			return builder.create();
		}
	}	// CheckExitDialog
}
