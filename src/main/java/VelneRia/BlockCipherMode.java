/*
 * Declares chunk-wise encrypt and decrypt calls over a byte range, each told through isLast
 * whether it carries the final chunk, plus initCipher taking associated data, a tag size and a
 * nonce.
 */
package VelneRia;

/**
 * Chunked encryption and decryption, with or without an authentication tag.
 */
interface BlockCipherMode {
    byte[] encryptBytes(byte[] data, int offset, int len, boolean isLast) throws Exception;

    byte[] decryptBytes(byte[] data, int offset, int len, boolean isLast) throws Exception;

    byte[] encryptWithTag(byte[] data, int offset, int len, boolean isLast) throws Exception;

    byte[] decryptWithTag(byte[] data, int offset, int len, boolean isLast) throws Exception;

    void initCipher(byte[] aad, int tagBytes, byte[] nonce) throws CipherException;
}
