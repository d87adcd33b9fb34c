/*
 * Holds two argument objects, one for encoding and one for decoding, set once at construction and
 * returned unchanged by the getters.
 */
package VelneRia;

/**
 * Arguments handed to packet encoding and decoding.
 */
class CodecContext {
    private final Object encodeArgs;
    private final Object decodeArgs;

    CodecContext(Object encodeArgs, Object decodeArgs) {
        this.encodeArgs = encodeArgs;
        this.decodeArgs = decodeArgs;
    }

    public Object getEncodeArgs() {
        return encodeArgs;
    }

    public Object getDecodeArgs() {
        return decodeArgs;
    }
}
