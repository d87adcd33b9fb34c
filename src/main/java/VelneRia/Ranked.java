package VelneRia;

/**
 * The interface implemented by objects that have a rank.
 */
public interface Ranked
{
    /**
     * Returns the rank of this object.
     * 
     * @return the rank.
     */
    public int getRank();
}
