package VelneRia;

/**
 * The state of a node over a plain object.
 */
class ObjectNodeState extends NodeState {
    final boolean flag;

    ObjectNodeState(boolean flag, NodeBase node) {
        super(node);
        this.flag = flag;
    }
}
