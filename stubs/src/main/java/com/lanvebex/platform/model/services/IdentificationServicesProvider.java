// Stand-in for the platform model's identification services; the real one ships with the
// platform.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class IdentificationServicesProvider
{
    private IdentificationServicesProvider()
    {
    }

    public static OxidService getOxidService()
    {
        return new OxidService();
    }

    public static final class OxidService
    {
        public Oxid getOxidFromPid(Context context, String physicalId) throws MatrixException
        {
            throw new MatrixException("Kernel store is not available");
        }
    }
}
