package VelneRia;

import java.io.IOException;

/**
 * Hook a BitInputStream calls at each byte boundary before reading.
 */
interface ReadCallback {
    void onRead() throws IOException;
}
