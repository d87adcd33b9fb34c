/*
 * Declares a result reader with open and hasMore steps, accessors for the current name, columns,
 * rows and summary, and getError, which returns an Exception and declares no checked exceptions.
 */
package VelneRia;

import java.util.List;

public interface ResultReader
{

    public abstract void open()
        throws Exception;

    public abstract boolean hasMore()
        throws Exception;

    public abstract String currentName()
        throws Exception;

    public abstract List<QueryContext> getColumns()
        throws Exception;

    public abstract List<QueryContext> getRows()
        throws Exception;

    public abstract ResultSummary getSummary()
        throws Exception;

    public abstract Exception getError();
}
