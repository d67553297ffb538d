// Stand-in for the platform versioning services' factory; the real one ships with the platform.
package com.lanvebex.enovia.versioning.factory;

import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;

public final class VersioningFactory
{
    private VersioningFactory()
    {
    }

    public static IVersioningServices getVersioningServices() throws ENOVersioningException
    {
        throw new ENOVersioningException("Versioning services are not available");
    }
}
