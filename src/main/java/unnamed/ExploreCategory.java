/*
 * Holds an explore category's id, name and url as public fields.
 */
package unnamed;

public final class ExploreCategory {
    public String id;
    public String name;
    public String url;
}
