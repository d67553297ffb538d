// Stand-in for the platform kernel's MQL command; the real one ships with the platform.
package matrix.db;

import java.util.Map;

import matrix.util.MatrixException;

public class MQLCommand
{
    private String m_result = "";
    private String m_error = "";

    public static String exec(Context context, String command, Map<String, String> args) throws MatrixException
    {
        throw new MatrixException("Kernel store is not available");
    }

    public static String exec(Context context, String command, Map<String, String> args, String where, Map<String, String> whereArgs) throws MatrixException
    {
        throw new MatrixException("Kernel store is not available");
    }

    public boolean executeCommand(Context context, String command, String[] args) throws MatrixException
    {
        m_result = "";
        m_error = "Kernel store is not available";
        return false;
    }

    public String getResult()
    {
        return m_result;
    }

    public String getError()
    {
        return m_error;
    }
}
