// Stand-in for the platform kernel's exception; the real one ships with the platform.
package matrix.util;

public class MatrixException extends Exception
{
    public MatrixException(String message)
    {
        super(message);
    }
}
