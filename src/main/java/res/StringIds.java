package res;

import wellefen.pack.lang.pt_BR.R;

/** The app's string resources, under the names the screens use. */
public final class StringIds {
    public static final int invalidInput = R.string.invalid_input;
    public static final int shareSubject = R.string.share_subject;
    public static final int chooserTitle = R.string.share_with;
    public static final int newWordTitle = R.string.new_note_title;
    public static final int deleteQuestion = R.string.delete_note_question;
    public static final int yes = R.string.yes;
    public static final int no = R.string.no;
    public static final int saveChangesQuestion = R.string.save_changes_question;
}
