package VelneRia;

/**
 * Describes one coder of a stream chain: its method id.
 */
class CoderConfig {
    long methodId;

    CoderConfig(long methodId) {
        this.methodId = methodId;
    }
}
