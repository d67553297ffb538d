// Stand-in for the platform kernel's business object; the real one ships with the platform.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject
{
    public static BusinessObject open(Context context, String id) throws MatrixException
    {
        throw new MatrixException("Kernel store is not available");
    }

    public void lockForUpdate(Context context) throws MatrixException
    {
        throw new MatrixException("Kernel store is not available");
    }
}
