/*
 * A final card type adding nothing to BaseCard's inherited label.
 */
package unnamed;

public final class AdCard extends BaseCard {
}
