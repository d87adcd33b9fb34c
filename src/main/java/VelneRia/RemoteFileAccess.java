/*
 * Declares file operations at remote paths: opening read or write streams for a name under a path,
 * reading a path as text, and getting a length. Each may throw IOException or
 * RemoteFileAccessException.
 */
package VelneRia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RemoteFileAccess
{

    public abstract InputStream openRead(String path, String name, boolean option)
        throws IOException, RemoteFileAccessException;

    public abstract OutputStream openWrite(String path, String name, boolean option)
        throws IOException, RemoteFileAccessException;

    public abstract String readText(String path)
        throws IOException, RemoteFileAccessException;

    public abstract long length(String path)
        throws IOException, RemoteFileAccessException;
}
