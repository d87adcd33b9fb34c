package VelneRia;

/**
 * A callback invoked with a visit context and one table name, which may throw.
 */
public abstract interface TableVisitor
{
  public abstract void visit(VisitContext context, TableName tableName)
    throws Exception;
}
