/*
 * Wraps an arbitrary object as a node, passing null as NodeBase's first argument and supplying an
 * ObjectNodeState as its state.
 */
package VelneRia;

class ObjectWrapper extends NodeBase {
	
	public ObjectWrapper(Object data) {
		super(null, data);
	}

	@Override
	protected NodeState createState() {
		return new ObjectNodeState(false, this);
	}
	
}
