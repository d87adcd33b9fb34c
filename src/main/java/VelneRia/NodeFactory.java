/*
 * Maps an integer level from 0 to 6 onto a node type for the EDI parser and creates it; the
 * shorter overloads call the full one with a null parent or empty data. Any other level throws
 * ParseException 1099.
 */
package VelneRia;

class NodeFactory extends NodeFactoryBase {
	public EdiNode createNode(int level) {
		return createNode(level, null, "");
	}

	public EdiNode createNode(int level, String data) {
		return createNode(level, null, data);
	}

	public EdiNode createNode(int level, ParentNode parent) {
		return createNode(level, parent, "");
	}

	/**
	 * Only levels 1, 3, 4 and 5 use parent and only level 2 uses data; levels 0 and 6 ignore both.
	 */
	public EdiNode createNode(int level, ParentNode parent, String data) {
		if (level == 0)
			return new RootNode();
		else if (level == 1)
			return new InterchangeNode(parent);
		else if (level == 6)
			return new OverallCountNode();
		else if (level == 3)
			return new GroupNode(parent);
		else if (level == 4)
			return new MessageNode(parent);
		else if (level == 5)
			return new SegmentNode(parent);
		else if (level == 2)
		{
			// Built from data alone; a call that passes a parent at this level gets a node without
			// that parent.
			return new CompositeElementNode(data);
		}

		throw new ParseException(1099, "Invalid EDINode type.");
	}
}
