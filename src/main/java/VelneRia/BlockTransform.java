/*
 * Runs a block cipher over whole blocks. Each block is copied into block, transformed by the
 * subclass, then copied out. With chainMode 1, CBC chaining wraps that step, and the chain value
 * carries across update calls. doFinal pads when allowed, then goes through update.
 */
package VelneRia;

/**
 * A block cipher engine: ECB, or CBC when chainMode is 1; padding 3 zero-pads the last block on
 * encryption. Subclasses transform {@link #block} in place; mode 3 or 4 runs them in the inverse
 * direction.
 */
abstract class BlockTransform implements CipherEngine {
    protected byte[] block;
    protected int mode;
    protected boolean keyed;
    protected boolean initialized;
    private byte[] chain;
    private int chainMode;
    private int padding;

    BlockTransform(byte[] iv, int inBlockBytes, int outBlockBytes, int chainMode, int padding, int mode) {
        this.block = new byte[inBlockBytes];
        // The chain starts as the IV, cut or zero-padded to one block.
        this.chain = ByteArrays.copyRange(iv, 0, inBlockBytes);
        this.chainMode = chainMode;
        this.padding = padding;
        this.mode = mode;
    }

    protected abstract void processBlock() throws Exception;

    @Override
    public int update(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        int size = block.length;
        if (len % size != 0) {
            throw new CipherException("The input data is not a complete block.");
        }
        boolean inverse = mode == 3 || mode == 4;
        for (int done = 0; done < len; done += size) {
            System.arraycopy(in, off + done, block, 0, size);
            // The incoming ciphertext is saved before processing because decryption chains to it.
            byte[] input = block.clone();
            if (chainMode == 1 && !inverse) {
                xor(block, chain);
            }
            processBlock();
            if (chainMode == 1) {
                // Decrypting XORs the chain after the cipher step, then chains to the saved input.
                // Encrypting XORed before the step and chains to its output.
                if (inverse) {
                    xor(block, chain);
                    chain = input;
                } else {
                    chain = block.clone();
                }
            }
            System.arraycopy(block, 0, out, outOff + done, size);
        }
        return len;
    }

    @Override
    public byte[] doFinal(byte[] in, int off, int len) throws Exception {
        int size = block.length;
        int total = len;
        // Only encryption with padding 3 rounds up: 20 bytes with 16-byte blocks become 32, the
        // last 12 of them zeros. Any other incomplete length makes update throw.
        if (len % size != 0 && padding == 3 && !(mode == 3 || mode == 4)) {
            total = (len / size + 1) * size;
        }
        byte[] data = ByteArrays.copyRange(in, off, len);
        byte[] out = new byte[total];
        update(ByteArrays.copyRange(data, 0, total), 0, total, out, 0);
        return out;
    }

    private static void xor(byte[] target, byte[] with) {
        for (int i = 0; i < target.length; i++) {
            target[i] ^= with[i];
        }
    }
}
