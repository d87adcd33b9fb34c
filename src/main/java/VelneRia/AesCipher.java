/*
 * AES cipher whose engines do CBC chaining (chainMode 1) in BlockTransform and hand each 16-byte
 * block to the JDK's AES in ECB mode without padding. Keys may be 128, 192 or 256 bits, and a
 * generated key is 256 bits.
 */
package VelneRia;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with 128 to 256-bit keys and a 128-bit block; the JDK's AES transforms each block.
 */
class AesCipher extends BaseCipher {
    AesCipher() {
        keySizes = new KeySizes[] { new KeySizes(128, 256, 64) };
        blockSizes = new KeySizes[] { new KeySizes(128, 128, 0) };
        ivSize = 128;
        blockSize = 128;
        keySize = 256;
        chainMode = 1;
        // Padding 1 is not the zero padding (3), so doFinal needs input that is a whole number of
        // 16-byte blocks.
        padding = 1;
    }

    @Override
    public CipherEngine createEncryptor(byte[] key, byte[] iv) throws CipherException {
        return new AesTransform(key, iv, chainMode, padding, 0);
    }

    @Override
    public CipherEngine createDecryptor(byte[] key, byte[] iv) throws CipherException {
        // Mode 3 makes BlockTransform XOR after the block step, and makes the JDK cipher decrypt.
        return new AesTransform(key, iv, chainMode, padding, 3);
    }

    private static class AesTransform extends BlockTransform {
        private final Cipher aes;

        AesTransform(byte[] key, byte[] iv, int chainMode, int padding, int mode) throws CipherException {
            super(iv, 16, 16, chainMode, padding, mode);
            try {
                aes = Cipher.getInstance("AES/ECB/NoPadding");
                aes.init(mode == 3 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            } catch (Exception ex) {
                throw new CipherException(ex.getMessage());
            }
            keyed = true;
            initialized = true;
        }

        @Override
        protected void processBlock() throws Exception {
            aes.doFinal(block, 0, 16, block, 0);
        }
    }
}
