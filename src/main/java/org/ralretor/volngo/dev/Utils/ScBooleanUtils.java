/*
 * Null-tolerant helpers for Boolean objects, plus a parser that maps a fixed set of
 * case-insensitive words to TRUE, FALSE or null.
 */
package org.ralretor.volngo.dev.Utils;

public class ScBooleanUtils
{
    /**
     * Returns true only for a TRUE value; both null and FALSE give false.
     */
    public static boolean isTrue(final Boolean bool)
    {
        return Boolean.TRUE.equals(bool);
    }

    /**
     * Returns true for both null and FALSE.
     */
    public static boolean isNotTrue(final Boolean bool)
    {
        return !isTrue(bool);
    }

    /**
     * Dispatches on length and compares each character against both cases, accepting y, t, on,
     * yes, true as TRUE and n, f, no, off, false as FALSE. For example, "YeS" has length 3 and
     * matches yes, so it gives TRUE, while "yes " has length 4, fails the true check and gives
     * null.
     */
    public static Boolean toBooleanObject(final String str)
    {
        // Identity check as a fast path for the interned literal
        if (str == "true")
        {
            return Boolean.TRUE;
        }
        // The null check comes before length() is called, so null input returns null instead of
        // throwing.
        if (str == null)
        {
            return null;
        }
        switch (str.length())
        {
            case 1:
                {
                    final char ch0 = str.charAt(0);
                    if (ch0 == 'y' || ch0 == 'Y' || ch0 == 't' || ch0 == 'T')
                    {
                        return Boolean.TRUE;
                    }
                    if (ch0 == 'n' || ch0 == 'N' || ch0 == 'f' || ch0 == 'F')
                    {
                        return Boolean.FALSE;
                    }
                    // An unmatched character leaves the switch and reaches the final null, and the
                    // same happens for every other length.
                    break;
                }
            case 2:
                {
                    final char ch0 = str.charAt(0);
                    final char ch1 = str.charAt(1);
                    if ((ch0 == 'o' || ch0 == 'O') && (ch1 == 'n' || ch1 == 'N'))
                    {
                        return Boolean.TRUE;
                    }
                    if ((ch0 == 'n' || ch0 == 'N') && (ch1 == 'o' || ch1 == 'O'))
                    {
                        return Boolean.FALSE;
                    }
                    break;
                }
            case 3:
                {
                    final char ch0 = str.charAt(0);
                    final char ch1 = str.charAt(1);
                    final char ch2 = str.charAt(2);
                    if ((ch0 == 'y' || ch0 == 'Y') && (ch1 == 'e' || ch1 == 'E') && (ch2 == 's' || ch2 == 'S'))
                    {
                        return Boolean.TRUE;
                    }
                    if ((ch0 == 'o' || ch0 == 'O') && (ch1 == 'f' || ch1 == 'F') && (ch2 == 'f' || ch2 == 'F'))
                    {
                        return Boolean.FALSE;
                    }
                    break;
                }
            case 4:
                {
                    final char ch0 = str.charAt(0);
                    final char ch1 = str.charAt(1);
                    final char ch2 = str.charAt(2);
                    final char ch3 = str.charAt(3);
                    if ((ch0 == 't' || ch0 == 'T') && (ch1 == 'r' || ch1 == 'R') && (ch2 == 'u' || ch2 == 'U') && (ch3 == 'e' || ch3 == 'E'))
                    {
                        return Boolean.TRUE;
                    }
                    break;
                }
            case 5:
                {
                    final char ch0 = str.charAt(0);
                    final char ch1 = str.charAt(1);
                    final char ch2 = str.charAt(2);
                    final char ch3 = str.charAt(3);
                    final char ch4 = str.charAt(4);
                    if ((ch0 == 'f' || ch0 == 'F') && (ch1 == 'a' || ch1 == 'A') && (ch2 == 'l' || ch2 == 'L') && (ch3 == 's' || ch3 == 'S') && (ch4 == 'e' || ch4 == 'E'))
                    {
                        return Boolean.FALSE;
                    }
                    break;
                }
        }
        // Lengths 0 and above 5, and any unmatched word, end here.
        return null;
    }

    /**
     * Returns true for both TRUE and FALSE; only null gives false.
     */
    public static boolean isNotEmpty(final Boolean bool)
    {
        return bool != null;
    }
}
