/*
 * Tests the static grid rounding of TimeSeriesUtils, which is measured from a start tick, and the
 * ratio split of its data.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TimeSeriesUtilsTest {

    @Test
    void roundingMovesTicksToTheGridOnEitherSideOfStart() {
        // grid through 20 with step 5: 7 lies between 5 and 10
        assertEquals(10, TimeSeriesUtils.roundUp(20, 7, 5));
        // The grid is anchored at the start tick, so with step 5 starts 20 and 0 give the same
        // neighbours, 5 and 10, for tick 7.
        assertEquals(5, TimeSeriesUtils.roundDown(20, 7, 5));
        // grid through 0 with step 5
        assertEquals(10, TimeSeriesUtils.roundUp(0, 7, 5));
        assertEquals(5, TimeSeriesUtils.roundDown(0, 7, 5));
        // ticks on the grid stay
        assertEquals(5, TimeSeriesUtils.roundUp(20, 5, 5));
        assertEquals(10, TimeSeriesUtils.roundDown(0, 10, 5));
    }

    @Test
    void splitFollowsTheGivenRatio() {
        // With 100 values and ratio 0.25, the right part gets 25 values and the left part keeps
        // the other 75.
        TimeSeriesUtils utils = new TimeSeriesUtils(new double[100], 0.25f, 10);
        assertEquals(75, utils.leftPart().length);
        assertEquals(25, utils.rightPart().length);
        assertEquals(25, utils.lowerBound(100));
    }
}
