/*
 * Does signed int arithmetic on values scaled by 4096: fromInt converts in, multiply and divide
 * combine values, and toInt converts back, rounding to nearest. multiply and divide drop low bits
 * from large operands so that intermediate results stay within an int.
 */
package unnamed;

/*
    Fixed-point arithmetic with 12 fractional bits.
 */
public abstract class FixedPoint {

    private static int shift = 12;

    private static int guard = 4;

    private static int one;

    private static int mask = 0xFFF;

    private static int limit = 10000;

    private static int zero = 0;

    private static int pi;

    private static int[] table;

    static {
        one = 4096;
        pi = 12868;
        table = new int[]{one, 11134, 30266, 82270, 223636};
    }

    public static int getGuard(int x) {
        return guard;
    }

    /**
     * Rounds half away from zero: 2048 (0.5) becomes 1, and -2048 becomes -1.
     */
    public static int toInt(int x) {
        if (x < 0)
            return -(addRounding(-x, 0) >> shift);
        else
            return addRounding(x, 0) >> shift;
    }

    public static int fromInt(int x) {
        return x << shift;
    }


    private static int max(int a, int b) {
        return (a >= b) ? a : b;
    }

    /**
     * round is divide(5.0, 10.0). Because 10.0 has no fraction, this takes the integer path, 20480
     * / 10 = 2048, which is 0.5.
     */
    private static int addRounding(int x, int g) {
        int round = divide(fromInt(5), fromInt(10));

        if (x < 0)
            round = -round;

        return x + round;
    }

    /**
     * Splits each operand into whole and fractional bits and adds the four partial products.
     * Example: 1.5 × 2.5 is 6144 × 10240, giving 8192 + 2048 + 4096 + 1024 = 15360, which is 3.75.
     */
    public static int multiply(int a, int b) {
        boolean sign = false;
        int shift = FixedPoint.shift;
        int mask = FixedPoint.mask;


        // Whole operand: integer part times the other value, with no overflow check on this path.
        if ((a & mask) == 0)
            return (a >> shift) * b;

        if ((b & mask) == 0)
            return a * (b >> shift);

        if (((a < 0) && (b > 0)) || ((a > 0) && (b < 0)))
            sign = true;

        if (a < 0)
            a = -a;

        if (b < 0)
            b = -b;

        // While either operand reaches 2^(31 - shift), both lose a low bit so the partial products
        // fit in an int; the final shift restores the scale without those bits.
        while (max(a, b) >= (1 << (31 - shift))) {
            shift--;
            a >>= 1;
            b >>= 1;
            mask >>= 1;
        }

        int b00 = (a >> shift) * (b >> shift);
        b00 <<= shift;

        int b01 = ((a & ~mask) * (b & mask)) >> shift;

        int b10 = ((a & mask) * (b & ~mask)) >> shift;

        int b11 = ((a & mask) * (b & mask)) >> shift;

        b00 = b00 + b01 + b10 + b11;

        b00 <<= (FixedPoint.shift - shift);

        // A negative magnitude here means the sum wrapped past the int range.
        if (b00 < 0)
            throw new ArithmeticException("Overflow");


        return (sign) ? -b00 : b00;
    }

    /**
     * Example: divide(30, 1000), as Block uses for its speed, matches neither shortcut, so it
     * gives (30 << 12) / 1000 = 122.
     */
    public static int divide(int n, int d) {
        boolean sign = false;
        int shift = FixedPoint.shift;

        if (d == one)
            return n;

        // Whole divisor: plain integer division by its integer part, truncating toward zero.
        if ((d & mask) == 0)
            return n / (d >> shift);

        if (((n < 0) && (d > 0)) || ((n > 0) && (d < 0)))
            sign = true;

        if (n < 0)
            n = -n;

        if (d < 0)
            d = -d;

        // Keeps n << shift below 2^31 before the division.
        while (max(n, d) >= (1 << (31 - shift))) {
            n >>= 1;
            d >>= 1;
            shift--;
        }

        n = (n << shift) / d;

        n <<= (FixedPoint.shift - shift);

        return (sign) ? -n : n;
    }

    public static int subtract(int x, int y) {
        return x - y;
    }
}
