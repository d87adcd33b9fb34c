/*
 * Wraps one column as an ADD_COLUMN alter operation; the superclass receives dialectOnly before
 * ifNotExists, and a final false.
 */
package VelneRia;

public final class AddColumnOperation extends AlterOperation
{
  public AddColumnOperation(ColumnSpec<ColumnType> column, boolean ifNotExists, boolean dialectOnly)
  {
    super(OperationType.ADD_COLUMN, column, dialectOnly, ifNotExists, false);
  }
}
