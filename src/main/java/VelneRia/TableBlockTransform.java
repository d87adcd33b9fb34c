/*
 * Block cipher step for BlockTransform with an 8-byte block. It uses 18 subkeys and four 256-entry
 * tables, which expandKey fills from the key once, at construction.
 */
package VelneRia;

class TableBlockTransform extends BlockTransform {

    private int[] subkeys;
    private int[] sbox1;
    private int[] sbox2;
    private int[] sbox3;
    private int[] sbox4;

    TableBlockTransform(byte[] key, byte[] iv, int chainMode, int padding, int mode){
        super(iv, 8, 8, chainMode, padding, mode);
        subkeys = new int[18];

        /* Precomputed p-boxes & s-boxes */
        sbox1 = new int[256];
        sbox2 = new int[256];
        sbox3 = new int[256];
        sbox4 = new int[256];


        TableBlockCipher.expandKey(key, subkeys, sbox1, sbox2, sbox3, sbox4);
        this.keyed = true;
        this.initialized = true;
    }

    @Override
    protected void processBlock() throws Exception{
        // Modes 3 and 4 decrypt with the same tables and any other mode encrypts, so one key setup
        // serves both directions.
        if(this.mode == 4 || this.mode == 3)
            TableBlockCipher.decryptBlock(this.block, subkeys, sbox1, sbox2, sbox3, sbox4);
        else
            TableBlockCipher.encryptBlock(this.block, subkeys, sbox1, sbox2, sbox3, sbox4);
    }    
}
