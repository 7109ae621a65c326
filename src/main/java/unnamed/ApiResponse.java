package unnamed;

import org.json.JSONObject;

/**
 * API response which include the error code(0 is success), error message and the response JSON data.
 *
 */
public final class ApiResponse {
  /**
   * Error code, 0 means success.
   */
  public int code = 0;

  /**
   * Whether the API call is success or not.
   */
  public boolean success = false;

  /**
   * Error message.
   */
  private String message;

  /**
   * Response JSON data.
   */
  private JSONObject json = null;

  public ApiResponse(int code, String message, JSONObject json) {
    if (code == 0) {
      success = true;
      this.message = "success";
    }
    this.code = code;
    this.message = message;
    this.json = json;
  }

  public ApiResponse(JSONObject json) {
    success = true;
    this.json = json;
    code = 0;
    message = "success";
  }
}
