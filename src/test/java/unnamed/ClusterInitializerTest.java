/*
 * Tests the cluster initializers on three series of equal length and checks the vectors they
 * produce. The random initializer must return the requested number of centroids. Each centroid
 * must equal a data row, and a fixed seed must give the same picks. The zero initializer must give
 * zero vectors as wide as the series and keep the keys in order. Series of unequal length must be
 * rejected when the initializer is built.
 */
package unnamed;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class ClusterInitializerTest {
    /**
     * Each series becomes one data row, so the data reads {1,2,3}, {4,5,6}, {7,8,9}, with keys 0,
     * 1 and 2.
     */
    private static MultiTimeSeries<Integer, Double> input() {
        return MultiTimeSeries.fromTimeSeriesList(Arrays.asList(
                TimeSeries.list(Arrays.asList(1.0, 2.0, 3.0)),
                TimeSeries.list(Arrays.asList(4.0, 5.0, 6.0)),
                TimeSeries.list(Arrays.asList(7.0, 8.0, 9.0))));
    }

    @Test
    void randomInitializerPicksDataRows() {
        // Four clusters are drawn from three rows, so at least one row must repeat; the test
        // requires only that each pick is some row.
        RandomClusterInitializer<Integer> initializer = new RandomClusterInitializer<>(input(), new PrincipalComponentSolver(), 4, 11L);
        double[][] clusters = initializer.getInitialClusters();
        assertEquals(4, initializer.getNumClusters());
        assertEquals(4, clusters.length);
        for (double[] cluster : clusters) {
            // The message prints the centroid that matched no row.
            assertTrue(Arrays.stream(initializer.getData()).anyMatch(row -> Arrays.equals(row, cluster)), Arrays.toString(cluster));
        }
        // the same seed picks the same rows
        double[][] again = new RandomClusterInitializer<>(input(), new PrincipalComponentSolver(), 4, 11L).getInitialClusters();
        assertArrayEquals(clusters, again);
        // the reducer gives the single vector view of rows: the column means here
        assertArrayEquals(new double[]{4.0, 5.0, 6.0}, new ZeroClusterInitializer<>(input(), new MatrixProfileComputer(), 1).reduce(initializer.getData()), 1e-12);
    }

    @Test
    void zeroInitializerGivesZeroCentroidsOfTheSeriesLength() {
        ZeroClusterInitializer<Integer> initializer = new ZeroClusterInitializer<>(input(), new PrincipalComponentSolver(), 2);
        assertEquals(2, initializer.getNumClusters());
        // Two centroids, each three zeros wide, because the width follows the series length of 3
        // and not the number of series.
        assertArrayEquals(new double[2][3], initializer.getInitialClusters());
        assertEquals(Arrays.asList(0, 1, 2), initializer.getKeys());
    }

    @Test
    void seriesOfOtherLengthsAreRejected() {
        MultiTimeSeries<Integer, Double> uneven = MultiTimeSeries.fromTimeSeriesList(Arrays.asList(
                TimeSeries.list(Arrays.asList(1.0, 2.0, 3.0)), TimeSeries.list(Arrays.asList(1.0))));
        // Lengths 3 and 1 differ, so the constructor throws before any clusters are requested.
        assertThrows(TSRuntimeException.class, () -> new ZeroClusterInitializer<>(uneven, new PrincipalComponentSolver(), 1));
    }
}
