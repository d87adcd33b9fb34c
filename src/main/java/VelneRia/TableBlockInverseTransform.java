package VelneRia;

/**
 * The decrypting direction of {@link TableBlockTransform}.
 */
class TableBlockInverseTransform extends TableBlockTransform {
    TableBlockInverseTransform(byte[] key, byte[] iv, int chainMode, int padding, int mode) {
        super(key, iv, chainMode, padding, mode);
        this.mode = 3;
    }
}
