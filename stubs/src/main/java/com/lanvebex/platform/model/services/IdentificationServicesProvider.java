// Stand-in for the platform model's identification services, on the in-memory kernel Store. The
// real one ships with the platform.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;
import matrix.db.Store;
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
        /** The identifier of the object of this physical id; an unknown one fails. */
        public Oxid getOxidFromPid(Context context, String physicalId) throws MatrixException
        {
            synchronized (Store.get())
            {
                return new Oxid(Store.get().object(physicalId).physicalid);
            }
        }
    }
}
