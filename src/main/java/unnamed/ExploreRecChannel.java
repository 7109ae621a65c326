/*
 * Holds a recommended channel's id, display name and image reference.
 */
package unnamed;

public final class ExploreRecChannel {
    public String id;
    public String name;
    public String image;
}
