/*
 * ISNULL call whose non-null result is converted to the type and scale of the first argument's
 * resolved type.
 */
package VelneRia;

import java.util.List;

/**
 * Converts the non null result to the type of the first argument.
 */
final class TypedIsNullCall extends FunctionCall {

  private ColumnType resolvedType;
  
  public TypedIsNullCall(ParseContext context, List<SqlExpression> expressions) {
    super(context, "ISNULL", expressions);
  }

  @Override
  public Object evaluate(EvaluationContext context, RowCursor cursor) throws Exception {
    Object result = super.evaluate(context, cursor);
    if(result == null) {
      return null;
    }
    ColumnType colType = resolveType(context);
    return context.getConverter().convert(result, colType.type, colType.scale, null);
  }

  @Override
  public ColumnType resolveType(EvaluationContext context) throws Exception {
    // The type is resolved once and cached, so later calls return the first result even when they
    // pass a different context.
    if(resolvedType == null) {
      resolvedType = getArgument(0).resolveType(context);
    } 
    return resolvedType;
  }
}
