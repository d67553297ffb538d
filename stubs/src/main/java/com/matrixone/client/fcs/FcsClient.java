// Stand-in for the platform file server (FCS) client: it serves the stream files of the in-memory
// kernel Store in this process. The real one ships with the platform.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import matrix.db.Store;
import matrix.util.MatrixException;

public final class FcsClient
{
    /** A progress monitor that reports nothing. */
    public static final Object NULL_MONITOR = new Object();

    private FcsClient()
    {
    }

    /**
     * Writes each file the ticket names ("physicalid/filename", one per line) into the stream the
     * target gives for that file name.
     */
    public static void checkout(String ticket, String fcsUrl, String cookie, Object options, OutputStreamSource target, String host, Object monitor, boolean closeStreams) throws IOException
    {
        for (String file : ticket.split("\n"))
        {
            int slash = file.indexOf('/');
            String filename = file.substring(slash + 1);
            String content;
            synchronized (Store.get())
            {
                try
                {
                    content = Store.get().object(file.substring(0, Math.max(slash, 0))).files.get(filename);
                }
                catch (MatrixException e)
                {
                    throw new IOException(e.getMessage());
                }
            }
            if (content == null) throw new IOException("Invalid ticket: no file " + file);
            OutputStream out = target.getNextOutputStream(filename, false);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            if (closeStreams) out.close();
        }
    }
}
