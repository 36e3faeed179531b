package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Set;

/**
 * Creates the segmentation transforms of this package. Each one turns a series into a series of
 * segments.
 */
public class CoreSegmentationTransformers {

	/** a new segment starts wherever isChange(previous value, value) holds */
	public static <T> UnaryTransform<T, Segment<T>> changeBased(BinaryMapFunction<T, T, Boolean> isChange) {
		return new ChangeBasedSegmentation<>(isChange);
	}

	/**
	 * For each anchor (a value passing anchorF), a segment of up to leftWindow records before and
	 * rightWindow records after it.
	 */
	public static <T> UnaryTransform<T, Segment<T>> anchorByRecord(FilterFunction<T> anchorF, int leftWindow, int rightWindow, double perc, boolean enforceSize, boolean includeAnchor) {
		return new AnchorBasedSegmentationByRecord<>(anchorF, leftWindow, rightWindow, perc, enforceSize, includeAnchor);
	}

	/** time windows as long as the clock time that best fits the mean inter-arrival time */
	public static <T> UnaryTransform<T, Segment<T>> autoClock(Set<Long> clockTimes, double factor, int minSampleSize) {
		return new AutoClockBasedSegmentation<>(clockTimes, factor, minSampleSize);
	}

	public static <T> UnaryTransform<T, Segment<T>> autoClock(Set<Long> clockTimes, double factor) {
		return new AutoClockBasedSegmentation<>(clockTimes, factor);
	}

	/** windows of window consecutive observations, one every step observations */
	public static <T> UnaryTransform<T, Segment<T>> count(long window, long step, boolean enforceSize) {
		return new CountBasedSegmentation<>(window, step, enforceSize);
	}

	/** windows of window ticks, one every step ticks */
	public static <T> UnaryTransform<T, Segment<T>> time(long window, long step, Padding padding, ResultingTimeStamp resultingTimeStamp) {
		return new TimeBasedSegmentation<>(window, step, padding, resultingTimeStamp);
	}

	/** for each anchor, the segment from windowBack ticks before it to windowForward ticks after */
	public static <T> UnaryTransform<T, Segment<T>> anchor(FilterFunction<T> anchorF, long windowBack, long windowForward, double perc) {
		return new AnchorBasedSegmentation<>(anchorF, windowBack, windowForward, perc);
	}

	/** segments between the markers found by markerTransform and filter */
	public static <T> UnaryTransform<T, Segment<T>> marker(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> filter,
			boolean includeOpen, boolean includeClose, boolean leftSubset) {
		return new MarkerBasedSegmentation<>(markerTransform, filter, includeOpen, includeClose, leftSubset);
	}

	/** segments from a start marker to an end marker */
	public static <T> UnaryTransform<T, Segment<T>> dualMarker(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> startFilter, FilterFunction<Segment<T>> endFilter,
			boolean includeStart, boolean includeEnd, boolean startOnFirst, boolean endOnFirst) {
		return new DualMarkerBasedSegmentation<>(markerTransform, startFilter, endFilter, includeStart, includeEnd, startOnFirst, endOnFirst);
	}

	/** one segment per key, holding all observations with that key */
	public static <T, K> UnaryTransform<T, Segment<T>> groupBy(UnaryMapFunction<Observation<T>, K> toKey) {
		return new GroupBasedSegmentation<>(toKey);
	}

	/** each observation as a segment of its own, at its tick */
	public static <T> UnaryTransform<T, Segment<T>> identity() {
		return new CountBasedSegmentation<>(1, 1, true);
	}
}
