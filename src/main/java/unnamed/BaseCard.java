package unnamed;

/**
 * Base card
 */
public abstract class BaseCard {
	/**
	 * The only field shared by every card subtype.
	 */
	public String label;  // Label
}
