package VelneRia;

/**
 *  Base class for named lookup table entries.
 *
 */
abstract class NamedEntry {

  /**
   *  @serial
   */
  protected final String name;
  /**
   *  @serial
   */
  protected final String value;

  protected NamedEntry(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   *  Gets the name.
   *
   * @return  the name
   */
  public String getName() {
    return this.name;
  }

  /**
   *  Gets the value.
   *
   * @return  the value
   */
  public String getValue() {
    return this.value;
  }

  /**
   *  Sets the priority.
   *
   * @param  priority  the priority
   */
  public abstract void setPriority(int priority);

  /**
   *  Sets the target.
   *
   * @param  target    the target
   */
  public abstract void setTarget(Target target);

  /**
   *  Check this entry against a target.
   *
   * @param  target        the target
   * @return               true if the entry matches the target, false otherwise.
   * @throws  Exception  the exception
   */
  public abstract boolean matches(Target target) throws Exception;

  /**
   *  Create a copy of this NamedEntry.
   *
   * @return  the object
   */
  public abstract NamedEntry copy();

  @Override
  public Object clone() throws CloneNotSupportedException {
    return this.copy();
  }
}
