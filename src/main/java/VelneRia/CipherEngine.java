package VelneRia;

/**
 * A configured encryptor or decryptor. update takes whole blocks, doFinal the rest.
 */
interface CipherEngine {
    /** Transforms len bytes of in into out at outOff and returns the number of bytes written. */
    int update(byte[] in, int off, int len, byte[] out, int outOff) throws Exception;

    byte[] doFinal(byte[] in, int off, int len) throws Exception;
}
