// Stand-in for the platform kernel's business object, on the in-memory Store. The real one ships
// with the platform.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject
{
    private final String m_id;

    private BusinessObject(String id)
    {
        m_id = id;
    }

    /** Opens the object of this id; an unknown id fails with "... does not exist". */
    public static BusinessObject open(Context context, String id) throws MatrixException
    {
        synchronized (Store.get())
        {
            Store.get().object(id);
            return new BusinessObject(id);
        }
    }

    /** Locks the object for this context until its transaction ends or it shuts down. */
    public void lockForUpdate(Context context) throws MatrixException
    {
        synchronized (Store.get())
        {
            Store.get().lock(m_id, context);
        }
    }
}
