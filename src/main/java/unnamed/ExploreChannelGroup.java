/*
 * A named group of explore channels; the fragment turns each of its channels into one list row.
 */
package unnamed;

import java.util.LinkedList;

public final class ExploreChannelGroup {
    public String name;
    public LinkedList<ExploreChannel> channels = new LinkedList<ExploreChannel>();
}
