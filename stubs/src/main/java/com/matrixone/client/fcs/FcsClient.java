// Stand-in for the platform file server (FCS) client; the real one ships with the platform.
package com.matrixone.client.fcs;

import java.io.IOException;

public final class FcsClient
{
    /** A progress monitor that reports nothing. */
    public static final Object NULL_MONITOR = new Object();

    private FcsClient()
    {
    }

    public static void checkout(String ticket, String fcsUrl, String cookie, Object options, OutputStreamSource target, String host, Object monitor, boolean closeStreams) throws IOException
    {
        throw new IOException("File server is not available");
    }
}
