/*
 * Pairs a label with a mutable count that starts at 0.
 */
package unnamed;

import java.io.Serializable;

public final class LabelCount implements Serializable {
    public String label = null;
    public int count = 0;

    public LabelCount(String label) {
        this.label = label;
    }
}
