// Stand-in for the platform's business object utilities; the real one ships with the platform.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class mxBus
{
    private mxBus()
    {
    }

    public static void delete(Context context, String id) throws MatrixException
    {
        throw new MatrixException("Kernel store is not available");
    }
}
