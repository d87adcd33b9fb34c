/*
 * Keeps named key-value stores for the life of the process. get returns the store for a name and
 * creates an empty one the first time, so every caller using the same name shares its values.
 */
package VelneRia;

import java.util.Hashtable;

/**
 * Process-wide in-memory token stores, one per store name, created on first use.
 */
class MemoryTokenStores {

  private static final Hashtable<String, KeyValueStore> stores = new Hashtable<String, KeyValueStore>();

  /**
   * Synchronized so that two first calls for one name cannot create two stores; a null name
   * throws, because Hashtable rejects null keys.
   */
  public static synchronized KeyValueStore get(String name) {
    KeyValueStore store = stores.get(name);
    if (store == null) {
      store = new MemoryStore();
      stores.put(name, store);
    }
    return store;
  }

  private static class MemoryStore implements KeyValueStore {
    private final Hashtable<String, String> values = new Hashtable<String, String>();

    public String getValue(String key) {
      return values.get(key);
    }

    public void setValue(String key, String value) {
      values.put(key, value);
    }

    public void setIntValue(String key, int value) {
      values.put(key, String.valueOf(value));
    }

    public void remove(String key) {
      values.remove(key);
    }

    public boolean contains(String key) {
      return values.containsKey(key);
    }
  }
}
