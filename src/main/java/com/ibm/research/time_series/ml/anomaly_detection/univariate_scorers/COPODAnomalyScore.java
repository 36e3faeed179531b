package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.random.EmpiricalDistribution;
import org.apache.commons.math3.stat.descriptive.moment.Skewness;
import org.apache.commons.math3.util.FastMath;

public class COPODAnomalyScore extends AnomalyScore {

	private Logger logger = Logger.getLogger(this.getClass().getSimpleName()); 
	
	// Scores with a window size of 12 and a slide of 2
	public TimeSeries<Double> score(final TimeSeries<Double> timeSeries) {
		return score(timeSeries, 12, 2);
	}
		
	public TimeSeries<Double> score(final TimeSeries<Double> timeSeries, final int windowSize, final int slide) {
		// Transform the multivariate time series into a multi sub-seasons
		RealMatrix matrixFlattedTimeSeries;
		final Triple<MultiTimeSeries<Long,Double>, RealMatrix, long[]> res;				
		final MultiTimeSeries<Long, Double> flattenedTimeSeries;
		try {
			res = this.prepareScoring(timeSeries, windowSize, slide);
		} catch (AnomalyScoreException exception) {
			// A failed preparation gives an empty series or a single 0.0 point instead of an
			// exception.
			return postProcessing(exception.getAnomalyScore(), exception.getTicks());
		}
		matrixFlattedTimeSeries = res.getMiddle();
		flattenedTimeSeries = res.getLeft();
		
		/*****************************************************************
		 * 			# The detection will leverage the below formulas:
             # 1. Empirical CDF
             # F_{emp}(x)=\frac{1}{n}\sum_{i=1}^n 1\left\{X_i \le x\right\}=\frac{\mbox{number of
             # observations} \le x}{n}
             #
             # 2. Skewnewss
             # \sigma=\frac{E(X-\mu)^3}{\sigma^3}
             #
             # 3.Anomoly Score function:
             # O_{\rm H}({\bf x}) = \sum_{d=1}^d[-1·{\rm log}(F_{\rm left}^{d}({\bf x}_d))]^**
             # signsign(skewness_d-1)+[-1·{\rm log}(F_{\rm right}^{d}({\bf x}_d))]^**
             # signsign(skewness_d+1)+[-1·{\rm log}(F_{\rm skew}^{d}({\bf x}_d))]^**
             # ~otherwise.
		 */
		
		EmpiricalDistribution[] leftProb = new EmpiricalDistribution[windowSize];	
		EmpiricalDistribution[] rightProb = new EmpiricalDistribution[windowSize];
		double[] skew = new double[windowSize];
		
		logger.fine(() -> "Input: "+matrixFlattedTimeSeries.getRowDimension()+", "+matrixFlattedTimeSeries.getColumnDimension());
		// Each window position gets two distributions fitted over all windows: one on the values
		// and one on the negated values. The negated one gives the right tail, since P(X >= x)
		// equals P(-X <= -x).
		for (int i = 0; i < windowSize; i++){ 
			leftProb[i] = new EmpiricalDistribution(); 
			rightProb[i] = new EmpiricalDistribution();
			leftProb[i].load(matrixFlattedTimeSeries.getRow(i));
			rightProb[i].load(Arrays.stream(matrixFlattedTimeSeries.getRow(i)).map(element -> -element).toArray());
			// Only the sign of the skewness is kept. An undefined skewness counts as zero.
			double skewness = new Skewness().evaluate(matrixFlattedTimeSeries.getRow(i));
			skew[i] = Double.isNaN(skewness) ? 0.0 : FastMath.signum(skewness);
		}

		double[] outlierScore = new double[(int) flattenedTimeSeries.size()];
		for (int i = 0; i < flattenedTimeSeries.size(); i++){
			double score = 0.0;
			for (int j = 0; j < windowSize; j++){
				// l and r are never negative. A cumulative probability of 0 makes them infinite.
				double l = -1 * FastMath.log(leftProb[j].cumulativeProbability(matrixFlattedTimeSeries.getEntry(j, i)));
				double r = -1 * FastMath.log(rightProb[j].cumulativeProbability(-matrixFlattedTimeSeries.getEntry(j, i)));
				// With skew 1 or -1 the term is max(l, r); with skew 0 it is l + r. For example,
				// l=0.5 and r=1.2 give 1.2 and 1.7.
				double helper = FastMath.max(
						-l*FastMath.signum(skew[j]-1)+r*FastMath.signum(skew[j]+1),
						l);
				score += FastMath.max(helper,r);
			}
			outlierScore[i] = score;
		}
		return postProcessing(outlierScore, res.getRight());
	}

}
