// Stand-in for the platform versioning services' exception; the real one ships with the platform.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningException extends Exception
{
    public ENOVersioningException(String message)
    {
        super(message);
    }
}
