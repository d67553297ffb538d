// Stand-in for the platform kernel's context: one signed-in user, its session and its
// transaction state. The real one ships with the platform.
package matrix.db;

import matrix.util.MatrixException;

public class Context
{
    private final String m_user;
    private final Session m_session;
    private boolean m_transactionActive = false;
    private boolean m_shutdown = false;

    public Context(String user, Session session)
    {
        m_user = user;
        m_session = session;
    }

    public String getUser()
    {
        return m_user;
    }

    public Session getSession()
    {
        return m_session;
    }

    public boolean isTransactionActive()
    {
        return m_transactionActive;
    }

    /**
     * Starts a transaction, for update when the flag is true.
     */
    public void start(boolean update) throws MatrixException
    {
        if (m_shutdown) throw new MatrixException("Context has been shut down");
        if (m_transactionActive) throw new MatrixException("Transaction already active");
        m_transactionActive = true;
    }

    public void commit() throws MatrixException
    {
        end();
    }

    public void abort() throws MatrixException
    {
        end();
    }

    public void shutdown() throws MatrixException
    {
        m_transactionActive = false;
        m_shutdown = true;
        unlock();
    }

    private void end() throws MatrixException
    {
        if (!m_transactionActive) throw new MatrixException("No transaction active");
        m_transactionActive = false;
        unlock();
    }

    /** Releases the update locks this context holds. */
    private void unlock()
    {
        synchronized (Store.get())
        {
            Store.get().unlockAll(this);
        }
    }
}
