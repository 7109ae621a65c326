/*
 * Plain mutable holder for a title, description, author, date, image URL, link and sort value.
 */
package unnamed;

public final class ShareInfo {
    public String title;
    public String description;
    public String author;
    public String date;
    public String imageUrl;
    public String url;
    public int sort;
}
