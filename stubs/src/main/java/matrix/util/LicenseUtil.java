// Stand-in for the platform's licence server. It grants no product: every answer is "false".
package matrix.util;

import java.util.Arrays;

import matrix.db.Context;

public final class LicenseUtil
{
    private LicenseUtil()
    {
    }

    /**
     * Answers one entry per product asked for, "true" when the user holds a licence for it. This
     * stand-in has no licence to give, so each answer is "false".
     */
    public static String[] validateProducts(Context context, String[] products) throws MatrixException
    {
        String[] answers = new String[products.length];
        Arrays.fill(answers, "false");
        return answers;
    }
}
