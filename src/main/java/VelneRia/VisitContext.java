package VelneRia;

/**
 * The context a TableVisitor visits table names in.
 */
public interface VisitContext
{
}
