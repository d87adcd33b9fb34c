/*
 * Block cipher step for BlockTransform that uses a key expanded into four ints and takes its block
 * size from the IV length.
 */
package VelneRia;

class KeyedBlockTransform extends BlockTransform {

    private int[] keyWords;

    KeyedBlockTransform(byte[] key, byte[] iv, int chainMode, int padding, int mode){
        super(iv, iv.length, iv.length, chainMode, padding, mode);
        keyWords = new int[4];
        KeyedBlockCipher.expandKey(key, keyWords);
        this.keyed = true;
        this.initialized = true;
    }

    @Override
    protected void processBlock() throws Exception{
        // Modes 3 and 4 run decryptBlock on the current block; every other mode runs encryptBlock.
        if(this.mode == 4 || this.mode == 3)
            KeyedBlockCipher.decryptBlock(this.block, this.keyWords);
        else
            KeyedBlockCipher.encryptBlock(this.block, this.keyWords);
    }
}
