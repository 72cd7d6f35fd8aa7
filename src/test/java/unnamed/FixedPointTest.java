/*
 * Pins FixedPoint's scale of 4096 per whole unit, its rounding of halves away from zero, and the
 * fractions kept through multiply and divide.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The fixed-point timing that turns frame milliseconds into moves.
 */
public class FixedPointTest {

    @Test
    public void roundsHalfAwayFromZeroAndKeepsFractionsThroughMultiplyAndDivide() {
        // 6144 is 1.5 and rounds to 2, -1.5 rounds to -2, and 6143, just below 1.5, rounds to 1.
        assertEquals(2, FixedPoint.toInt(6144));
        assertEquals(-2, FixedPoint.toInt(-6144));
        assertEquals(1, FixedPoint.toInt(6143));
        // 50 pixels a second over 40 ms is 2 pixels
        int speed = FixedPoint.divide(50, 1000);
        assertEquals(2, FixedPoint.toInt(FixedPoint.multiply(speed, FixedPoint.fromInt(40))));
        assertEquals(FixedPoint.fromInt(3) / 2, FixedPoint.multiply(FixedPoint.fromInt(3), 2048));
        assertEquals(-6144, FixedPoint.divide(FixedPoint.fromInt(-3), FixedPoint.fromInt(2)));
        // 12288 is fromInt(3), and the delta of 1 allows for the last fractional bit.
        assertEquals(7 * 4096 / 3, FixedPoint.divide(FixedPoint.fromInt(7), 12288), 1);
    }
}
