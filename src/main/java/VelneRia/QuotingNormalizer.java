package VelneRia;

/**
 * Returns the given value unchanged.
 */
public class QuotingNormalizer extends BaseNormalizer implements
    StringArrayFunction {

  public QuotingNormalizer() {
  }

  @Override
  public String normalize(String val, String[] params) throws CryptoException {

    if (val == null) {
      return null;
    }
    return val;
  }
}
