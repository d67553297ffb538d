// Stand-in for the platform's business object utilities, on the in-memory kernel Store. The real
// one ships with the platform.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public final class mxBus
{
    private mxBus()
    {
    }

    /** Deletes the object and its paths; an unknown id fails. */
    public static void delete(Context context, String id) throws MatrixException
    {
        Store store = Store.get();
        synchronized (store)
        {
            store.delete(id);
        }
    }
}
