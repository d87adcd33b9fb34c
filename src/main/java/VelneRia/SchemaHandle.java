package VelneRia;

/**
 * Hands on a resolved schema definition.
 */
class SchemaHandle {
    private final SchemaDefinition definition;

    public SchemaHandle(SchemaDefinition definition) {
        this.definition = definition;
    }

    public SchemaDefinition getDefinition() {
        return definition;
    }
}
