package VelneRia;

import java.io.IOException;

/**
 * Reads the body of an HTTP response. An error status throws, and its body stays readable as
 * the partial response.
 */
public class HttpResponseReader {
    private String partialResponse;

    public String execute(HttpConnection connection) throws IOException {
        int status = connection.getStatus();
        String body = connection.getResponseBody();
        if (status >= 400) {
            partialResponse = body;
            throw new IOException("HTTP status " + status);
        }
        return body;
    }

    public String getPartialResponse() {
        return partialResponse;
    }
}
