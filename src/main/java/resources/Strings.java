package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's string resources, under the names the screens use. */
public final class Strings {
    public static final int no_notes = R.string.no_notes;
    public static final int move_to_folder = R.string.move_to_folder;
    public static final int folder_error = R.string.folder_error;
    public static final int select_one_folder = R.string.select_one_folder;
    public static final int empty_list = R.string.empty_list;
    public static final int nothing_selected = R.string.nothing_selected;
    public static final int share_subject = R.string.share_subject;
    public static final int share_with = R.string.share_with;
    public static final int permission_denied = R.string.permission_denied;
    public static final int delete_all_confirm = R.string.delete_all_confirm;
    public static final int yes = R.string.yes;
    public static final int no = R.string.no;
    public static final int note_deleted = R.string.note_deleted;
    public static final int note_restored = R.string.note_restored;
    public static final int nothing_to_undo = R.string.nothing_to_undo;
    public static final int folder_not_moved = R.string.folder_not_moved;
    public static final int move_failed = R.string.move_failed;
    public static final int export_done = R.string.export_done;
    public static final int export_failed = R.string.export_failed;
    public static final int import_done = R.string.import_done;
    public static final int import_failed = R.string.import_failed;
    public static final int saved_copy = R.string.saved_copy;
    public static final int no_files = R.string.no_files;
    public static final int choose_file = R.string.choose_file;
    public static final int new_folder = R.string.new_folder;
    public static final int rename_folder = R.string.rename_folder;
    public static final int sort_notes = R.string.sort_notes;
}
