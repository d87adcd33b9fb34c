package VelneRia;

/**
 * Base of objects owned by another object.
 */
public class ResourceBase {
    public static final byte[] EMPTY_BUFFER = new byte[0];

    protected Object owner;

    public ResourceBase(Object owner) {
        this.owner = owner;
    }
}
