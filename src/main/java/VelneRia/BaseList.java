package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of items; subclasses add typed accessors.
 */
class BaseList {

  protected List items = new ArrayList();

  public void add(Object item) {
    items.add(item);
  }

  public int size() {
    return items.size();
  }
}
