/*
 * Static login settings: feature flags, URL patterns matching two news hosts and their subdomains
 * over http or https, and the permission list requested at third-party login.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

//登录相关配置
public final class LoginConfig {
    public static final Boolean enableLogging = false;
    public static final String defaultValue = Defaults.emptyValue;
    public static final Boolean enableCache = false;
    public static final Boolean enableAnalytics = false;

    //URL匹配模式
    public static final String urlPatterns[] = new String[]{
            "http[s]?://([a-zA-Z0-9]+\\.)?newsportal\\.example/.*",
            "http[s]?://([a-zA-Z0-9]+\\.)?newsmirror\\.example/.*"
    };

    //是否为垂直产品
    public static boolean isVertical = false;
    //是否是调试模式
    public static boolean isDebug = false;
    public static boolean isEnabled = true;
    public static boolean enableGcm = true;
    //第三方登录权限
    public static List<String> loginPermissions = Arrays.asList("user_posts",
            "user_actions.news", "public_profile", "email", "user_friends",
            "user_likes", "user_hometown", "user_work_history",
            "user_location", "user_education_history");

    //垂直产品只申请基础权限
    static {
        // This compares two fixed literals that never match, so loginPermissions keeps the full
        // ten-entry list.
        if ("main".equals("vertical")) {
            loginPermissions = Arrays.asList("public_profile", "email",
                    "user_friends");
        }
    }
}
