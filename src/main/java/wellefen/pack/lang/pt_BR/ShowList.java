/*
 * Hosts the list layout with its ShowListFragment and handles results for request code 6 that
 * carry note, lang and word extras. A non-empty note is saved to NoteStore.store and the fragment
 * is asked to show that entry; an empty note deletes the entry's note and rebuilds the activity.
 * onCreate applies the orientation preference, then sets up the toolbar and its home button.
 */
package wellefen.pack.lang.pt_BR;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import dictionary.Dictionary;
import dictionary.backend.ShowListFragment;

import helpers.ActionBarHelper;

public final class ShowList extends AppCompatActivity {
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 6 is handled here, and only a RESULT_OK result; any other result for
    // code 6 is ignored.
    if (requestCode != 6) {
      super.onActivityResult(requestCode, resultCode, data);
    } else if (resultCode == RESULT_OK) {
      String note = data.getStringExtra("note");
      String lang = data.getStringExtra("lang");
      String word = data.getStringExtra("word");
      if (note != null && !note.isEmpty()) {
        // The timestamp is in whole seconds, since milliseconds are divided by 1000; the two empty
        // strings are passed through as given.
        NoteStore.store.saveNote(lang, word, note, "", "", System.currentTimeMillis() / 1000);
        ShowListFragment showListFragment = (ShowListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        if (showListFragment != null) {
          // The entry key joins language and word with a pipe, so lang "pt" and word "casa" give
          // "pt|casa".
          showListFragment.showDefinition(lang + "|" + word, true);
        }
      } else {
        // An empty note means the note was deleted
        NoteStore.store.deleteNote(lang, word);
        // recreate() rebuilds the activity and its fragments, so the screen is redrawn after the
        // note is removed.
        recreate();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Orientation is requested before super.onCreate; "standard" or any other value leaves the
    // system default in place.
    String orientation = PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "standard");
    if (orientation.equals("portrait")) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (orientation.equals("landscape")) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_list);
    // The extra view is hidden only while Dictionary.loadState is 0 and the layout actually
    // contains that view.
    if (!(Dictionary.loadState != 0 || findViewById(R.id.extra_view) == null)) {
      findViewById(R.id.extra_view).setVisibility(View.INVISIBLE);
    }
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      String title = getIntent().getStringExtra("title");
      if (title != null) {
        setTitle(title);
      }
      // The up arrow is shown unless ActionBarHelper says to hide it.
      actionBar.setDisplayHomeAsUpEnabled(!ActionBarHelper.hideHomeButton(this));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(menuItem);
    }
    // The home button closes this screen rather than navigating to a parent activity.
    finish();
    return true;
  }
}
