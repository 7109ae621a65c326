/*
 * A named recommendation group with two separate lists, channel entries and ranked items, each
 * starting empty.
 */
package unnamed;

import java.util.LinkedList;

public final class ExploreRecChannelGroup {
    public String name;
    public LinkedList<ExploreRecChannel> channels = new LinkedList<ExploreRecChannel>();
    public LinkedList<ExploreRankItem> items = new LinkedList<ExploreRankItem>();
}
