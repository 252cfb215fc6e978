package common;

/**
 * One row of an ItemAdapter: a text with an icon resource (0 for none), an optional detail line
 * and the object the row stands for.
 */
public class ListItem {
    public final Object tag;
    public final String text;
    public final int icon;
    public final String detail;

    public ListItem(Object tag, String text, int icon, String detail) {
        this.tag = tag;
        this.text = text;
        this.icon = icon;
        this.detail = detail;
    }
}
