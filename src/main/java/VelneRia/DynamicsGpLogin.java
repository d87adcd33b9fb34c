/*
 * Logs into a Dynamics GP server and stores the session details as one row of request values.
 * execute checks url, user and password, then gets a SPNEGO challenge: from a response header, or,
 * when __httptestfile is set, through WwwChallengeHelper on a second connection that is closed
 * right after. The challenge must split on semicolons into five parts, which go to WsTrustClient;
 * its token response is read by XPath for the identifier, issuer entropy and expiry. Failures
 * inside these steps are rewrapped in a MetadataException with the described cause, and the first
 * connection is closed at the end.
 */
package VelneRia;

public class DynamicsGpLogin implements ColumnProvider {
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute(RequestContext request) throws CryptoException {
		HttpConnection http = null;
		String url = request.getString("url");
		String user = request.getString("user");
		String password = request.getString("password");
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(user) || StringUtils.isEmpty(password)) {
			throw new MetadataException(
					"Login failed: You must provide username password and url to login.");
		}
		url = DynamicsGpOperation.normalizeUrl(url);
		try {
			HttpRequest req = new HttpRequest(request.getUrl(),
					HttpSettings.fromRequest(request));

			ConnectionInfo conn = (ConnectionInfo) request
					.getAttribute("connection");
			// Authentication from the connection attribute is reused when present; on the test
			// path it is also copied to the second request.
			if (conn != null && conn.getAuthentication() != null) {
				req.setAuthentication(conn.getAuthentication());
			}
			req.setContentType("application/soap+xml");
			req.setUrl(url);
			http = new HttpConnection(req);
			String challenge;
			if (StringUtils.isEmpty(request
					.getString("__httptestfile"))) {
				challenge = http
						.getResponseHeader("SpnegoSecurityData");
			} else {
				WwwChallengeHelper challengeHelper;
				challengeHelper = new WwwChallengeHelper();
				HttpRequest req2;
				req2 = new HttpRequest(request.getUrl(),
						HttpSettings.fromRequest(request));
				req2.setAuthentication(req.getAuthentication());
				req2.setUrl(DynamicsGpOperation
						.normalizeUrl(req2.getUrl()));
				HttpConnection http2 = new HttpConnection(
						req2);
				try {
					challenge = challengeHelper.readChallenge(http2);
				} finally {
					http2.close();
				}
			}
			String data[] = StringUtils.split(challenge, ";");
			// A null split result or any count other than exactly five parts stops the login
			// before WsTrustClient is built.
			if (data == null || data.length != 5) {
				throw new MetadataException(
						"Spengo authentication failed.");
			}
			WsTrustClient wstrust;
			wstrust = new WsTrustClient(data, url, conn);
			String response = wstrust.requestSecurityToken(request);
			XmlXPathReader reader = new XmlXPathReader(null, response);
			String responsePath = "/RequestSecurityTokenResponse";
			reader.select(responsePath + "/RequestedSecurityToken/SecurityContextToken/Identifier");
			request.put("identifier", reader.getText());
			reader.select(responsePath + "/Entropy/BinarySecret");
			request.put("issuerentropy", reader.getText());
			request.put("securitycontext", wstrust.getContextId());
			request.put("tokenid",
					wstrust.getAppliesTo());
			reader.select(responsePath + "/Lifetime/Expires");
			request.put("expires", reader.getText());
			// nextRow runs only after all five values (identifier, issuerentropy, securitycontext,
			// tokenid, expires) have been put.
			request.nextRow();
		} catch (Exception ex) {
			throw new MetadataException(
							"Failed to log into Dynamics GP Server, please check your settings. Error message: "
									+ StringUtils.describe(ex));
		} finally {
			if (http != null) {
				http.close();
			}

		}
	}
}
