/*
 * Selects up to k observations of a segment whose positions hold the largest finite matrix-profile
 * values above zero, ordered largest first. After each pick the neighbourhood given by the
 * exclusion zone is masked out. Profile indices are used directly as positions within the segment.
 */
package com.ibm.research.time_series.ml.matrix_profile;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Finds discords in a time-series
 */
class DiscordReducer extends UnaryReducer{

	private double matrixProfile[];
	private int exclusionZone;
	private int k;
	
	DiscordReducer(double mp[], int ez, int k){
		this.matrixProfile = mp;
		this.exclusionZone = ez; 
		this.k = k;
	}

	@Override
    public Object clone() {
		// The profile array reference is shared; reduction only reads it because the index search
		// works on its own clone.
		return new DiscordReducer(matrixProfile, exclusionZone, k);
	}

	@Override
    public List<Observation<Double>> reduceSegment(Segment s) {
		int indices[] = MatrixProfiles.topKDiscordIndices(matrixProfile, exclusionZone, k);
		final List<Observation<Double>> observations = (List<Observation<Double>>) s.stream().collect(Collectors.toList());
		// Each index must be below the segment size, otherwise get throws
		// IndexOutOfBoundsException.
		final List<Observation<Double>> discords = IntStream.of(indices).mapToObj(x->observations.get(x)).collect(Collectors.toList());
		return discords;
	}


	
}
