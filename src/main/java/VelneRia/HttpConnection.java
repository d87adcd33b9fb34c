/*
 * Performs one HTTP exchange lazily. The first call to getStatus, getResponseBody or
 * getResponseHeader opens the connection, applies credentials, timeout and content type, writes
 * any body, and reads the status. Later calls reuse that connection, so setBody only has an effect
 * before the first of these calls. close disconnects only when a connection exists.
 */
package VelneRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One HTTP exchange. The request is sent when the response is first read: a POST when a body
 * was set, else a GET. User and password go in a Basic authorization header.
 */
public class HttpConnection {
    private final HttpRequest request;
    private String body;
    /**
     * Set by send and reused afterwards; null means nothing has been sent yet.
     */
    private HttpURLConnection connection;
    private int status;

    public HttpConnection(HttpRequest request) {
        this.request = request;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private HttpURLConnection send() throws IOException {
        if (connection != null)
            return connection;
        URL url = new URL(request.getUrl());
        HttpURLConnection http = (HttpURLConnection) (request.getProxy() == null ? url.openConnection()
                : url.openConnection(request.getProxy()));
        connection = http;
        HttpSettings settings = request.getSettings();
        String user = settings == null ? null : settings.user;
        String password = settings == null ? null : settings.password;
        // Credentials on the request, when present, replace the user and password taken from the
        // settings.
        if (request.getAuthentication() instanceof PasswordAuthentication) {
            PasswordAuthentication auth = (PasswordAuthentication) request.getAuthentication();
            user = auth.getUserName();
            password = new String(auth.getPassword());
        }
        // The header is added only for a non-empty user, and a missing password is sent as empty:
        // user "a" with no password encodes "a:".
        if (!StringUtils.isEmpty(user))
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (user + ":" + StringUtils.defaultIfNull(password, "")).getBytes(StandardCharsets.UTF_8)));
        // A timeout of zero or less leaves the connection's defaults in place; a positive value
        // limits both connecting and reading.
        if (settings != null && settings.timeoutMillis > 0) {
            http.setConnectTimeout(settings.timeoutMillis);
            http.setReadTimeout(settings.timeoutMillis);
        }
        if (request.getContentType() != null)
            http.setRequestProperty("Content-Type", request.getContentType());
        // Without a body the method is not set, so HttpURLConnection uses its default, GET.
        if (body != null) {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the response code completes the exchange, so status is set whenever send returns
        // normally.
        status = http.getResponseCode();
        return http;
    }

    public int getStatus() throws IOException {
        send();
        return status;
    }

    /**
     * The response body, also when the status is an error.
     */
    public String getResponseBody() throws IOException {
        HttpURLConnection http = send();
        // For error statuses the body is on the error stream, because getInputStream throws for
        // them; a null error stream gives "".
        InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
        if (in == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            stream.transferTo(bytes);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public String getResponseHeader(String name) throws IOException {
        return send().getHeaderField(name);
    }

    /**
     * The content type of the response read so far, or null.
     */
    public String getResponseContentType() {
        // Does not call send, so it returns null until another method has sent the request.
        return connection == null ? null : connection.getContentType();
    }

    public void close() {
        if (connection != null)
            connection.disconnect();
    }
}
