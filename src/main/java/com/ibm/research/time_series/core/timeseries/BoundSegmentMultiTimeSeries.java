package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;

import java.io.Serializable;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Multi time series whose observations are Segments. Every operation that keeps segments returns
 * this type, so segment methods stay available.
 */
public class BoundSegmentMultiTimeSeries<K, T> extends BoundMultiTimeSeries<K, Segment<T>>
{

  public BoundSegmentMultiTimeSeries(BoundMultiTimeSeries<K, Segment<T>> other)
  {
    super(other);
  }
  
  public BoundSegmentMultiTimeSeries(Map<K, BoundTimeSeries<Segment<T>>> boundTimeSeriesMap)
  {
    super(boundTimeSeriesMap);
  }
  
  /**
   * Adds the provided annotations to all Segments in this multi time series 
   * @param annotations the annotations to add, keyed by annotation name
   * @return a BoundSegmentMultiTimeSeries with the given annotations on each of the segments
   */
  public <T2 extends Serializable> BoundSegmentMultiTimeSeries<K, T> addSegmentAnnotations(
      Map<String, UnaryReducer<T, T2>> annotations)
  {
    return new BoundSegmentMultiTimeSeries<K, T>(map(nm -> {
      // The original start and end are reused, so segment bounds stay the same even though the
      // contents now carry annotations.
      return Segment.fromSeries(nm.start, nm.end, nm.addAnnotations(annotations));
    }));
  }
  
  /**
   * Adds the provided annotation to all Segments in this multi time series 
   * @param newAnnotationName the name of the annotation to add
   * @param newAnnotationComputation the reducer computing the annotation value for each segment
   * @return a BoundSegmentMultiTimeSeries with the given annotation on each of the segments
   */
  public <T2 extends Serializable> BoundSegmentMultiTimeSeries<K, T> addSegmentAnnotation(
      String newAnnotationName,
      UnaryReducer<T, T2> newAnnotationComputation)
  {
    return new BoundSegmentMultiTimeSeries<K, T>(map(nm -> {
      return Segment.fromSeries(nm.start, nm.end, nm.addAnnotation(newAnnotationName, newAnnotationComputation));
    }));
  }
  
  /**
   * Adds the provided annotation to all Segments in this multi time series 
   * @param newAnnotationName the name of the annotation to add
   * @param newAnnotationComputation the function computing the annotation value for each segment
   * @return a BoundSegmentMultiTimeSeries with the given annotation on each of the segments
   */
  public <T2 extends Serializable> BoundSegmentMultiTimeSeries<K, T> addSegmentAnnotation(
      String newAnnotationName,
      UnaryMapFunction<Segment<T>, T2> newAnnotationComputation)
  {
    // Adapts the whole-segment function to a reducer so it can go through the same annotation path
    // as the other overloads.
    UnaryReducer<T, T2> reducer = new UnaryReducer<T, T2>()
    {
      @Override
      public T2 reduceSegment(Segment<T> segment)
      {
        return newAnnotationComputation.evaluate(segment);
      }
    };
    return new BoundSegmentMultiTimeSeries<K, T>(map(nm -> {
      return Segment.fromSeries(nm.start, nm.end, nm.addAnnotation(newAnnotationName, reducer));
    }));
  }
  
  /**
   * Transform each of the {@link Segment}s in this BoundSegmentMultiTimeSeries
   * @param unaryTransform the transformation to apply to each of the segments
   * @return a BoundSegmentMultiTimeSeries with the given transformation applied against all segments
   */
  public <T2> BoundSegmentMultiTimeSeries<K,T2> transformSegments(UnaryTransform<T,T2> unaryTransform)
  {
    return new BoundSegmentMultiTimeSeries<K,T2>(map(nm -> {
      // Bounds come from the original segment, not from the transformed contents, so they hold
      // even if the transform drops edge values.
      return Segment.fromSeries(nm.start, nm.end, nm.transform(unaryTransform));
    }));
  }
  
  /**
   * Map each of the {@link Segment}s in this BoundSegmentMultiTimeSeries
   * @param unaryMapFunction the map to apply to each of the segments
   * @return a BoundSegmentMultiTimeSeries with the given transformation applied against all segments
   */
  public <T2> BoundSegmentMultiTimeSeries<K,T2> mapSegments(UnaryMapFunction<T,T2> unaryMapFunction)
  {
    return new BoundSegmentMultiTimeSeries<K,T2>(map(nm -> {
      return Segment.fromSeries(nm.start, nm.end, nm.map(unaryMapFunction));
    }));
  }
  
  /**
   * "Flattens" the segment multi time series so that each segment becomes its own series,
   * keyed by the original key and the time tick of the segment
   * @return a BoundMultiTimeSeries with one series per segment
   */
  public BoundMultiTimeSeries<Pair<K, Long>, T> flatten()
  {
    // Each segment becomes its own series. Collectors.toMap throws IllegalStateException if one
    // key has two observations at the same time tick, and throws NullPointerException if a segment
    // value is null. Processing in parallel does not affect the result, because it is collected
    // into a map.
    return new BoundMultiTimeSeries<Pair<K, Long>, T>(boundTimeSeriesMap.entrySet().parallelStream().flatMap(e -> {
      return e.getValue().stream().map(obs -> {
        return new Pair<Pair<K, Long>, Segment<T>>(new Pair<>(e.getKey(), obs.getTimeTick()), obs.getValue());
      });
    }).collect(Collectors.toMap(k -> k.left, k -> k.right)));
  }
  
  /**
   * Like flatten, but the second key part is computed from each segment. The function must give
   * distinct values within one key, or toMap throws on the duplicate.
   */
  public <K2> BoundMultiTimeSeries<Pair<K, K2>, T> flatten(UnaryMapFunction<Segment<T>,K2> flatten)
  {
    return new BoundMultiTimeSeries<Pair<K, K2>, T>(boundTimeSeriesMap.entrySet().parallelStream().flatMap(e -> {
      return e.getValue().stream().map(obs -> {
        return new Pair<Pair<K, K2>, Segment<T>>(new Pair<>(e.getKey(), flatten.evaluate(obs.getValue())), obs.getValue());
      });
    }).collect(Collectors.toMap(k -> k.left, k -> k.right)));
  }
  
  @Override
  public BoundSegmentMultiTimeSeries<K, T> filter(FilterFunction<Segment<T>> f)
  {
    // Rewraps the parent result so callers keep the segment-specific return type.
    return new BoundSegmentMultiTimeSeries<K, T>(super.filter(f));
  }

  @Override
  public BoundSegmentMultiTimeSeries<K, T> filterSeries(FilterFunction<BoundTimeSeries<Segment<T>>> f)
  {
    // Rewraps the parent result so callers keep the segment-specific return type.
    return new BoundSegmentMultiTimeSeries<K, T>(super.filterSeries(f));
  }
}
