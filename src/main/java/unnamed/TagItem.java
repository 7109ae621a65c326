package unnamed;

/**
 * One tag of a TagView: the text shown and the colour of its background.
 */
public class TagItem {
    public String text;
    public int color;

    public TagItem(String text, int color) {
        this.text = text;
        this.color = color;
    }
}
