// Stand-in for the platform file server client's output callback; the real one ships with the
// platform.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamSource
{
    /** The stream the next checked-out file, of this name, is written into. */
    OutputStream getNextOutputStream(String filename, boolean append) throws IOException;
}
