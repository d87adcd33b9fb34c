package VelneRia;

/**
 * The state of a node.
 */
class NodeState {
    protected final NodeBase node;

    NodeState(NodeBase node) {
        this.node = node;
    }
}
