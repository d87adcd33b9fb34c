package VelneRia;

import java.util.List;

/**
 * What a virtual table reads: the catalog's schemas, the evaluation context and the log.
 */
class CatalogQuery {
    public final List<SchemaEntry> schemas;
    public final EvaluationContext context;
    public final EventLog logger;
    public final String logSource;

    public CatalogQuery(List<SchemaEntry> schemas, EvaluationContext context, EventLog logger, String logSource) {
        this.schemas = schemas;
        this.context = context;
        this.logger = logger;
        this.logSource = logSource;
    }
}
