/*
 * Configures a cipher with a 64-bit block, a 64-bit IV and a 128-bit default key. It passes the
 * key, the IV and the stored chainMode, padding and blockSize to TableBlockTransform or to its
 * inverse to build each engine.
 */
package VelneRia;

public class BlockCipherSpec extends BaseCipher {
	
	public BlockCipherSpec() {
		// The first bound is 32 when CryptoConfig.allowShortKeys is set and 112 otherwise, and the
		// flag is read each time the constructor runs.
		keySizes = new KeySizes[] { new KeySizes(CryptoConfig.allowShortKeys ? 32:112, 448, 1) };
		blockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };

		ivSize = 64;
		blockSize = 64;
		keySize = 128;

		chainMode = 1;
		padding = 1;
	}
	
	@Override
	public CipherEngine createEncryptor(byte[] key, byte[] iv) throws CipherException {
		return new TableBlockTransform(key, iv, chainMode, padding, blockSize);
	}
	
	@Override
	public CipherEngine createDecryptor(byte[] key, byte[] iv) throws CipherException {
		return new TableBlockInverseTransform(key, iv, chainMode, padding, blockSize);
	}
	
	@Override
	public void generateKey() throws CipherException {
		// keySize / 8 turns the 128-bit default into a 16-byte random key.
		setKey(RandomBytes.generate(keySize / 8));
	}
	
	@Override
	public void generateIv() throws CipherException {
		// ivSize / 8 gives an 8-byte random IV.
		setIv(RandomBytes.generate(ivSize / 8));
	}
	
	@Override
	public void setKey(byte[] value) throws CipherException {
		super.setKey(value);
	}
}
