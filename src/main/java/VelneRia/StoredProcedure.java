package VelneRia;

/**
 * A stored procedure whose parameters a callable statement describes.
 */
public class StoredProcedure {
}
