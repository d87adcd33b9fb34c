package VelneRia;

/**
 * A single-method callback that receives two string values per call.
 */
interface NameValueListener {
  public abstract void accept(String value, String value2);
}
