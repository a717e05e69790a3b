/*
 * Checks a numeric key code by splitting it into two digit halves, running them through 13 rounds
 * of carry-free digit arithmetic, and accepting it when the second half ends up five digits or
 * fewer. The constructor does all the work; getCode and isValid only read the results.
 */
package app.camera;

import java.util.Vector;

/**
 * 
 * Validates a key code.
 *  
 */
public class CodeValidator {

    private String code = null;
    private String formatted = null;
    boolean         valid  = false;

    public CodeValidator(final String keyCode) {
        compute(keyCode);
    }

    private void compute(final String keyCode) {
        long a, b;
        int len;

        // Each half is length/2 digits, rounded down, so for an odd length the middle digit is not
        // used; a non-numeric half throws NumberFormatException, which leaves code null and valid
        // false.
        len = keyCode.length() >>> 1;

        try {
            a = Long.parseLong(keyCode.substring(0, len));
            b =
                Long.parseLong(keyCode.substring((keyCode.length() - len),
                    keyCode.length()));

            // Each round swaps the halves, then replaces the new b with the old a minus, digit by
            // digit, a function of the new a that is cut to len digits by the modulus.
            for (int i = 0; i < 13; i++) {
                long n1 = b;
                long n2 = a;
                a = n1;
                b = subtractDigits(n2,
                    combine(mix(mix(a, a), a), 9451392387L) % power(10, len));
            }

            code = Long.toString(a);
            formatted = formatCode(Long.toString(b));

            if (formatted.length() == 5) {
                valid = true;
            }
        } catch (final NumberFormatException e) {
            // doesn't matter
        }
    }

    /**
     * Pads to five digits, or returns an empty string when c is longer; for example "42" gives
     * "00042" and "123456" gives "".
     */
    private String formatCode(final String c) {
        String ret;

        if (c.length() == 5) {
            ret = c;
        } else if (c.length() > 5) {
            ret = "";
        } else if (c.length() == 4) {
            ret = "0" + c;
        } else if (c.length() == 3) {
            ret = "00" + c;
        } else if (c.length() == 2) {
            ret = "000" + c;
        } else {
            ret = "0000" + c;
        }

        return ret;
    }

    /**
     * Digit-wise multiplication without carries. Each digit of b times each digit of a is kept mod
     * 10, shifted into place, and the rows are summed with combine. For example mix(23, 23) gives
     * rows 69 and 460, which combine to 429.
     */
    private long mix(final long a, final long b) {
        final Vector buffer = new Vector(16);
        long prod;
        long sum;
        int digit1;
        int digit2;

        for (int i = 0; i < Long.toString(b).length(); i++) {
            digit1 = (int) (b / power(10, i)) % 10;
            sum = 0;

            for (int d = 0; d < Long.toString(a).length(); d++) {
                digit2 = (int) (a / power(10, d)) % 10;
                prod = (digit1 * digit2) % 10;
                sum += prod * power(10, d);
            }

            sum *= power(10, i);
            buffer.addElement(new Long(sum));
        }

        sum = 0;

        for (int k = 0; k < buffer.size(); k++) {
            sum = combine(sum, ((Long) buffer.elementAt(k)).longValue());
        }

        return sum;
    }

    /**
     * Adds digit by digit mod 10, with no carries, over as many digits as the larger value has;
     * for example combine(58, 67) gives 15.
     */
    public final long combine(final long a, final long b) {
        int i;
        long sum;

        sum = 0;

        if (a < b) {
            for (i = 0; i < Long.toString(b).length(); i++) {
                sum +=
                    (((a / power(10, i)) + (b / power(10, i))) % 10)
                        * power(10, i);
            }
        } else {
            for (i = 0; i < Long.toString(a).length(); i++) {
                sum +=
                    (((a / power(10, i)) + (b / power(10, i))) % 10)
                        * power(10, i);
            }
        }

        return sum;
    }

    /**
     * Subtracts b's digits from a's mod 10 over b's digit count. Any higher digits of a are kept
     * unchanged; for example subtractDigits(4321, 19) gives 12 + 4300 = 4312.
     */
    private long subtractDigits(final long a, final long b) {
        final String bStr = Long.toString(b);
        long del;
        long sum;

        sum = 0;

        if (Long.toString(a).length() > bStr.length()) {
            for (int i = 0; i < bStr.length(); i++) {
                del =
                    (((a / power(10, i)) % 10) + 10 - (b / power(10, i)) % 10)
                        % 10;
                sum += del * power(10, i);
            }

            sum +=
                ((a / power(10, bStr.length())) % 9223372036854775807L)
                    * power(10, bStr.length());
        } else {
            for (int i = 0; i < bStr.length(); i++) {
                del =
                    (((a / power(10, i)) % 10) + 10 - (b / power(10, i)) % 10)
                        % 10;
                sum += del * power(10, i);
            }
        }

        return sum;
    }

    /**
     * Repeated multiplication, so power(10, 3) is 1000; a result beyond the long range wraps
     * silently.
     */
    private long power(final long a, final int b) {
        long sum;

        if (b == 0) {
            return 1;
        }

        if (b == 1) {
            return a;
        }

        sum = a;

        for (int i = 0; i < b - 1; i++) {
            sum *= a;
        }

        return sum;
    }

    /**
     * Get the validated code
     */
    public final String getCode() {
        return code;
    }

    /**
     * Was the code valid?
     * 
     * @return true if the code was valid
     */
    public final boolean isValid() {
        return valid;
    }
}
