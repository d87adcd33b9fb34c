package VelneRia;

/**
 * The HTTP options of a request, taken from its "user", "password" and "timeout" (seconds)
 * values.
 */
public class HttpSettings {
    String user;
    String password;
    int timeoutMillis;

    public static HttpSettings fromRequest(RequestContext request) {
        HttpSettings settings = new HttpSettings();
        settings.user = request.getProperty("user");
        settings.password = request.getProperty("password");
        settings.timeoutMillis = StringUtils.toInt(request.getProperty("timeout"), 0) * 1000;
        return settings;
    }
}
