package resources;

import wellefen.pack.lang.pt_BR.R;

/** The app's id resources, under the names the screens use. */
public final class Ids {
    public static final int notes_list = R.id.notes_list;
    public static final int toolbar = R.id.toolbar;
    public static final int fab = R.id.fab;
    public static final int menu_sort = R.id.menu_sort;
    public static final int menu_share = R.id.menu_share;
    public static final int menu_new_folder = R.id.menu_new_folder;
    public static final int menu_move = R.id.menu_move;
    public static final int menu_rename_folder = R.id.menu_rename_folder;
    public static final int menu_delete_all = R.id.menu_delete_all;
    public static final int menu_undo = R.id.menu_undo;
    public static final int menu_export = R.id.menu_export;
    public static final int menu_save = R.id.menu_save;
    public static final int menu_import = R.id.menu_import;
    public static final int menu_open_file = R.id.menu_open_file;
    public static final int row_icon = R.id.row_icon;
    public static final int row_title = R.id.row_title;
    public static final int row_detail = R.id.row_detail;
    public static final int row_delete = R.id.row_delete;
    public static final int item_icon = R.id.item_icon;
    public static final int item_text = R.id.item_text;
    public static final int folder_name = R.id.folder_name;
}
