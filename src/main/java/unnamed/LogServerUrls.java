/*
 * An api request built with a null argument whose getPath and buildUrl both return the same fixed
 * log server address.
 */
package unnamed;

public final class LogServerUrls extends ApiRequest {
  public LogServerUrls() {
    super(null);
  }

  @Override
  public final String getPath() {
      return "http://log.feedapp.example/android/";
  }

  @Override
  public final String buildUrl() {
    return "http://log.feedapp.example/android/";
  }
}
