/*
 * Base for reducers that turn a segment into one moment-style statistic: reduceSegment copies the
 * values into an array and hands it to the subclass's computeMoment, which may call centralMoment
 * with the exponent fixed at construction.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.io.Serializable;
import java.util.stream.DoubleStream;

import org.apache.commons.math3.stat.descriptive.moment.Mean;

abstract class Moment extends UnaryReducer<Double, Double> implements Serializable {

	private double moment;

	Moment(double moment) {
		this.moment = moment;
	}

	final protected double centralMoment(double[] values) {
		org.apache.commons.math3.stat.descriptive.moment.Mean mean = new Mean();
		double m = mean.evaluate(values);	
		org.apache.commons.math3.stat.descriptive.moment.StandardDeviation s = new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation();
		double std = s.evaluate(values);
		// Divides the summed deviations raised to moment by (n - 1) times the sample standard
		// deviation raised to moment; for 1, 2, 3 with moment 2 that is 2 / (2 * 1) = 1, and one
		// value gives 0 / 0 = NaN.
		return DoubleStream.of(values).map(v -> Math.pow(v - m, moment)).sum() /  ((values.length - 1) * Math.pow(std, moment));
	}
	
	protected abstract double computeMoment(double[] values);
	
	@Override
	public Double reduceSegment(Segment<Double> segment) {
		return computeMoment(segment.stream().mapToDouble(Observation::getValue).toArray());

	}

}
