/*
 * Wraps reducers from MathReducers so their results come back as concrete types: max and min turn
 * an absent OptionalDouble into NaN, while crossCorrelation and autoCorrelation cast the generic
 * result to a List of doubles. Each wrapper asks MathReducers for a fresh reducer on every
 * reduceSegment call and delegates to it.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.List;
import java.util.OptionalDouble;

public class PythonMathReducers {
	

	public static UnaryReducer<Double, Double> max(){
		return new UnaryReducer<Double, Double>() {

			@Override
			public final Double reduceSegment(Segment<Double> segment) {
				// An empty segment has no maximum, so it is reported as NaN.
				OptionalDouble x = (OptionalDouble) MathReducers.max().reduceSegment(segment);
				if (x.isPresent()) {
					return x.getAsDouble();
				}else {
					return Double.NaN;
				}
			}
		};
	}
	
	public static UnaryReducer<Double, Double> min(){
		return new UnaryReducer<Double, Double>() {

			@Override
			public final Double reduceSegment(Segment<Double> segment) {
				// An empty segment has no minimum, so it is reported as NaN.
				OptionalDouble x = (OptionalDouble) MathReducers.min().reduceSegment(segment);
				if (x.isPresent()) {
					return x.getAsDouble();
				}else {
					return Double.NaN;
				}
			}
		};
	}
	
	public static BinaryReducer<Double, Double, List<Double>> crossCorrelation(){
		return new BinaryReducer<Double, Double, List<Double>>() {

			@Override
			public final List<Double> reduceSegment(Segment<Double> segment1, Segment<Double> segment2) {
				// Only the List type is checked by this cast at run time, not the element type.
				return ((List<Double>) MathReducers.crossCorrelation().reduceSegment(segment1, segment2));
			}
		};
	}
	
	public static UnaryReducer<Double, List<Double>> autoCorrelation(){
		return new UnaryReducer<Double, List<Double>>() {

			@Override
			public final List<Double> reduceSegment(Segment<Double> segment) {
				return ((List<Double>) MathReducers.autoCorrelation().reduceSegment(segment)); 
			}
		};
	}

}
