import VelneRia.AcosFunction;
import VelneRia.Crc32;
import VelneRia.GPObjectInfo;

/** The README's example: three of the library's jobs, called as a user would. */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        System.out.println("ACOS(0) = " + new AcosFunction().evaluate(new String[] { "0" }));

        Crc32 crc = new Crc32();
        byte[] data = "123456789".getBytes("US-ASCII");
        crc.update(data, 0, data.length);
        System.out.println("CRC-32(123456789) = " + Integer.toHexString(crc.getValue()));

        System.out.println("CreateItemVendor action: "
            + GPObjectInfo.getByName("ItemVendor").toServiceUrl("CreateItemVendor"));
    }
}
