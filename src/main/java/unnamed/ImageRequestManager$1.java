package unnamed;

public final class ImageRequestManager$1 implements ks.a {
  final ImageRequestManager manager;
  final String url;

  public ImageRequestManager$1(ImageRequestManager manager, String url) {
      this.manager = manager;
      this.url = url;
  }

  // Matches requests by url, ignoring case.
  @Override
  public final boolean a(kr<?> request) {
      // A null url on either side never matches, even when both are null.
      return this.url != null && request.l != null &&
              this.url.equalsIgnoreCase(request.l.toString());
  }
}
