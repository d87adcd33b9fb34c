package VelneRia;

/**
 * An engine that authenticates: getMac gives the tag after an encrypting doFinal; verifyMac takes
 * the expected tag, which the next doFinal checks.
 */
interface AeadCipherEngine extends CipherEngine {
    byte[] getMac();

    void verifyMac(byte[] expected) throws Exception;
}
