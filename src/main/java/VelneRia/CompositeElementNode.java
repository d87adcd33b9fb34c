package VelneRia;

/**
 * EDI composite element node holding its data.
 */
class CompositeElementNode extends EdiNode {
    final String data;

    CompositeElementNode(String data) {
        this.data = data;
    }
}
