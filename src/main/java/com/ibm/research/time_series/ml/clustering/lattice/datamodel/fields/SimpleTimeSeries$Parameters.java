/*
 * Holds the settings SimpleTimeSeries reads when it re-encodes a series: the window width, the
 * level count, and the per-level summarizer and transformer, all read directly as package-private
 * fields.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import java.util.List;
import java.util.function.BiFunction;

public class SimpleTimeSeries$Parameters<T> {
				int windowSize;
				int numLevels;
				BiFunction<List<T>, Integer, T> summarizer;
				BiFunction<T, Integer, T> transformer;

				public SimpleTimeSeries$Parameters(int windowSize, BiFunction<List<T>, Integer, T> summarizer, BiFunction<T, Integer, T> transformer, double maxTau, double minTau) {
								this.windowSize = windowSize;
								// The level count spans the decades between the tau bounds, plus
								// one: maxTau 500 and minTau 1 give ceil(2.699) + 1 = 4.
								this.numLevels = (int) Math.ceil(Math.log10(maxTau) - Math.log10(minTau)) + 1;
								this.summarizer = summarizer;
								this.transformer = transformer;
				}
}
