package VelneRia;

import java.io.IOException;

/**
 * Reads the login challenge of a GP web service from its response.
 */
public class WwwChallengeHelper {
    public String readChallenge(HttpConnection connection) throws IOException {
        return connection.getResponseHeader("SpnegoSecurityData");
    }
}
