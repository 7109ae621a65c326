package unnamed;

/**
 * Told which tag of a TagView was clicked, by its index in the order the tags were added.
 */
public interface TagClickListener {
    void onTagClick(int index);
}
