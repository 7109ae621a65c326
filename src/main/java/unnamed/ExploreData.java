/*
 * Collects the sections of the explore page. The fragment adds rows only for non-empty sections,
 * and reloads when categories is null or empty.
 */
package unnamed;

import java.util.LinkedList;

public final class ExploreData {
    public LinkedList<ExploreHeaderData> headers = new LinkedList<ExploreHeaderData>();
    public LinkedList<ExploreRecChannelGroup> recChannelGroups = new LinkedList<ExploreRecChannelGroup>();
    public LinkedList<ExploreCategory> categories = new LinkedList<ExploreCategory>();
    public LinkedList<ExploreChannelGroup> recGroups = new LinkedList<ExploreChannelGroup>();
}
