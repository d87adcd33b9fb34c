package VelneRia;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

/**
 *  This class specifies a set of explicit parameters for the EdDSA
 *  signature algorithm.
 *
 */
class EdDsaParameterSpec implements Serializable, AlgorithmParameterSpec {

  /**
   * A valid algorithm descriptor.
   * @serial
   */
  private int algorithm;


  /**
   * Constructs an EdDSA signature parameter set with the algorithm type.
   *
   * @param algorithm
   * One of the supported EdDSA algorithm types (3, 4, 5 or 6).
   *
   * @throws ParseException if an invalid algorithm type is specified
   */
  public EdDsaParameterSpec(int algorithm) {
    switch (algorithm) {
      case 3:
      case 4:
      case 5:
      case 6:
        break;

      default:
        throw new ParseException(280, "Invalid EdDSA algorithm.");

    }
    this.algorithm = algorithm;
  }

  /**
   * Returns the EdDSA algorithm type as specified in the constructor.
   * @return int
   */
  public int getAlgorithm() {
    return algorithm;
  }
}
