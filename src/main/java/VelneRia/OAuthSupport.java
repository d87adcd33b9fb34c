package VelneRia;

/**
 * OAuth setting rules shared by the token store code.
 */
class OAuthSupport {

  /**
   * Two-legged OAuth authenticates the client alone (grant type CLIENT), with no user consent
   * step, so its tokens need not outlive the connection.
   */
  public static boolean isTwoLegged(Settings config) {
    return "CLIENT".equalsIgnoreCase(config.get("OAuthGrantType"));
  }
}
