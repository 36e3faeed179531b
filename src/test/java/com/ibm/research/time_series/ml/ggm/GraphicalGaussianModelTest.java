/*
 * Checks that two series rising together end up in one cluster apart from an alternating series.
 * The data passes through the correlation matrix, the threshold clustering and the binarized graph
 * of GraphicalGaussianModel. A second test checks that its main prints a 3 by 3 matrix.
 */
package com.ibm.research.time_series.ml.ggm;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import org.apache.commons.math3.linear.RealMatrix;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class GraphicalGaussianModelTest {

    @Test
    void correlatedSeriesEndInOneCluster() {
        // 0 and 1 rise together, 2 has nothing to do with them
        MultiTimeSeries<Integer, Double> mts = MultiTimeSeries.fromTimeSeriesList(Arrays.asList(
                TimeSeries.list(Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0, 6.0)),
                TimeSeries.list(Arrays.asList(2.0, 4.1, 5.9, 8.0, 10.2, 12.0)),
                TimeSeries.list(Arrays.asList(1.0, -1.0, 1.0, -1.0, 1.0, -1.0))));
        RealMatrix correlation = CovarianceMatrix.compute(mts, MathReducers.correlation());
        assertEquals(1.0, correlation.getEntry(0, 0), 1e-9);
        assertTrue(correlation.getEntry(0, 1) > 0.99);

        // At threshold 0.9 the pair 0 and 1, correlated above 0.99, forms the first cluster, and
        // no later cluster holds either.
        List<Set<Integer>> clusters = new GraphCluster(correlation).cluster(0.9);
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), clusters.get(0));
        assertTrue(clusters.stream().skip(1).noneMatch(c -> c.contains(0) || c.contains(1)));

        RealMatrix graph = GraphicalGaussianModel.compute(mts, MathReducers.correlation(), 3, 0.9);
        assertEquals(1.0, graph.getEntry(0, 1));
        // The graph holds 1.0 where series are linked and 0.0 otherwise.
        assertEquals(0.0, graph.getEntry(0, 2));
    }

    @Test
    void mainPrintsTheBinarizedMatrix() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            GraphicalGaussianModel.main(new String[0]);
        } finally {
            // Restoring System.out in finally keeps a failing main from leaving output redirected
            // for later tests.
            System.setOut(original);
        }
        // trim drops the trailing line ending of the printed matrix.
        assertEquals("Array2DRowRealMatrix{{1.0,1.0,1.0},{1.0,1.0,1.0},{1.0,1.0,1.0}}", out.toString().trim());
    }
}
