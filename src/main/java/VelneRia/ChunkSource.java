package VelneRia;

/**
 * Supplies the chunks of a ChunkedInputStream; appending nothing means the end.
 */
interface ChunkSource {
    void readChunk(ByteArrayBuilder into);
}
