package wellefen.pack.lang.pt_BR;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import dictionary.Dictionary;
import dictionary.backend.ShowListFragment;

import helpers.ActionBarHelper;

public final class ShowList extends AppCompatActivity {
  @Override
  public void onActivityResult(int i, int i2, Intent intent) {
    // Only request code 6 is handled here, and only a RESULT_OK (-1) result; any other result for
    // code 6 is ignored.
    if (i != 6) {
      super.onActivityResult(i, i2, intent);
    } else if (i2 == -1) {
      String stringExtra = intent.getStringExtra("note");
      String stringExtra2 = intent.getStringExtra("lang");
      String stringExtra3 = intent.getStringExtra("word");
      if (stringExtra != null && !stringExtra.isEmpty()) {
        // The timestamp is in whole seconds, e.g. 1700000000123 ms is stored as 1700000000.
        NoteStore.store.saveNote(stringExtra2, stringExtra3, stringExtra, "", "", System.currentTimeMillis() / 1000);
        ShowListFragment showListFragment = (ShowListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        if (showListFragment != null) {
          // The definition key joins language and word with "|", e.g. "pt|casa".
          showListFragment.showDefinition(stringExtra2 + "|" + stringExtra3, true);
        }
      } else {
        // An empty note means the note was deleted
        NoteStore.store.deleteNote(stringExtra2, stringExtra3);
        // Rebuilds the activity so the list no longer reflects the removed note.
        recreate();
      }
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    String string = PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "standard");
    // Any other value, including the default "standard", leaves the orientation unrequested.
    if (string.equals("portrait")) {
      setRequestedOrientation(1);
    } else if (string.equals("landscape")) {
      setRequestedOrientation(0);
    }
    super.onCreate(bundle);
    setContentView(R.layout.show_list);
    // Hidden (INVISIBLE, so it keeps its space) only when the mode is 0 and the layout has this
    // view.
    if (!(Dictionary.loadState != 0 || findViewById(R.id.extra_view) == null)) {
      findViewById(R.id.extra_view).setVisibility(4);
    }
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      String stringExtra = getIntent().getStringExtra("title");
      // Without a "title" extra, the activity keeps its default title.
      if (stringExtra != null) {
        setTitle(stringExtra);
      }
      actionBar.setDisplayHomeAsUpEnabled(!ActionBarHelper.hideHomeButton(this));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(menuItem);
    }
    finish();
    return true;
  }
}
