package unnamed;

/**
 * Item with count
 */
public final class CountedItem extends BaseItem {
	/**
	 * Stored next to the inherited label. No range is enforced here.
	 */
	public int count;
}
