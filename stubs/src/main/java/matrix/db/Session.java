// Stand-in for the platform kernel's session; the real one ships with the platform.
package matrix.db;

public class Session
{
    private final String m_cookieString;
    private final String m_host;

    public Session(String cookieString, String host)
    {
        m_cookieString = cookieString;
        m_host = host;
    }

    public String getCookieString()
    {
        return m_cookieString;
    }

    public String getHost()
    {
        return m_host;
    }
}
