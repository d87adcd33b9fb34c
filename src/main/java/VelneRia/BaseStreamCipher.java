package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A coder of a stream chain: reads its inputs, writes its outputs. The caller fills inputs and
 * outputs, hands the coder's property bytes to setProperties, then calls process.
 */
abstract class BaseStreamCipher {
    protected String password;
    List<TransformInput> inputs = new ArrayList<TransformInput>();
    List<OutputSink> outputs = new ArrayList<OutputSink>();
    private CoderConfig coder;

    protected BaseStreamCipher(long methodId) {
        this(new CoderConfig(methodId));
    }

    protected BaseStreamCipher(CoderConfig coder) {
        this.coder = coder;
    }

    public CoderConfig getCoder() {
        return coder;
    }

    public TransformInput getInput(int index) {
        return inputs.get(index);
    }

    public OutputSink getOutput(int index) {
        return outputs.get(index);
    }

    public abstract void process() throws ParseException;

    public boolean usesHeader() {
        return false;
    }

    /**
     * Takes the coder's property bytes. Coders without properties ignore them.
     */
    public void setProperties(byte[] properties) {
    }
}
