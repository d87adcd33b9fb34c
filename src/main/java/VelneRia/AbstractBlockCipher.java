/*
 * Drives a cipher engine chunk by chunk for plain and tagged (AEAD) encryption and decryption.
 * initCipher must run first: it sets the nonce, tag length and any associated data on cipher, then
 * picks engine according to encrypting. Every other method uses that engine: non-final chunks go
 * through update and are trimmed to the bytes it produced, while the final chunk goes through
 * doFinal, where the tagged variants append or check the tag.
 */
package VelneRia;

public abstract class AbstractBlockCipher implements BlockCipherMode {
	protected BaseCipher cipher;
	protected CipherEngine engine;
	protected boolean encrypting;

	@Override
	public byte[] encryptBytes(byte[] data, int offset, int len, boolean isLast)
		throws Exception {
		byte[] rv;
		if (isLast) {
			rv = engine.doFinal(data, offset, len);
		} else {
			// A non-final chunk may yield fewer bytes than it took in while the engine buffers, or up
			// to a block more once it has buffered, so the buffer holds len bytes and a block and
			// the result is trimmed to the length update reported.
			rv = new byte[len + cipher.blockSize / 8];
			int rvLen = engine.update(data, offset, len, rv, 0);
			if (rvLen != rv.length) {
				byte[] actualBytes = new byte[rvLen];
				System.arraycopy(rv, 0, actualBytes, 0, rvLen);
				rv = actualBytes;
			}
		}
		return rv;
	}

	@Override
	public byte[] decryptBytes(byte[] data, int offset, int len, boolean isLast)
		throws Exception {
		byte[] rv;
		if (isLast) {
			rv = engine.doFinal(data, offset, len);
		} else {
			// Sized as in encryptBytes; blockSize is in bits, so a 128-bit block adds 16 bytes of
			// room.
			rv = new byte[len + cipher.blockSize / 8];
			int rvLen = engine.update(data, offset, len, rv, 0);
			if (rvLen != rv.length) {
				byte[] actualBytes = new byte[rvLen];
				System.arraycopy(rv, 0, actualBytes, 0, rvLen);
				rv = actualBytes;
			}
		}
		return rv;
	}

	@Override
	public void initCipher(byte[] aad, int tagBytes, byte[] nonce)
		throws CipherException {
		// Associated data is passed on only when non-empty. The cipher must be an
		// AbstractAeadCipher, as the casts require, and tagBytes is turned into bits, so 16 gives
		// 128.
		if (aad.length > 0) {
			cipher.setAssociatedData(aad);
		}
		((AbstractAeadCipher)cipher).setTagLength(tagBytes * 8);
		((AbstractAeadCipher)cipher).setNonce(nonce);
		if (encrypting) {
			engine = cipher.getEncryptor();
		} else {
			engine = cipher.getDecryptor();
		}
	}

	@Override
	public byte[] encryptWithTag(byte[] data, int offset, int len, boolean isLast)
		throws Exception {
		byte[] rv;
		if (isLast) {
			// The last chunk's output is the remaining ciphertext followed by the tag the engine
			// reports after doFinal.
			byte[] outBytes = engine.doFinal(data, offset, len);
			byte[] tagBytes = ((AeadCipherEngine)engine).getMac();
			rv = new byte[outBytes.length + tagBytes.length];
			System.arraycopy(outBytes, 0, rv, 0, outBytes.length);
			System.arraycopy(tagBytes, 0, rv, outBytes.length, tagBytes.length);
		} else {
			rv = new byte[len + cipher.blockSize / 8];
			int rvLen = engine.update(data, offset, len, rv, 0);
			if (rvLen != rv.length) {
				byte[] actualBytes = new byte[rvLen];
				System.arraycopy(rv, 0, actualBytes, 0, rvLen);
				rv = actualBytes;
			}
		}
		return rv;
	}

	@Override
	public byte[] decryptWithTag(byte[] data, int offset, int len, boolean isLast)
		throws Exception {
		byte[] rv;
		if (isLast) {
			// The tag is the trailing getTagLength()/8 bytes of the final chunk, so it must arrive
			// whole in that chunk; with a 128-bit tag and len 100, bytes 84 to 99 are the tag and
			// doFinal gets the first 84. The tag reaches the engine before doFinal runs.
			byte[] tagBytes = new byte[((AbstractAeadCipher)cipher).getTagLength() / 8];
			System.arraycopy(data, offset + len - tagBytes.length, tagBytes, 0, tagBytes.length);
			((AeadCipherEngine)engine).verifyMac(tagBytes);
			rv = engine.doFinal(data, offset, len - tagBytes.length);
		} else {
			rv = new byte[len + cipher.blockSize / 8];
			int rvLen = engine.update(data, offset, len, rv, 0);
			if (rvLen != rv.length) {
				byte[] actualBytes = new byte[rvLen];
				System.arraycopy(rv, 0, actualBytes, 0, rvLen);
				rv = actualBytes;
			}
		}
		return rv;
	}
}
