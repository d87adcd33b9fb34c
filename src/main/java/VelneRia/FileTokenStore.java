/*
 * Keeps string key-value pairs in a Java properties file whose path arrives as UTF-8 bytes. Every
 * read loads the whole file again and every change rewrites it whole, so nothing but the path is
 * held between calls.
 */
package VelneRia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Token store kept in a Properties file, read before and written after every change.
 */
class FileTokenStore implements KeyValueStore {

  private final File file;

  public FileTokenStore(byte[] utf8Path) {
    file = new File(new String(utf8Path, StandardCharsets.UTF_8));
  }

  private Properties load() throws IOException {
    Properties p = new Properties();
    // A missing file reads as empty, so getValue returns null and contains returns false until the
    // first write creates the file.
    if (file.exists()) {
      InputStream in = new FileInputStream(file);
      try {
        p.load(in);
      } finally {
        in.close();
      }
    }
    return p;
  }

  private void save(Properties p) throws IOException {
    OutputStream out = new FileOutputStream(file);
    try {
      p.store(out, null);
    } finally {
      out.close();
    }
  }

  public String getValue(String key) throws Exception {
    return load().getProperty(key);
  }

  public void setValue(String key, String value) throws Exception {
    Properties p = load();
    p.setProperty(key, value);
    save(p);
  }

  public void setIntValue(String key, int value) throws Exception {
    // Stored as decimal text, so 42 is read back by getValue as "42".
    setValue(key, String.valueOf(value));
  }

  public void remove(String key) throws Exception {
    Properties p = load();
    p.remove(key);
    save(p);
  }

  public boolean contains(String key) throws Exception {
    return load().containsKey(key);
  }
}
