/*
 * Chooses the OAuth token store for a configuration, which may be none, a named in-memory store, a
 * custom store or a file store, testing the location in that order.
 */
package VelneRia;

class TokenStoreFactory {
  public KeyValueStore createTokenStore(Settings config, String name, String storeLocation) throws Exception {
    boolean isMemoryStore = OAuthSupport.isTwoLegged(config) && !StringUtils.toBoolean(
        config.get("ForceStoreOAuthTokens"), false);
    String store = StringUtils.defaultIfNull(storeLocation, "");
    // Two-legged OAuth keeps tokens in memory unless ForceStoreOAuthTokens is true; outside that
    // mode, an empty location yields no store at all.
    if (!isMemoryStore && store.equals("")) { //nothing to do if no store is defined in 2-legged oauth
      return null;
    }
    if (store.startsWith("memory://")) {
      return MemoryTokenStores.get(store);
    }
    if (isMemoryStore) { //default memory
      // The default memory key joins the name with the hash of OAuthSettingsLocation, so each
      // settings location gets its own store.
      return MemoryTokenStores.get("memory://" + name + "/" + config.get("OAuthSettingsLocation").hashCode());
    }
    if (CustomTokenStores.supports(store)) {
      return CustomTokenStores.create(config, store);
    }
    // Any location not matched above falls through to a file store built from the location's UTF-8
    // bytes.
    if (store.startsWith("externalToken://")) {
      throw ErrorMessages.createException("TokenStoreFactory", "externalToken:// indicates external token store, but none was configured",
          new Object[0]);
    }
    //default is file
    return new FileTokenStore(StringUtils.toUtf8Bytes(store));
  }
}
