package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import wellefen.pack.lang.pt_BR.R;

/**
 * Asks for a folder's name: a new folder, or a new name for the folder given. The name comes back
 * as the fragment result "folder_key", under "folder".
 */
public class NewFolderDialog extends AppCompatDialogFragment {

    /** A null name asks for a new folder. */
    public static NewFolderDialog newInstance(String name) {
        NewFolderDialog dialog = new NewFolderDialog();
        Bundle args = new Bundle();
        args.putString("folder", name);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = requireArguments().getString("folder");
        EditText edit = new EditText(requireContext());
        edit.setId(R.id.folder_name);
        edit.setSingleLine();
        edit.setText(name);
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(name == null ? R.string.new_folder : R.string.rename_folder)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putString("folder", edit.getText().toString().trim());
                    getParentFragmentManager().setFragmentResult("folder_key", result);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
