package com.ibm.research.time_series.ml.data_curation;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

/**
 * Each method runs the matching FeatureVectors call and writes its result as one JSON object,
 * {"key_and_vector": [{"key": ..., "label": ..., "feature": ...}, ...]}, with one element per
 * returned pair, in the same order. Every number is written as a double, so a long above 2^53
 * loses precision (9007199254740993 is written as 9007199254740992). An IOException from the
 * generator is printed and the method returns null. A TSRuntimeException for an unsupported
 * reducer result propagates, and no string is returned.
 */
public class PythonConnector {
	
	/**
	 * This methods behaves similar to {@link FeatureVectors#prepareSimpleLabelWithReduce},
	 * but returns a Json string.
	 * 
	 * @param <LABEL> label type. Uses {@code labelFilter} to determine if it belongs to the positive/negative class.
	 * @param featureSeries Input multi-timeSeries for feature vectors. Each timestamp should map to a feature vector represented as a list of numbers.
	 * @param labelSeries Input multi-timeSeries for label vectors. 
	 * @param labelFilter filters labels into positive/negative samples
	 * @param start timestamp of earliest sample
	 * @param end timestamp of latest sample
	 * @param ratio the ratio of negative samples to positive samples
	 * @param otherRatio the ratio of other samples (timelines in the input multi-time series that are neither positive nor negative) to positive samples
	 * @param includeLabelsWithPartialFeatures whether timesteps referring to labels that intersect with missing values in the feature vector should be included. 
	 * @return The JSON formatted string
	 * 
	 */
	public static<LABEL,FEATUREOUT> String prepareSimpleLabelWithReduce(MultiTimeSeries<String, List<Number>> featureSeries, MultiTimeSeries<String, LABEL> labelSeries, FilterFunction<LABEL> labelFilter, Number start, Number end, double ratio, double otherRatio, boolean includeLabelsWithPartialFeatures, UnaryReducer<List<Number>, FEATUREOUT> featureReducer) {
		// start and end go through longValue(), so a fractional bound is truncated (10.9 becomes
		// 10). No label window function is given here; null is passed to FeatureVectors as is.
		List<Pair<String, Pair<Boolean, FEATUREOUT>>> pointToLabel = FeatureVectors.prepareSimpleLabelWithReduce(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), null, ratio, otherRatio, includeLabelsWithPartialFeatures, featureReducer);
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The bytes are encoded as UTF-8 here and decoded with UTF_8 on return; the two
			// encodings must match.
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, Pair<Boolean, FEATUREOUT>> p : pointToLabel) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				// The Boolean in p.right.left is unboxed for writeBooleanField, so a null label
				// throws NullPointerException.
				j_gen.writeBooleanField("label", p.right.left);
				Object fvObj = p.right.right;
				// The reducer result is dispatched by runtime type in the order Map, List, Number.
				// A Map becomes a JSON object keyed by each key's toString(), a List becomes a
				// flat array, and a Number becomes a single value. Anything else, including null
				// (instanceof is false for null), throws TSRuntimeException.
				if(fvObj instanceof Map) {
					j_gen.writeObjectFieldStart("feature");
					Map<?, Number> fvMap = (Map<?, Number>) fvObj;
					for(Entry<?, Number> e : fvMap.entrySet()) {
						// A null key or null value throws NullPointerException here. Entries
						// follow the map's own iteration order. Two keys with equal toString()
						// produce duplicate field names.
						j_gen.writeNumberField(e.getKey().toString(), e.getValue().doubleValue());
					}
					j_gen.writeEndObject();
				} else if(fvObj instanceof List) {
					j_gen.writeArrayFieldStart("feature");
					List<Number> fvList = (List<Number>) fvObj;
					for(Number n : fvList) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				} else if(fvObj instanceof Number) {
					Number fv = (Number) fvObj;
					j_gen.writeNumberField("feature", fv.doubleValue());
				} else {
					throw new TSRuntimeException("label/feature reducer must reduce into either a Map[String, Numeric], List[Numeric], or Numeric");
				}
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			// close() flushes the generator's buffer into out, so reading toByteArray before it
			// could return truncated JSON. Closing a ByteArrayOutputStream has no effect, so its
			// bytes stay readable.
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException was caught and printed.
		return null;
	}
	
	/**
	 * Same output as the overload above, but the label window is given as offsets added to each
	 * s.start.
	 */
	public static<LABEL,FEATUREOUT> String prepareSimpleLabelWithReduce(MultiTimeSeries<String, List<Number>> featureSeries, MultiTimeSeries<String, LABEL> labelSeries, FilterFunction<LABEL> labelFilter, Number start, Number end, Number labelStart, Number labelEnd, double ratio, double otherRatio, boolean includeLabelsWithPartialFeatures, UnaryReducer<List<Number>, FEATUREOUT> featureReducer) {
		List<Pair<String, Pair<Boolean, FEATUREOUT>>> pointToLabel = 
				FeatureVectors.prepareSimpleLabelWithReduce(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), (s) -> {
					// The window is relative to s.start. With s.start = 100, labelStart = 5 and
					// labelEnd = 20, the pair is (105, 120). The offsets are read each time the
					// function runs, so a null offset fails then, not on entry. The long addition
					// wraps on overflow.
					long startS = s.start + labelStart.longValue();
					long stopS = s.start + labelEnd.longValue();
					return new Pair<>(startS, stopS);
				}, ratio, otherRatio, includeLabelsWithPartialFeatures, featureReducer);
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, Pair<Boolean, FEATUREOUT>> p : pointToLabel) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				j_gen.writeBooleanField("label", p.right.left);
				Object fvObj = p.right.right;
				if(fvObj instanceof Map) {
					j_gen.writeObjectFieldStart("feature");
					Map<?, Number> fvMap = (Map<?, Number>) fvObj;
					for(Entry<?, Number> e : fvMap.entrySet()) {
						j_gen.writeNumberField(e.getKey().toString(), e.getValue().doubleValue());
					}
					j_gen.writeEndObject();
				} else if(fvObj instanceof List) {
					j_gen.writeArrayFieldStart("feature");
					List<Number> fvList = (List<Number>) fvObj;
					for(Number n : fvList) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				} else if(fvObj instanceof Number) {
					Number fv = (Number) fvObj;
					j_gen.writeNumberField("feature", fv.doubleValue());
				} else {
					throw new TSRuntimeException("label/feature reducer must reduce into either a Map[String, Numeric], List[Numeric], or Numeric");
				}
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This methods behaves similar to {@link FeatureVectors#prepareComplexLabelWithReduce},
	 * but returns a Json string.
	 * 
	 * @param <LABEL> label type. Uses {@code labelFilter} to determine if it belongs to the positive/negative class.
	 * @param featureSeries Input multi-timeSeries for feature vectors. Each timestamp should map to a feature vector represented as a list of numbers.
	 * @param labelSeries Input multi-timeSeries for label vectors.
	 * @param labelFilter filters labels into positive/negative samples
	 * @param start timestamp of earliest sample
	 * @param end timestamp of latest sample
	 * @param ratio the ratio of negative samples to positive samples
	 * @param otherRatio the ratio of other samples (timelines in the input multi-time series that are neither positive nor negative) to positive samples
	 * @param includeTargetsWithPartialFeatures whether timesteps referring to labels that intersect with missing values in the feature vector should be included. 
	 * @return The JSON formatted string
	 */
	public static<K,LABEL,LABELOUT,FEATUREOUT> String prepareComplexLabelWithReduce(MultiTimeSeries<String, List<Number>> featureSeries,
			MultiTimeSeries<String, LABEL> labelSeries,
			FilterFunction<LABEL> labelFilter, Number start, Number end,
			Number labelStart, Number labelEnd,
			Number featureStart, Number featureEnd,
			double ratio, double otherRatio, boolean includeTargetsWithPartialFeatures, UnaryReducer<List<Number>, LABELOUT> labelReducer, UnaryReducer<List<Number>, FEATUREOUT> featureReducer)
	{
		// The label and feature windows are independent offsets from the same s.start, and each
		// pair carries a reduced label and a reduced feature.
		List<Pair<String, Pair<LABELOUT, FEATUREOUT>>> l = FeatureVectors.prepareComplexLabelWithReduce(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), (s) -> {
				long startS = s.start + labelStart.longValue();
				long stopS = s.start + labelEnd.longValue();
				return new Pair<>(startS, stopS);
		},
		(s) -> {
			// With s.start = 100, featureStart = -50 and featureEnd = 0, the feature window is
			// (50, 100). It may lie before, after or across the label window.
			long startS = s.start + featureStart.longValue();
			long stopS = s.start + featureEnd.longValue();
			return new Pair<>(startS, stopS);
		},  
		ratio,  otherRatio,  includeTargetsWithPartialFeatures, labelReducer, featureReducer);
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, Pair<LABELOUT, FEATUREOUT>> p : l) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				// The label goes through the same Map/List/Number dispatch as the feature and is
				// written first. An unsupported label throws before any feature is written.
				Object labelObj = p.right.left;
				if(labelObj instanceof Map) {
					j_gen.writeObjectFieldStart("label");
					Map<?, Number> fvMap = (Map<?, Number>) labelObj;
					for(Entry<?, Number> e : fvMap.entrySet()) {
						j_gen.writeNumberField(e.getKey().toString(), e.getValue().doubleValue());
					}
					j_gen.writeEndObject();
				} else if(labelObj instanceof List) {
					j_gen.writeArrayFieldStart("label");
					List<Number> fvList = (List<Number>) labelObj;
					for(Number n : fvList) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				} else if(labelObj instanceof Number) {
					Number fv = (Number) labelObj;
					j_gen.writeNumberField("label", fv.doubleValue());
				} else {
					throw new TSRuntimeException("Reducer must reduce into either a Map[String, Numeric], List[Numeric], or Numeric");
				}
				Object fvObj = p.right.right;
				if(fvObj instanceof Map) {
					j_gen.writeObjectFieldStart("feature");
					Map<?, Number> fvMap = (Map<?, Number>) fvObj;
					for(Entry<?, Number> e : fvMap.entrySet()) {
						j_gen.writeNumberField(e.getKey().toString(), e.getValue().doubleValue());
					}
					j_gen.writeEndObject();
				} else if(fvObj instanceof List) {
					j_gen.writeArrayFieldStart("feature");
					List<Number> fvList = (List<Number>) fvObj;
					for(Number n : fvList) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				} else if(fvObj instanceof Number) {
					Number fv = (Number) fvObj;
					j_gen.writeNumberField("feature", fv.doubleValue());
				} else {
					throw new TSRuntimeException("label/feature reducer must reduce into either a Map[String, Numeric], List[Numeric], or Numeric");
				}
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This methods behaves similar to {@link FeatureVectors#prepareComplexLabelWithReduceLabelOnly},
	 * but returns a Json string.
	 * 
	 * @param <LABEL> label type. Uses {@code labelFilter} to determine if it belongs to the positive/negative class.
	 * @param featureSeries Input multi-timeSeries for feature vectors. Each timestamp should map to a feature vector represented as a list of numbers.
	 * @param labelSeries Input multi-timeSeries for label vectors.
	 * @param labelFilter filters labels into positive/negative samples
	 * @param start timestamp of earliest sample
	 * @param end timestamp of latest sample
	 * @param ratio the ratio of negative samples to positive samples
	 * @param otherRatio the ratio of other samples (timelines in the input multi-time series that are neither positive nor negative) to positive samples
	 * @param includeTargetsWithPartialFeatures whether timesteps referring to labels that intersect with missing values in the feature vector should be included. 
	 * @return The JSON formatted string
	 */
	public static<K,LABEL,LABELOUT> String prepareComplexLabelWithReduceLabelOnly(MultiTimeSeries<String, List<Number>> featureSeries,
			MultiTimeSeries<String, LABEL> labelSeries,
			FilterFunction<LABEL> labelFilter, Number start, Number end,
			Number labelStart, Number labelEnd,
			Number featureStart, Number featureEnd,
			double ratio, double otherRatio, boolean includeTargetsWithPartialFeatures, UnaryReducer<List<Number>, LABELOUT> labelReducer)
	{
		// Only the label is reduced here; the features come back unreduced, as a list of rows.
		List<Pair<String, Pair<LABELOUT, List<List<Number>>>>> l = FeatureVectors.prepareComplexLabelWithReduceLabelOnly(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), (s) -> {
				long startS = s.start + labelStart.longValue();
				long stopS = s.start + labelEnd.longValue();
				return new Pair<>(startS, stopS);
		},
		(s) -> {
			long startS = s.start + featureStart.longValue();
			long stopS = s.start + featureEnd.longValue();
			return new Pair<>(startS, stopS);
		},  
		ratio,  otherRatio,  includeTargetsWithPartialFeatures, labelReducer);
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, Pair<LABELOUT, List<List<Number>>>> p : l) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				Object labelObj = p.right.left;
				if(labelObj instanceof Map) {
					j_gen.writeObjectFieldStart("label");
					Map<?, Number> fvMap = (Map<?, Number>) labelObj;
					for(Entry<?, Number> e : fvMap.entrySet()) {
						j_gen.writeNumberField(e.getKey().toString(), e.getValue().doubleValue());
					}
					j_gen.writeEndObject();
				} else if(labelObj instanceof List) {
					j_gen.writeArrayFieldStart("label");
					List<Number> fvList = (List<Number>) labelObj;
					for(Number n : fvList) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				} else if(labelObj instanceof Number) {
					Number fv = (Number) labelObj;
					j_gen.writeNumberField("label", fv.doubleValue());
				} else {
					throw new TSRuntimeException("Reducer must reduce into either a Map[String, Numeric], List[Numeric], or Numeric");
				}
				// Each feature row becomes an inner array, giving "feature": [[...], [...]]. An
				// empty list writes [] and an empty row writes [].
				List<List<Number>> fvList = p.right.right;
				j_gen.writeArrayFieldStart("feature");
				for(List<Number> row : fvList) {
					j_gen.writeStartArray();
					for(Number n : row) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Overload with only a feature reducer. The left of each pair holds the unreduced label rows
	 * and the right holds the reduced feature, the reverse of
	 * prepareComplexLabelWithReduceLabelOnly.
	 */
	public static<K,LABEL,FEATUREOUT> String prepareComplexLabelWithReduce(MultiTimeSeries<String, List<Number>> featureSeries,
			MultiTimeSeries<String, LABEL> labelSeries,
			FilterFunction<LABEL> labelFilter, Number start, Number end,
			Number labelStart, Number labelEnd,
			Number featureStart, Number featureEnd,
			double ratio, double otherRatio, boolean includeTargetsWithPartialFeatures, UnaryReducer<List<Number>, FEATUREOUT> featureReducer)
	{
		List<Pair<String, Pair<List<List<Number>>, FEATUREOUT>>> l = FeatureVectors.prepareComplexLabelWithReduce(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), (s) -> {
				long startS = s.start + labelStart.longValue();
				long stopS = s.start + labelEnd.longValue();
				return new Pair<>(startS, stopS);
		},
		(s) -> {
			long startS = s.start + featureStart.longValue();
			long stopS = s.start + featureEnd.longValue();
			return new Pair<>(startS, stopS);
		},  
		ratio,  otherRatio,  includeTargetsWithPartialFeatures, featureReducer);
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, Pair<List<List<Number>>, FEATUREOUT>> p : l) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				// Despite its name, fvList holds the label rows here. They are written under
				// "label" as nested arrays.
				List<List<Number>> fvList = p.right.left;
				j_gen.writeArrayFieldStart("label");
				for(List<Number> row : fvList) {
					j_gen.writeStartArray();
					for(Number n : row) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				Object fvObj = p.right.right;
				if(fvObj instanceof Map) {
					j_gen.writeObjectFieldStart("feature");
					Map<?, Number> fvMap = (Map<?, Number>) fvObj;
					for(Entry<?, Number> e : fvMap.entrySet()) {
						j_gen.writeNumberField(e.getKey().toString(), e.getValue().doubleValue());
					}
					j_gen.writeEndObject();
				} else if(fvObj instanceof List) {
					j_gen.writeArrayFieldStart("feature");
					// fvList2 is a separate name because fvList above is still in scope holding
					// the label rows.
					List<Number> fvList2 = (List<Number>) fvObj;
					for(Number n : fvList2) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				} else if(fvObj instanceof Number) {
					Number fv = (Number) fvObj;
					j_gen.writeNumberField("feature", fv.doubleValue());
				} else {
					throw new TSRuntimeException("label/feature reducer must reduce into either a Map[String, Numeric], List[Numeric], or Numeric");
				}
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This methods behaves similar to {@link FeatureVectors#prepareSimpleLabel},
	 * but returns a Json string.
	 * 
	 * @param <LABEL> label type. Uses {@code labelFilter} to determine if it belongs to the positive/negative class.
	 * @param featureSeries Input multi-timeSeries for feature vectors. Each timestamp should map to a feature vector represented as a list of numbers.
	 * @param labelSeries Input multi-timeSeries for label vectors. 
	 * @param labelFilter filters labels into positive/negative samples
	 * @param start timestamp of earliest sample
	 * @param end timestamp of latest sample
	 * @param ratio the ratio of negative samples to positive samples
	 * @param otherRatio the ratio of other samples (timelines in the input multi-time series that are neither positive nor negative) to positive samples
	 * @param includeLabelsWithPartialFeatures whether timesteps referring to labels that intersect with missing values in the feature vector should be included. 
	 * @return The JSON formatted string
	 * 
	 */
	public static<K,LABEL> String prepareSimpleLabel(MultiTimeSeries<String, List<Number>> featureSeries, MultiTimeSeries<String, LABEL> labelSeries, FilterFunction<LABEL> labelFilter, Number start, Number end, double ratio, double otherRatio, boolean includeLabelsWithPartialFeatures) {
		// The result of FeatureVectors.prepareSimpleLabel is copied into a List before anything is
		// written.
		List<Pair<String, LabeledPoint<Boolean, List<List<Number>>>>> pointToLabel = 
				FeatureVectors.prepareSimpleLabel(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), null, ratio, otherRatio, includeLabelsWithPartialFeatures).stream().collect(Collectors.toList());
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, LabeledPoint<Boolean, List<List<Number>>>> p : pointToLabel) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				// The cast assumes every LabeledPoint label is a Boolean. Another type throws
				// ClassCastException, and null throws NullPointerException on unboxing.
				j_gen.writeBooleanField("label", (Boolean) p.right.label);
				// Features are written unreduced, one inner array per row.
				List<List<Number>> fvList = p.right.featureVector;
				j_gen.writeArrayFieldStart("feature");
				for(List<Number> innerFV : fvList) {
					j_gen.writeStartArray();
					for(Number n : innerFV) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same as prepareSimpleLabel above, but the label window is given as offsets added to each
	 * s.start.
	 */
	public static<K,LABEL> String prepareSimpleLabel(MultiTimeSeries<String, List<Number>> featureSeries, MultiTimeSeries<String, LABEL> labelSeries, FilterFunction<LABEL> labelFilter, Number start, Number end, Number labelStart, Number labelEnd, double ratio, double otherRatio, boolean includeLabelsWithPartialFeatures) {
		List<Pair<String, LabeledPoint<Boolean, List<List<Number>>>>> pointToLabel = 
				FeatureVectors.prepareSimpleLabel(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), (s) -> {
					// With s.start = 100, labelStart = 5 and labelEnd = 20, the window is (105,
					// 120). A null offset fails only when the function runs.
					long startS = s.start + labelStart.longValue();
					long stopS = s.start + labelEnd.longValue();
					return new Pair<>(startS, stopS);
				}, ratio, otherRatio, includeLabelsWithPartialFeatures).stream().collect(Collectors.toList());
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, LabeledPoint<Boolean, List<List<Number>>>> p : pointToLabel) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				j_gen.writeBooleanField("label", (Boolean) p.right.label);
				List<List<Number>> fvList = p.right.featureVector;
				j_gen.writeArrayFieldStart("feature");
				for(List<Number> innerFV : fvList) {
					j_gen.writeStartArray();
					for(Number n : innerFV) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This methods behaves similar to {@link FeatureVectors#prepareComplexLabel},
	 * but returns a Json string.
	 * 
	 * @param <LABEL> label type. Uses {@code labelFilter} to determine if it belongs to the positive/negative class.
	 * @param featureSeries Input multi-timeSeries for feature vectors. Each timestamp should map to a feature vector represented as a list of numbers.
	 * @param labelSeries Input multi-timeSeries for label vectors.
	 * @param labelFilter filters labels into positive/negative samples
	 * @param start timestamp of earliest sample
	 * @param end timestamp of latest sample
	 * @param ratio the ratio of negative samples to positive samples
	 * @param otherRatio the ratio of other samples (timelines in the input multi-time series that are neither positive nor negative) to positive samples
	 * @param includeTargetsWithPartialFeatures whether timesteps referring to labels that intersect with missing values in the feature vector should be included. 
	 * @return The JSON formatted string
	 */
	public static<K,LABEL> String prepareComplexLabel(MultiTimeSeries<String, List<Number>> featureSeries,
													  MultiTimeSeries<String, LABEL> labelSeries,
													  FilterFunction<LABEL> labelFilter, Number start, Number end,
													  Number labelStart, Number labelEnd,
													  Number featureStart, Number featureEnd,
													  double ratio, double otherRatio, boolean includeTargetsWithPartialFeatures)
	{
		// Neither side is reduced, so both label and feature are written as nested arrays of rows.
		List<Pair<String, LabeledPoint<List<List<Number>>, List<List<Number>>>>> l = FeatureVectors.prepareComplexLabel(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), (s) -> {
			long startS = s.start + labelStart.longValue();
			long stopS = s.start + labelEnd.longValue();
			return new Pair<>(startS, stopS);
		},
		(s) -> {
			long startS = s.start + featureStart.longValue();
			long stopS = s.start + featureEnd.longValue();
			return new Pair<>(startS, stopS);
		},  
		ratio,  otherRatio,  includeTargetsWithPartialFeatures);
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, LabeledPoint<List<List<Number>>, List<List<Number>>>> p : l) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				// The unchecked cast expects the label to be rows of numbers. It throws
				// ClassCastException here if the label is not a List, or in the loop below if a
				// row is not a list of Number. In both cases "key" has already been written, but
				// the whole string is discarded.
				List<List<Number>> labelList = (List<List<Number>>) p.right.label;
				j_gen.writeArrayFieldStart("label");
				for(List<Number> innerFV : labelList) {
					j_gen.writeStartArray();
					for(Number n : innerFV) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				List<List<Number>> fvList = p.right.featureVector;
				j_gen.writeArrayFieldStart("feature");
				for(List<Number> innerFV : fvList) {
					j_gen.writeStartArray();
					for(Number n : innerFV) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This methods behaves similar to {@link FeatureVectors#preparePredictions},
	 * but returns a Json string.
	 *
	 * @param <LABEL> label type. Uses {@code labelFilter} to determine if it belongs to the positive/negative class.
	 * @param featureSeries Input multi-timeSeries for feature vectors. Each timestamp should map to a feature vector represented as a list of numbers.
	 * @param labelSeries Input multi-timeSeries for label vectors.
	 * @param labelFilter filters labels into positive/negative samples
	 * @param start timestamp of earliest sample
	 * @param end timestamp of latest sample
	 * @return The JSON formatted string
	 */
	public static<K,LABEL> String preparePredictions(MultiTimeSeries<String, List<Number>> featureSeries, MultiTimeSeries<String, LABEL> labelSeries, FilterFunction<LABEL> labelFilter, Number start, Number end, Number labelStart, Number labelEnd, Number featureStart, Number featureEnd) {
		// No ratio or partial-feature arguments are passed; every pair FeatureVectors returns is
		// written.
		List<Pair<String, LabeledPoint<List<List<Number>>, List<List<Number>>>>> l = FeatureVectors.preparePredictions(featureSeries, labelSeries, labelFilter, start.longValue(), end.longValue(), (s) -> {
					long startS = s.start + labelStart.longValue();
					long stopS = s.start + labelEnd.longValue();
					return new Pair<>(startS, stopS);
				},
				(s) -> {
					long startS = s.start + featureStart.longValue();
					long stopS = s.start + featureEnd.longValue();
					return new Pair<>(startS, stopS);
				}
		);
		try {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator j_gen = jfactory.createJsonGenerator(out, JsonEncoding.UTF8);
			j_gen.writeStartObject();
			j_gen.writeArrayFieldStart("key_and_vector");
			for(Pair<String, LabeledPoint<List<List<Number>>, List<List<Number>>>> p : l) {
				j_gen.writeStartObject();
				j_gen.writeStringField("key", p.left);
				// Same rule as in prepareComplexLabel: the label must be a list of numeric rows,
				// or ClassCastException is thrown while writing.
				List<List<Number>> labelList = (List<List<Number>>) p.right.label;
				j_gen.writeArrayFieldStart("label");
				for(List<Number> innerFV : labelList) {
					j_gen.writeStartArray();
					for(Number n : innerFV) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				// Feature rows are written as nested arrays; an empty featureVector writes
				// "feature": [].
				List<List<Number>> fvList = p.right.featureVector;
				j_gen.writeArrayFieldStart("feature");
				for(List<Number> innerFV : fvList) {
					j_gen.writeStartArray();
					for(Number n : innerFV) {
						j_gen.writeNumber(n.doubleValue());
					}
					j_gen.writeEndArray();
				}
				j_gen.writeEndArray();
				j_gen.writeEndObject();
			}
			j_gen.writeEndArray();
			j_gen.writeEndObject();
			j_gen.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
