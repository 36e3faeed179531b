/*
 * Turns keyed time series of value lists into samples for training or prediction by cutting
 * windows around anchor ticks. Anchor ticks come from a label series, usually filtered by
 * filerLabels. The methods that do the work first build per-key sets of anchor ticks. For
 * training, they also build a set of negative ticks from the same label series. They then cut each
 * data series around those ticks with segmentByAnchor, and each non-empty window becomes one
 * sample: a raw list of values, a reduced value, or two sub-windows chosen by caller functions.
 * The other overloads only supply a null f1 or fixed reducers and hand over to a working method.
 */
package com.ibm.research.time_series.ml.data_curation;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Only static methods and no fields, so calls share no state; each call builds its own tick maps,
 * and the parallel streams below only read them.
 */
public class FeatureVectors {

    /*
     * anchor: time-stamps + label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * positive class:  anchor x [t - lookBehind, t + lookAhead]
     * negative class:  ¬ anchor
     */
    public static <K, T, LABEL> List<Pair<K, LabeledPoint<Boolean, List<List<T>>>>> prepareSimpleLabel(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, double step, double negativeSampleStep,
            boolean considerProximityForNegativeSample) {
        // A null f1 makes the main overload keep every window whole instead of narrowing it to a
        // sub-range.
        return prepareSimpleLabel(data, labels, filerLabels, lookBehind, lookAhead, null, step, negativeSampleStep, considerProximityForNegativeSample);
    }

    
    /*
     * anchor: time-stamps + label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * positive class:  anchor x [t - lookBehind, t + lookAhead], narrowed to f1(segment) when f1 is given
     * negative class:  ¬ anchor
     */
    public static <K, T, LABEL> List<Pair<K, LabeledPoint<Boolean, List<List<T>>>>> prepareSimpleLabel(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f1, double step, double negativeSampleStep,
            boolean considerProximityForNegativeSample) {
        // Anchor ticks per key, built only from label observations that pass filerLabels; repeated
        // ticks collapse into one set entry. The map is read by several parallel lambdas below but
        // never written after this point.
        Map<K, Set<Long>> labelTimeStamps = labels.filter(filerLabels).materialize().entrySet()
                .stream()
                .map(m -> new Pair<>(m.getKey(), m.getValue().stream().map(o -> o.getTimeTick()).collect(Collectors.toSet())))
                .collect(Collectors.toMap(m -> m.left, m -> m.right));
        
        
        // Negative candidates come from the unfiltered labels, so they are ticks that carry a
        // label but did not pass the filter. Which of them survive depends on
        // considerProximityForNegativeSample.
        Map<K, Set<Long>> nonLabelTimeStamps = labels.materialize().entrySet()
                .parallelStream()
                .map(m -> {
                    Set<Long> anchorTimeStamps = labelTimeStamps.get(m.getKey());
                    Set<Long> ticks=m.getValue().toTimeSeries()
                            .flatMapObservation(o -> {
                                // An anchor tick can never also serve as a negative tick.
                                if (anchorTimeStamps.contains(o.getTimeTick())) {
                                    return Collections.emptyList();
                                }
                                // With the flag false, a candidate is dropped if it lies inside
                                // any anchor's closed window [t - lookBehind, t + lookAhead].
                                // Example: anchor 100, lookBehind 10 and lookAhead 5 drop ticks 90
                                // through 105 but keep 89 and 106. The loop returns on the first
                                // window that contains the tick.
                                if(!considerProximityForNegativeSample) {
                                    for (long t : anchorTimeStamps) {
                                        if (o.getTimeTick() < (t - lookBehind) || o.getTimeTick() > (t + lookAhead)) {
                                        } else {
                                            return Collections.emptyList();
                                        }
                                    }
                                    return Collections.singletonList(o);
                                } else {
                                    // With the flag true, every non-anchor label tick is kept,
                                    // even one next to an anchor, so negative windows may overlap
                                    // positive ones.
                                    return Collections.singletonList(o);
                                }
                            })
                            .materialize()
                            .stream()
                            .map(Observation::getTimeTick)
                            .collect(Collectors.toSet());
                    return new Pair<>(m.getKey(), ticks);})
                .collect(Collectors.toMap(m -> m.left, m -> m.right));


        // The concat joins a positive half and a negative half. Both run the same pipeline and
        // differ only in the anchor set, the step given to segmentByAnchor and the Boolean stored
        // in each LabeledPoint.
        List<Pair<K, LabeledPoint<Boolean, List<List<T>>>>> result = Stream.concat(
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        // Each value is paired with its own tick so the anchor predicate can test
                        // the tick as a.left. mapSegments then strips the pair back to the plain
                        // value.
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> labelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, step)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        // Windows that hold no data observation are dropped, so an anchor with no
                        // data in reach gives no sample and f1 never sees an empty segment.
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        if (f1 == null) {
                            // Without f1, the whole window becomes the feature list in tick order;
                            // the ticks themselves are not kept.
                            return new LabeledPoint<>(true, s.stream().map(o -> o.getValue()).collect(Collectors.toList()));
                        } else {
                            // f1 returns a tick range for this window, and subSet with both bounds
                            // inclusive keeps observations whose ticks lie in [left, right].
                            // Example: a window with data at every tick from 90 to 110 and f1
                            // returning (95, 100) keeps the six values at ticks 95 through 100.
                            Pair<Long, Long> t1 = f1.evaluate(s);
                            List<List<T>> data2 = s.subSet(t1.left, true, t1.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                            return new LabeledPoint<>(true, data2);
                        }

                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
                    }),
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    // The negative half is anchored on nonLabelTimeStamps and uses
                    // negativeSampleStep in place of step.
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> nonLabelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, negativeSampleStep)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        if (f1 == null) {
                            // Negative samples carry false; otherwise they are built exactly like
                            // positive ones.
                            return new LabeledPoint<>(false, s.stream().map(o -> o.getValue()).collect(Collectors.toList()));
                        } else {
                            Pair<Long, Long> t1 = f1.evaluate(s);
                            List<List<T>> data2 = s.subSet(t1.left, true, t1.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                            return new LabeledPoint<>(false, data2);
                        }

                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
            }))
            .collect(Collectors.toList());
        // Each element pairs a data key with one sample.
        return result;
    }

    /*
     * anchor: time-stamps + label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * positive class:  reduce(anchor x [t - lookBehind, t + lookAhead]), narrowed to f1(segment) when f1 is given
     * negative class:  ¬ anchor
     */
    public static <K, T, LABEL, FEATUREOUT> List<Pair<K, Pair<Boolean, FEATUREOUT>>> prepareSimpleLabelWithReduce(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f1, double step, double negativeSampleStep,
            boolean considerProximityForNegativeSample, 
            UnaryReducer<List<T>,FEATUREOUT> reducer) {
        // The anchor and negative tick sets are built as in prepareSimpleLabel; only what each
        // window turns into differs.
        Map<K, Set<Long>> labelTimeStamps = labels.filter(filerLabels).materialize().entrySet()
                .stream()
                .map(m -> new Pair<>(m.getKey(), m.getValue().stream().map(o -> o.getTimeTick()).collect(Collectors.toSet())))
                .collect(Collectors.toMap(m -> m.left, m -> m.right));

        Map<K, Set<Long>> nonLabelTimeStamps = labels.materialize().entrySet()
                .parallelStream()
                .map(m -> {
                    Set<Long> anchorTimeStamps = labelTimeStamps.get(m.getKey());
                    Set<Long> ticks=m.getValue().toTimeSeries()
                            .flatMapObservation(o -> {
                                if (anchorTimeStamps.contains(o.getTimeTick())) {
                                    return Collections.emptyList();
                                }
                                // Same proximity rule as in prepareSimpleLabel: with the flag
                                // false, ticks inside any anchor's [t - lookBehind, t + lookAhead]
                                // are not negatives.
                                if(!considerProximityForNegativeSample) {
                                    for (long t : anchorTimeStamps) {
                                        if (o.getTimeTick() < (t - lookBehind) || o.getTimeTick() > (t + lookAhead)) {
                                        } else {
                                            return Collections.emptyList();
                                        }
                                    }
                                    return Collections.singletonList(o);
                                } else {
                                    return Collections.singletonList(o);
                                }
                            })
                            .materialize()
                            .stream()
                            .map(Observation::getTimeTick)
                            .collect(Collectors.toSet());
                    return new Pair<>(m.getKey(), ticks);})
                .collect(Collectors.toMap(m -> m.left, m -> m.right));


        // Each half emits pairs of (class flag, reduced window) in place of LabeledPoints, so the
        // caller gets one FEATUREOUT per window instead of a value list.
        List<Pair<K, Pair<Boolean, FEATUREOUT>>> result = Stream.concat(
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> labelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, step)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        if (f1 == null) {
                            // The window is made a time series again so the reducer receives ticks
                            // and values together; its single result is the feature.
                            return new Pair<>(true, s.toTimeSeries().reduce(reducer));
                        } else {
                            Pair<Long, Long> t1 = f1.evaluate(s);
                            // With f1, only the inclusive sub-range it returns is reduced, so the
                            // reducer may see fewer observations than the window holds.
                            return new Pair<>(true, s.subSet(t1.left, true, t1.right, true).toTimeSeries().reduce(reducer));
                        }

                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
                }),
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> nonLabelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, negativeSampleStep)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        if (f1 == null) {
                            // Negative windows go through the same reducer, so both classes give
                            // features of one type.
                            return new Pair<>(false, s.toTimeSeries().reduce(reducer));
                        } else {
                            Pair<Long, Long> t1 = f1.evaluate(s);
                            return new Pair<>(false, s.subSet(t1.left, true, t1.right, true).toTimeSeries().reduce(reducer));
                        }

                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
            }))
            .collect(Collectors.toList());
        return result;
    }
    
    /*
     * anchor: time-stamps + label
     * anchor is for label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * positive class:  anchor x [f1(t), f2(t)]
     * negative class:  ¬ anchor
     */
    public static <K, T, LABEL> List<Pair<K, LabeledPoint<List<List<T>>, List<List<T>>>>> prepareComplexLabel(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f1,
            UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f2, double step, double negativeSampleStep, boolean considerProximityForNegativeSample) {
        // Anchor and negative tick sets follow the same rules as in the simple variants above.
        Map<K, Set<Long>> labelTimeStamps = labels.filter(filerLabels).materialize().entrySet()
                .stream()
                .map(m -> new Pair<>(m.getKey(), m.getValue().stream().map(o -> o.getTimeTick()).collect(Collectors.toSet())))
                .collect(Collectors.toMap(m -> m.left, m -> m.right));
        
        
        Map<K, Set<Long>> nonLabelTimeStamps = labels.materialize().entrySet()
                .parallelStream()
                .map(m -> {
                   Set<Long> anchorTimeStamps = labelTimeStamps.get(m.getKey());
                    Set<Long> ticks=m.getValue().toTimeSeries()
                            .flatMapObservation(o -> {
                                if (anchorTimeStamps.contains(o.getTimeTick())) {
                                    return Collections.emptyList();
                                }
                                if(!considerProximityForNegativeSample) {
                                    for (long t : anchorTimeStamps) {
                                        if (o.getTimeTick() < (t - lookBehind) || o.getTimeTick() > (t + lookAhead)) {
                                        } else {
                                            return Collections.emptyList();
                                        }
                                    }
                                    return Collections.singletonList(o);
                                } else {
                                    return Collections.singletonList(o);
                                }
                            })
                            .materialize()
                            .stream()
                            .map(Observation::getTimeTick)
                            .collect(Collectors.toSet());
                    return new Pair<>(m.getKey(), ticks);})
                .collect(Collectors.toMap(m -> m.left, m -> m.right));


        // No Boolean is stored here: both halves build a LabeledPoint from two sub-windows of the
        // same window, so the element shape is the same in both halves.
        List<Pair<K, LabeledPoint<List<List<T>>, List<List<T>>>>> result = Stream.concat(
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> labelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, step)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        // f1 and f2 are both evaluated on the same window, and both are required
                        // here. The first range gives the label part and the second the feature
                        // part, and the ranges may overlap. Example: in a window spanning 90 to
                        // 110, f1 = (101, 110) and f2 = (90, 100) give the later data as label and
                        // the earlier data as features.
                        Pair<Long, Long> t1 = f1.evaluate(s);
                        Pair<Long, Long> t2 = f2.evaluate(s);
                        List<List<T>> data1 = s.subSet(t1.left, true, t1.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                        List<List<T>> data2 = s.subSet(t2.left, true, t2.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                        return new LabeledPoint<>(data1, data2);
                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
                }),
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> nonLabelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, negativeSampleStep)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        // Negative windows are split by the same two functions, so both halves
                        // give the same two-list layout.
                        Pair<Long, Long> t1 = f1.evaluate(s);
                        Pair<Long, Long> t2 = f2.evaluate(s);
                        List<List<T>> data1 = s.subSet(t1.left, true, t1.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                        List<List<T>> data2 = s.subSet(t2.left, true, t2.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                        return new LabeledPoint<>(data1, data2);
                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
            }))
            .collect(Collectors.toList());
        return result;
    }
    
    /*
     * anchor: time-stamps + label
     * anchor is for label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * positive class:  reduce(anchor x [f1(t), f2(t)])
     * negative class:  ¬ anchor
     */
    public static <K, T, LABEL, LABELOUT> List<Pair<K, Pair<LABELOUT, List<List<T>>>>> prepareComplexLabelWithReduceLabelOnly(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f1,
            UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f2, double step, double negativeSampleStep, boolean considerProximityForNegativeSample, 
            UnaryReducer<List<T>,LABELOUT> reducer) {
        // The label range goes through the caller's reducer, while the feature range goes through
        // a reducer that only lists the values, so features stay raw lists.
        return prepareComplexLabelWithReduce(data, labels, filerLabels, lookBehind, lookAhead, f1, f2, step, negativeSampleStep, considerProximityForNegativeSample, reducer, new UnaryReducer<List<T>, List<List<T>>>() {

            @Override
            public List<List<T>> reduceSegment(Segment<List<T>> segment) {
                // Lists the values in segment order without their ticks, the same raw form
                // prepareComplexLabel builds.
                return segment.stream().map(o->o.getValue()).collect(Collectors.toList());
            }            
        });
    }
     
    
    /*
     * anchor: time-stamps + label
     * anchor is for label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * positive class:  reduce(anchor x [f1(t), f2(t)])
     * negative class:  ¬ anchor
     */
    public static <K, T, LABEL, FEATUREOUT> List<Pair<K, Pair<List<List<T>>, FEATUREOUT>>> prepareComplexLabelWithReduce(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f1,
            UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f2, double step, double negativeSampleStep, boolean considerProximityForNegativeSample, 
            UnaryReducer<List<T>,FEATUREOUT> reducer) {
        // Mirror of the method above: the label range becomes a raw value list and the feature
        // range is reduced by the caller's reducer. The twelve arguments select the two-reducer
        // overload below.
        return prepareComplexLabelWithReduce(data, labels, filerLabels, lookBehind, lookAhead, f1, f2, step, negativeSampleStep, considerProximityForNegativeSample, new UnaryReducer<List<T>, List<List<T>>>() {

            @Override
            public List<List<T>> reduceSegment(Segment<List<T>> segment) {
                return segment.stream().map(o->o.getValue()).collect(Collectors.toList());
            }            
        }, reducer);
    }
    
    /*
     * anchor: time-stamps + label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * positive class:  reduce(anchor x [f1(t), f2(t)])
     * negative class:  ¬ anchor
     */
    public static <K, T, LABEL, LABELOUT, FEATUREOUT> List<Pair<K, Pair<LABELOUT, FEATUREOUT>>> prepareComplexLabelWithReduce(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f1,
            UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f2, double step, double negativeSampleStep, boolean considerProximityForNegativeSample, 
            UnaryReducer<List<T>,LABELOUT> reducer, UnaryReducer<List<T>,FEATUREOUT> reducer2) {
        // Tick sets are built as in every other training method here; only the per-window output
        // below differs.
        Map<K, Set<Long>> labelTimeStamps = labels.filter(filerLabels).materialize().entrySet()
                .stream()
                .map(m -> new Pair<>(m.getKey(), m.getValue().stream().map(o -> o.getTimeTick()).collect(Collectors.toSet())))
                .collect(Collectors.toMap(m -> m.left, m -> m.right));
        
        
        Map<K, Set<Long>> nonLabelTimeStamps = labels.materialize().entrySet()
                .parallelStream()
                .map(m -> {
                    Set<Long> anchorTimeStamps = labelTimeStamps.get(m.getKey());
                    Set<Long> ticks=m.getValue().toTimeSeries()
                            .flatMapObservation(o -> {
                                if (anchorTimeStamps.contains(o.getTimeTick())) {
                                    return Collections.emptyList();
                                }
                                // Same proximity rule as above: with the flag false, non-anchor
                                // ticks near any anchor are not used as negatives.
                                if(!considerProximityForNegativeSample) {
                                    for (long t : anchorTimeStamps) {
                                        if (o.getTimeTick() < (t - lookBehind) || o.getTimeTick() > (t + lookAhead)) {
                                        } else {
                                            return Collections.emptyList();
                                        }
                                    }
                                    return Collections.singletonList(o);
                                } else {
                                    return Collections.singletonList(o);
                                }
                            })
                            .materialize()
                            .stream()
                            .map(Observation::getTimeTick)
                            .collect(Collectors.toSet());
                    return new Pair<>(m.getKey(), ticks);})
                .collect(Collectors.toMap(m -> m.left, m -> m.right));

        // Each window gives a pair of its f1 range reduced by reducer and its f2 range reduced by
        // reducer2. As in prepareComplexLabel, no flag in the pair tells the two halves apart.
        List<Pair<K, Pair<LABELOUT, FEATUREOUT>>> result = Stream.concat(
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> labelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, step)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        Pair<Long, Long> t1 = f1.evaluate(s);
                        Pair<Long, Long> t2 = f2.evaluate(s);
                        // Each sub-range is made a time series before reduce, so each reducer sees
                        // only its own range and the two reductions do not depend on each other.
                        LABELOUT labelFeature=s.subSet(t1.left, true, t1.right, true).toTimeSeries().reduce(reducer);
                        FEATUREOUT feature=s.subSet(t2.left, true, t2.right, true).toTimeSeries().reduce(reducer2);
                        return new Pair<>(labelFeature, feature);
                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
                }),
                data.materialize().entrySet().parallelStream().flatMap(m -> {
                    return m.getValue().toTimeSeries().mapObservation(o -> {
                        return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                    })
                    .segmentByAnchor(a -> nonLabelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead, negativeSampleStep)
                    .mapSegments(s -> s.right)
                    .filter(s -> {
                        if (!s.isEmpty()) {
                            return true;
                        }
                        return false;
                    })

                    .map(s -> {
                        // Negative windows are split and reduced with the same functions and
                        // reducers as positive ones.
                        Pair<Long, Long> t1 = f1.evaluate(s);
                        Pair<Long, Long> t2 = f2.evaluate(s);
                        LABELOUT labelFeature=s.subSet(t1.left, true, t1.right, true).toTimeSeries().reduce(reducer);
                        FEATUREOUT feature=s.subSet(t2.left, true, t2.right, true).toTimeSeries().reduce(reducer2);
                        return new Pair<>(labelFeature, feature);
                    })
                    .materialize()
                    .stream()
                    .map(o -> new Pair<>(m.getKey(), o.getValue()));
            }))
            .collect(Collectors.toList());
        // Each element pairs a data key with its (label output, feature output) pair.
        return result;
    }
    
    
    /*
     * anchor: time-stamps (all time-stamps of data when no labels are given)
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * output:  anchor x [f1(t), f2(t)]
     */
    public static <K, T, LABEL> List<Pair<K, LabeledPoint<List<List<T>>, List<List<T>>>>> preparePredictions(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, 
            UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f1,
            UnaryMapFunction<Segment<List<T>>, Pair<Long, Long>> f2) {
        // Anchors for prediction windows; this method builds no negative set and emits one sample
        // per anchor.
        Map<K, Set<Long>> labelTimeStamps;
        
        // Without labels, every data tick is an anchor, so each data observation gets a window of
        // its own.
        if(labels==null) {
            labelTimeStamps = data.materialize().entrySet()
                    .stream()
                    .map(m -> new Pair<>(m.getKey(), m.getValue().stream().map(o -> o.getTimeTick()).collect(Collectors.toSet())))
                    .collect(Collectors.toMap(m -> m.left, m -> m.right));
        } else {
            labelTimeStamps = labels.filter(o->{
                // Only this method accepts a null filerLabels, treating it as keeping every label
                // observation.
                if(filerLabels!=null && filerLabels.evaluate(o)==false) {
                    return false;
                }
                return true;
            }).materialize().entrySet()
                    .stream()
                    .map(m -> new Pair<>(m.getKey(), m.getValue().stream().map(o -> o.getTimeTick()).collect(Collectors.toSet())))
                    .collect(Collectors.toMap(m -> m.left, m -> m.right));
        }

        // segmentByAnchor is called here without a step argument, unlike the training methods
        // above.
        List<Pair<K, LabeledPoint<List<List<T>>, List<List<T>>>>> result = 
                    data.materialize().entrySet().parallelStream().flatMap(m -> {
                        return m.getValue().toTimeSeries().mapObservation(o -> {
                            return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                        })
                        .segmentByAnchor(a -> labelTimeStamps.get(m.getKey()).contains(a.left), lookBehind, lookAhead)
                        .mapSegments(s -> s.right)
                        .filter(s -> {
                            if (!s.isEmpty()) {
                                return true;
                            }
                            return false;
                        })

                        .map(s -> {
                            // Same two-range split as prepareComplexLabel; f1 and f2 must both be
                            // given.
                            Pair<Long, Long> t1 = f1.evaluate(s);
                            Pair<Long, Long> t2 = f2.evaluate(s);
                            List<List<T>> data1 = s.subSet(t1.left, true, t1.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                            List<List<T>> data2 = s.subSet(t2.left, true, t2.right, true).stream().map(o -> o.getValue()).collect(Collectors.toList());
                            return new LabeledPoint<>(data1, data2);
                        })
                        .materialize()
                        .stream()
                        .map(o -> new Pair<>(m.getKey(), o.getValue()));
        })
        .collect(Collectors.toList());
        return result;
    }

    
    /**
     * Feeds prepareLabelWithReduce a reducer that turns each window into a count vector over keys,
     * giving (label, counts) per anchor.
     */
    public static <K, T, LABEL> List<Pair<K, Pair<LABEL, int[]>>> prepareLabelWithVector(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, T[] keys, boolean considerProximityForNegativeSample ) {
        return prepareLabelWithReduce(data, labels, filerLabels, lookBehind, lookAhead, new UnaryReducer<List<T>, int[]>() {

            @Override
            public int[] reduceSegment(Segment<List<T>> segment) {
                // Slot i counts the observations whose value list contains keys[i] by equals. Each
                // observation adds at most one per key, even if its list repeats that key.
                // Example: keys [a, b] and values [a, b], [a, a], [c] give [2, 1]. An empty keys
                // array gives an empty vector.
                int[] counter = new int[keys.length];
                
                for(Observation<List<T>> entry : segment) {
                   List<T> vector = entry.getValue();
                   for(int i=0; i< keys.length; i++) {
                       if(vector.contains(keys[i])) {
                           counter[i]++;
                       }
                   }
                }
                
                return counter;
            }            
        }, considerProximityForNegativeSample);
    }
    
    
    /*
     * anchor: time-stamps + label
     * 
     * lookBehind: positive number
     * lookAhead: positive number
     * 
     * output:  (label at t, reduce(anchor x [t - lookBehind, t + lookAhead]))
     */
    public static <K, T, LABEL, FEATUREOUT> List<Pair<K, Pair<LABEL, FEATUREOUT>>> prepareLabelWithReduce(
            MultiTimeSeries<K, List<T>> data, MultiTimeSeries<K, LABEL> labels, FilterFunction<LABEL> filerLabels, long lookBehind, long lookAhead, UnaryReducer<List<T>,FEATUREOUT> reducer, boolean considerProximityForNegativeSample ) {
        // Maps each key to tick -> label for the filtered labels. Two label observations at the
        // same tick under one key make Collectors.toMap throw IllegalStateException.
        Map<K, Map<Long, LABEL>> labelTimeStamps = labels.filter(filerLabels).materialize().entrySet()
                .stream()
                .map(m -> new Pair<>(m.getKey(), 
                        m.getValue().stream().map(o -> new Pair<>(o.getTimeTick(), o.getValue())).collect(Collectors.toMap(p->p.left, p->p.right))))
                    .collect(Collectors.toMap(m -> m.left, m -> m.right));
        
        // With the flag false, anchors are thinned so that kept anchors with the same label value
        // stay apart. The flag true keeps every filtered anchor, even overlapping ones.
        if(considerProximityForNegativeSample==false) {
            for(Map.Entry<K, Map<Long, LABEL>> entry:labelTimeStamps.entrySet()) {
                // Grouping by label value thins each label's ticks on their own, so anchors of
                // different labels may still lie close together.
                Map<LABEL, List<Map.Entry<Long, LABEL>>> groupEntry=  entry.getValue().entrySet().stream().collect(Collectors.groupingBy(o -> o.getValue()));
                
                Map<Long, LABEL> reducedEntry = groupEntry.entrySet().parallelStream().flatMap(m->{
                    // Sorting is required because both skip loops below stop at the first tick
                    // that is far enough and assume later ticks are larger.
                    long[] ticks = m.getValue().stream().mapToLong(o->o.getKey()).sorted().toArray();
                        
                    List<Map.Entry<Long, LABEL>> result = new ArrayList<>();
                    
                    int i=0;
                    // For a group with no ticks, the loop never runs.
                    boolean wrapped=0>= ticks.length;
                    
                    //segmentation
                    while(!wrapped) {
                        // After a tick is kept, every following tick with tick - lookBehind at or
                        // below the last kept tick is skipped.
                        if(!result.isEmpty()) {
                            //check forward shift
                            while(i < ticks.length && ticks[i] - lookBehind <= result.get(result.size()-1).getKey()) {
                                i++;
                            }
                            wrapped = i >= ticks.length;
                        }
                        
                        if (!wrapped) {
                            // Keeps the first tick not yet skipped, then skips ticks up to kept +
                            // lookAhead. Together with the skip above, the next kept tick must
                            // exceed the last kept one by more than the larger of lookBehind and
                            // lookAhead. Example: lookBehind 10, lookAhead 5 and ticks 100, 103,
                            // 108, 111, 130 keep 100, 111 and 130.
                            result.add(new AbstractMap.SimpleEntry<>(ticks[i], m.getKey()));
                            //check forward shift
                            while(i < ticks.length && result.get(result.size()-1).getKey() + lookAhead >= ticks[i]) {
                                i++;
                            }
                            wrapped = i >= ticks.length;
                        }                      
                    }
                    return result.stream();
                })
                .collect(Collectors.toMap(p->p.getKey(), p-> p.getValue()));
                
                // Replaces this key's anchors with the thinned map; the set of keys itself is not
                // changed.
                labelTimeStamps.put(entry.getKey(), reducedEntry);                
            }
        }
        
        // Windows are cut around the remaining anchor ticks, with no step argument.
        List<Pair<K, Pair<LABEL, FEATUREOUT>>> result =
                    data.materialize().entrySet().parallelStream().flatMap(m -> {
                        return m.getValue().toTimeSeries().mapObservation(o -> {
                            return new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue()));
                        })
                        .segmentByAnchor(a -> labelTimeStamps.get(m.getKey()).keySet().contains(a.left), lookBehind, lookAhead)
                        .mapSegments(s -> s.right)
                        .filter(s -> {
                            // Empty windows are dropped, so floor below is only asked about
                            // windows that have data.
                            if (!s.isEmpty()) {
                                return true;
                            }
                            return false;
                        })

                        .map(s -> {
                            // The label comes from the unfiltered labels series, which is
                            // materialized again for every window.
                            BoundTimeSeries<LABEL> ll=labels.materialize().get(m.getKey());
                            // floor gives the label observation at or before s.start + lookBehind;
                            // when the window starts lookBehind before its anchor, that is the
                            // anchor's own label. Example: anchor 100, lookBehind 10, window start
                            // 90 gives floor(100).
                            LABEL label = ll.floor(s.start+lookBehind).getValue();
                            
                            // The whole window is reduced, with no sub-range function.
                            return new Pair<>(label,
                                    s.toTimeSeries()
                                    .reduce(reducer));
                        })
                        .materialize()
                        .stream()
                        .map(o -> new Pair<>(m.getKey(), o.getValue()));
        })
        .collect(Collectors.toList());
        // Each element pairs a data key with (label, reduced window).
        return result;
    }
        
    
    
    
}
