/*
 * Trains one model of a selecting algorithm on a data array as a Runnable, so the work can be
 * given to a thread or an executor. The algorithm, model index and data are fixed at construction
 * and passed unchanged to the algorithm's static training method.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.selecting.AbstractRegularSelectingAlgorithm;
import com.ibm.research.time_series.forecasting.util.PMLogger;

public final class TrainingTask2 implements Runnable {
    private double[] data;
    private int modelIndex;
    private AbstractRegularSelectingAlgorithm algorithm;

    public TrainingTask2(AbstractRegularSelectingAlgorithm algorithm, int modelIndex, double[] data) {
        this.algorithm = algorithm;
        this.modelIndex = modelIndex;
        this.data = data;
    }

    public final void run() {
        try {
            AbstractRegularSelectingAlgorithm.trainAlgorithmOf(this.algorithm, this.modelIndex, this.data);
        } catch (PMException e) {
            // A PMException is logged at fine level and swallowed, so run returns normally; other
            // exceptions still propagate to the caller.
            PMLogger.logger.fine("Ignoring exception while training: " + e.getMessage());
        }
    }
}
