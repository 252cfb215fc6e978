/*
 * Answers an ACTION_GET_CONTENT request with one fixed backup file. When the file exists, its file
 * URI goes back with RESULT_OK and the activity finishes at once. Otherwise it shows a message and
 * an up button that returns RESULT_CANCELED. Any other action is only logged and leaves an empty
 * screen.
 */
package wellefen.pack.lang.pt_BR;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;

public class LocalRestore extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            // The path is external storage, then dictionaryDir, then backup/backup.z; no other
            // location is checked.
            File file = new File(
                    Environment.getExternalStorageDirectory(),
                    DictionaryBase.dictionaryDir + File.separator + "backup" + File.separator + "backup.z"
            );
            if (file.exists()) {
                Intent result = new Intent();
                // Uri.fromFile gives a file-scheme URI that points at the path directly.
                result.setData(Uri.fromFile(file));
                setResult(RESULT_OK, result);
                finish();
            } else {
                TextView v = new TextView(this);
                v.setPadding(8, 8, 8, 8);
                v.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                v.setText(getString(R.string.msg_missing_backup));
                setContentView(v);
                androidx.appcompat.app.ActionBar ab = getSupportActionBar();
                if (ab != null)
                    ab.setDisplayHomeAsUpEnabled(true);
            }
        } else
            Log.d("LocalRestore", "unexpected intent: " + action);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up cancels, so the caller sees that no file was picked.
                setResult(RESULT_CANCELED);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

} // class LocalRestore
