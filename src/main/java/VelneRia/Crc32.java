/*
 * Computes a CRC-32 checksum one byte at a time with a 256-entry lookup table built once when the
 * class loads. reset, update and getValue share the running crc field, so one instance must not
 * mix two streams between resets.
 */
package VelneRia;

public class Crc32
{
    public static int[] crcTable = new int[ 256 ];
    /**
     * The register starts with all bits set, and getValue returns it inverted.
     */
    int crc = -1;

    static
    {
        for ( int i = 0; i < 256; i++ )
        {
            int c = i;

            for ( int k = 0; k < 8; k++ )
            {
                if ( (c & 1) != 0 )
                {
                    c = 0xedb88320 ^ (c >>> 1);
                }
                else
                {
                    c = c >>> 1;
                }
            }

            crcTable[ i ] = c;
        }
    }


    
    public void reset()
    {
        crc = -1;
    }


    
    public void update( byte[] data, int offset, int length )
    {
        for ( int i = 0; i < length; i++ )
        {
            // The low byte of crc XOR the input byte picks the table entry, and the register then
            // shifts right eight bits; offset plus length must stay within data.
            crc = crcTable[ ( crc ^ data[ offset + i ]) & 0xff ] ^ (crc >>> 8);
        }
    }


    
    public void update( int data )
    {
        crc = crcTable[ ( crc ^ data) & 0xff ] ^ (crc >>> 8);
    }


    
    public int getValue()
    {
        return ~crc;
    }
}
