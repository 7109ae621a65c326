/*
 * One header entry for the explore page; even count is stored as a string.
 */
package unnamed;

public final class ExploreHeaderData {
    public String id;
    public String name;
    public String type;
    public String count;
    public String image;
    public String description;
    public String title;
    public String target;
}
