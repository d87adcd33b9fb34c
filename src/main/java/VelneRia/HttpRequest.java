/*
 * Holds what HttpConnection reads when it sends: the URL, the settings, an optional content type,
 * credentials and a proxy. Everything except the settings can be changed after construction.
 */
package VelneRia;

import java.net.Proxy;

/**
 * The target and options of one HTTP request.
 */
public class HttpRequest {
    private String url;
    private final HttpSettings settings;
    private String contentType;
    private Object authentication;
    private Proxy proxy;

    public HttpRequest(String url, HttpSettings settings) {
        this.url = url;
        this.settings = settings;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Has the same effect as setUrl.
     */
    public void setEndpoint(String url) {
        setUrl(url);
    }

    public HttpSettings getSettings() {
        return settings;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Credentials that take the place of the settings' user and password: a
     * java.net.PasswordAuthentication.
     */
    public Object getAuthentication() {
        // When sending, only a PasswordAuthentication is used; any other object leaves the
        // settings' credentials in effect.
        return authentication;
    }

    public void setAuthentication(Object authentication) {
        this.authentication = authentication;
    }

    /**
     * Null means the URL is opened without a proxy argument.
     */
    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
}
