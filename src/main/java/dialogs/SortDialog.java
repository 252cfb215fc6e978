package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import wellefen.pack.lang.pt_BR.R;

/**
 * Picks the order of a list: alphabetical or by time, each either way. The choice comes back as
 * the fragment result "sort_key", under "alpha_sort" and "reverse_sort".
 */
public class SortDialog extends AppCompatDialogFragment {

    public static SortDialog newInstance(boolean alpha, boolean reverse) {
        SortDialog dialog = new SortDialog();
        Bundle args = new Bundle();
        args.putBoolean("alpha_sort", alpha);
        args.putBoolean("reverse_sort", reverse);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // the choices are A-Z, Z-A, newest first, oldest first
        int checked = (args.getBoolean("alpha_sort") ? 0 : 2) + (args.getBoolean("reverse_sort") ? 1 : 0);
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.sort_notes)
                .setSingleChoiceItems(R.array.sort_choices, checked, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putBoolean("alpha_sort", which < 2);
                    result.putBoolean("reverse_sort", which % 2 == 1);
                    getParentFragmentManager().setFragmentResult("sort_key", result);
                    dialog.dismiss();
                })
                .create();
    }
}
