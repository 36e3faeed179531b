/*
 * Summarizes a numeric segment by converting every value to double and taking the general stats
 * from describe(). It then runs separate average, standard deviation, min, max and percentile
 * reducers over the same series and packs all the results into a NumericStats.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.core_transforms.general.Stats;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Describes a numerical TimeSeries.
 *
 * @param <T> The type that the TimeSeries contains. Must extend Number, as this is a numerical describe function.
 * @see NumericStats
 */
public class DescribeNumericalReducer<T extends Number> extends UnaryReducer<T, NumericStats> {

    private static final long serialVersionUID = -2326525070150157571L;

    @Override
    public NumericStats reduceSegment(Segment<T> segment) {
        TimeSeries<Double> numericTimeSeries = segment.toTimeSeries().map(k -> k.doubleValue());

        Stats basic = numericTimeSeries.describe();
        double average = numericTimeSeries.reduce(MathReducers.average());
        double stdd = numericTimeSeries.reduce(MathReducers.standardDeviation());
        // Min and max yield an OptionalDouble that is empty for an empty segment, and in that case
        // NaN is stored.
        double min = numericTimeSeries.reduce(MathReducers.min()).orElse(Double.NaN);
        double max = numericTimeSeries.reduce(MathReducers.max()).orElse(Double.NaN);
        // Percentiles 25, 50 and 75 give the quartiles, and the 50th is used as the median.
        double p25 = numericTimeSeries.reduce(MathReducers.percentile(25));
        double median = numericTimeSeries.reduce(MathReducers.percentile(50));
        double p75 = numericTimeSeries.reduce(MathReducers.percentile(75));

        return new NumericStats(basic, average, stdd, min, max, p25, median, p75);
    }

}
