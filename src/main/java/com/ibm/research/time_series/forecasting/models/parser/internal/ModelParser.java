/*
 * Parses the older single-string model format, "Name{transform}=p1:p2", into a ForecastingModel.
 * parseModel first cuts the text before "=" and pulls out any brace-enclosed transform spec, which
 * parseTransform resolves through TransformParser and then through two fixed names; that transform
 * is chained after any inbound one. It then reads integer parameters after "=" and picks the
 * algorithm by which known name the spec contains, returning null when no name matches or a
 * required parameter is absent.
 */
package com.ibm.research.time_series.forecasting.models.parser.internal;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedAveraging;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedLinear;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.CompositeDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.parser.TransformParser;
import com.ibm.research.time_series.forecasting.transformation.unary.LogTransform;

public class ModelParser {

	/**
	 * Returns null for an unrecognised algorithm name, and for HWSAdditive,
	 * RegularSegmentedAveraging or RegularSegmentedLinear when no parameters are given; a
	 * non-integer parameter throws NumberFormatException.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	public static IForecastingModel parseModel(String modelSpec, TimeUnits modelTimeUnits, IParsableOnlineDataTransform inboundTransform) {
		ForecastingModel parsedModel = null;

		// trim off any final line info
		String key = modelSpec;
		IParsableOnlineDataTransform trans = null;

		// Only the text before "=" is searched for braces, so parameter text is never taken as a
		// transform spec.
		int endlineIndex = modelSpec.indexOf("=");
		if (endlineIndex >= 0) {
			key = key.substring(0,endlineIndex);
		}

		// see if this model has a transform spec
		int openBrace = key.indexOf("{");
		if (openBrace >= 0) {
			int closeBrace = key.indexOf("}");
			if (closeBrace >= 0) {
				String transSpec = key.substring(openBrace+1, closeBrace);
				trans = parseTransform(transSpec);
			}
		}
		
		// CompositeDataTransform receives the inbound transform first and the transform parsed
		// here second.
		if (trans != null) {
			// the transform will be in addition to what was given in for the new model
			if (inboundTransform != null) {
				inboundTransform = new CompositeDataTransform(inboundTransform, trans);
			} else {
				inboundTransform = trans;
			}
		}
		
		int[] params = null;
		String[] bits = modelSpec.split("=");
		String specStr = modelSpec;
		// Parameters are read only when the spec holds exactly one "="; for example
		// "RegularSegmentedLinear=12:3" gives params {12, 3}, while "A=1=2" leaves params null.
		if (bits != null && bits.length == 2) {
			// get the params - separated by ,: or ;
			bits = bits[1].split("[:,;]");
			params = new int[bits.length];
			for (int i=0; i < bits.length; i++) {
				params[i] = Integer.parseInt(bits[i]);
			}
		}

		// Names are tested with contains in this order, so the first listed name found in the spec
		// decides the algorithm.
		if (modelSpec.contains("HWSAdditive")) {
			if (params == null) {
				return null;
			} else {
				parsedModel = new ForecastingModel(new HWSAdditive(false, params[0], 2), inboundTransform);
			}
		} else if (modelSpec.contains("RegularAveraging")) {
			// A missing or non-positive first parameter falls back to the algorithm's no-argument
			// constructor.
			if (params != null && params[0] > 0) {
				parsedModel = new ForecastingModel(new RegularAveraging(params[0]), inboundTransform);
			} else {
				parsedModel = new ForecastingModel(new RegularAveraging(), inboundTransform);
			}
		} else if (modelSpec.contains("RegularLinear")) {
			if (params != null && params[0] > 0) {
				parsedModel = new ForecastingModel(new RegularLinear(params[0]), inboundTransform);
			} else {
				parsedModel = new ForecastingModel(new RegularLinear(), inboundTransform);
			}
		} else if (modelSpec.contains("RegularSegmentedAveraging")) {
			if (params == null) {
				return null;
			} else if (params.length >= 2 && params[1] > 0) {
				parsedModel = new ForecastingModel(new RegularSegmentedAveraging(params[0], params[1]), inboundTransform);
			} else {
				parsedModel = new ForecastingModel(new RegularSegmentedAveraging(params[0]), inboundTransform);
			}
		} else if (modelSpec.contains("RegularSegmentedLinear")) {
			// mine the model spec for the number of segments to use
			if (params == null) {
				return null;
			} else if (params.length >= 2 && params[1] > 0) {
				parsedModel = new ForecastingModel(new RegularSegmentedLinear(params[0], 2, params[1]), inboundTransform);
			} else {
				parsedModel = new ForecastingModel(new RegularSegmentedLinear(params[0]), inboundTransform);
			}
		}

		return parsedModel;
	}

	/**
	 * Returns null when neither TransformParser nor the two fixed names recognise the spec.
	 */
	private static IParsableOnlineDataTransform parseTransform(String transSpec) {
		IParsableOnlineDataTransform transform = null;
		
		TransformParser tParser = new TransformParser();
		// A PMException from the parser is swallowed so the fixed names below still get a chance;
		// any other exception propagates.
		try {
			transform = tParser.parse(transSpec);
			if (transform != null) {
				return transform;
			}
		} catch (PMException e) {
		}

		// the new parser did not find this as a transformer, try the old way
		if (transSpec.equals("Logarithmic")) {
			transform = new LogTransform();
		} else if (transSpec.equals("ShiftLogarithmic")) {
			transform = new LogTransform(10.0);
		}
		return transform;
	}
}
