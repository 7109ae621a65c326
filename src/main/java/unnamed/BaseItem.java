package unnamed;

/**
 * Base item
 */
public abstract class BaseItem {
	/**
	 * The only field shared by HeaderItem and CountedItem.
	 */
	public String label;  // Label
}
