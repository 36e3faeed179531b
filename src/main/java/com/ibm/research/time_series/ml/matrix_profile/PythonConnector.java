/*
 * Exposes the discord, motif and FLUSS computations of MatrixProfiles through List-based
 * signatures. Each List is unboxed into a primitive array before delegating, and the FLUSS scores
 * are boxed back into a List. A null element in any list fails with NullPointerException during
 * unboxing.
 */
package com.ibm.research.time_series.ml.matrix_profile;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

/*
 * Python connector
 */
public class PythonConnector {

	/**
	 * The whole series is reduced as one segment, so the returned observations come from ref.
	 */
	public static List<Observation<Double>> discords(final TimeSeries<Double> ref, final List<Double> mp, final int ez, final int k) {
		return ref.reduce(MatrixProfiles.discords(mp.stream().mapToDouble(d->d).toArray(), ez, k));
	}

	/**
	 * pi entries index into mp, so both lists must describe the same profile. An ex of -1.0
	 * selects half the subsequence length, and a window_size of -1 removes the motif-size limit.
	 */
	public static Pair<List<List<Integer>>,double[]> motifs(TimeSeries<Double> ref, final List<Double> mp, final List<Integer> pi, final int m, final double threshold, final int window_size, final double ex) throws CloneNotSupportedException {
		return MatrixProfiles.motifs(ref, new Pair<>(mp.stream().mapToDouble(d->d).toArray(), pi.stream().mapToInt(d->d).toArray()),m,threshold, window_size, ex);
	}

	/**
	 * With excl other than -1, the first and last excl scores are overwritten with 1.
	 */
	public static List<Double> fluss(List<Integer> pi, int excl) {
		return DoubleStream.of( MatrixProfiles.fluss(pi.stream().mapToInt(x->x).toArray(), excl ) ).boxed().collect(Collectors.toList());
	}
	
	
	
}
