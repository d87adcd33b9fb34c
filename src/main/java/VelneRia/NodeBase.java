package VelneRia;

/**
 * A node holding data; its state is created on first use.
 */
abstract class NodeBase {
    protected final Object first;
    protected final Object data;
    private NodeState state;

    protected NodeBase(Object first, Object data) {
        this.first = first;
        this.data = data;
    }

    protected abstract NodeState createState();

    public NodeState getState() {
        if (state == null) {
            state = createState();
        }
        return state;
    }
}
