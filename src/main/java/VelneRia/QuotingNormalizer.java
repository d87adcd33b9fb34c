/*
 * params is ignored; a null input gives null and any other string comes back as the same object.
 */
package VelneRia;

/**
 * Returns the given value unchanged.
 */
public class QuotingNormalizer extends
    BaseStringFunction {

  public QuotingNormalizer() {
  }

  @Override
  public String apply(String val, String[] params) throws CryptoException {

    if (val == null) {
      return null;
    }
    return val;
  }
}
