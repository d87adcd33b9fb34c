package VelneRia;

import java.util.Hashtable;

/**
 * Token stores that the hosting program registers, keyed by the store location prefix they
 * serve (e.g. "vault://"). None is registered by default.
 */
class CustomTokenStores {

  static final Hashtable<String, KeyValueStore> registered = new Hashtable<String, KeyValueStore>();

  private static String prefixOf(String location) {
    for (String prefix : registered.keySet()) {
      if (location.startsWith(prefix)) {
        return prefix;
      }
    }
    return null;
  }

  public static boolean supports(String location) {
    return prefixOf(location) != null;
  }

  public static KeyValueStore create(Settings config, String location) {
    return registered.get(prefixOf(location));
  }
}
