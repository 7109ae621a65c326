/*
 * A final item type adding nothing to BaseItem's inherited label.
 */
package unnamed;

public final class HeaderItem extends BaseItem {
}
