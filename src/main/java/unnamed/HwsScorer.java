/*
 * Scores Holt-Winters parameter combinations for a grid optimizer. Each score call runs the
 * algorithm's error computation on the stored values with the given smoothing parameters and
 * returns its grid error. It also records the combination with its fitted model parameters in a
 * bounded list that keeps the 1000 lowest grid errors.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm$ErrorComputation;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSModelType;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSParameters;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleParameter;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.IParameterScorer;

import java.util.Map;

/**
 * A class that scores set of parameters.
 */
public final class HwsScorer implements IParameterScorer<DoubleParameter> {

	private final double[] weights;
	private HWSAlgorithm algorithm;
	private boolean[] flags;
	private double[] values;
    public final BoundedSortedList<ScoredParameters> results;

	public HwsScorer(HWSAlgorithm hwsAlgorithm, double[] weights,
			boolean[] zeroToMissing, double[] values, int seasonLength) {
		this.algorithm = hwsAlgorithm;
		this.weights = weights;
		this.flags = zeroToMissing;
        this.results = new BoundedSortedList<ScoredParameters>(1000);
        this.values = values;
	}

	public final double score(Map<String, DoubleParameter> parameters) {
		DoubleParameter alphaParam = parameters.get("alpha");
		double alpha = alphaParam.getValue();
		DoubleParameter betaParam = parameters.get("beta");
		// Only alpha is required; a missing beta or gamma defaults to 0, and a missing phi
		// defaults to 1.
		double beta = (betaParam == null) ? 0 : betaParam.getValue();
		DoubleParameter gammaParam = parameters.get("gamma");
		double gamma = (gammaParam == null) ? 0 : gammaParam.getValue();
		DoubleParameter phiParam = parameters.get("phi");
		double phi = (phiParam == null) ? 1 : phiParam.getValue();

		// run is called directly, so the computation happens on the calling thread.
		HWSAlgorithm$ErrorComputation task;
		(task = new HWSAlgorithm$ErrorComputation(algorithm, weights,
				flags, values, alpha, beta, gamma, phi)).run();
		
		HWSParameters params = task.getModelParameters();
		// Runs that yield no model parameters are not recorded, but their grid error is still
		// returned.
		if (params != null) {
			HWSModelType modelType = task.hwsAlgorithm.getModelType(false);
			this.results.add(new ScoredParameters(task.gridError, task.sse, parameters, modelType,
					params));
		}

		return task.gridError;
	}
}
