/*
 * Pairs a left and a right MultiTimeSeries that share the key type KEY, while their value types
 * LEFT and RIGHT may differ.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;

public class MTSPair<KEY, LEFT, RIGHT> extends Pair<MultiTimeSeries<KEY, LEFT>, MultiTimeSeries<KEY, RIGHT>> {
    public MTSPair(MultiTimeSeries<KEY, LEFT> mtsLeft, MultiTimeSeries<KEY, RIGHT> mtsRight) {
        super(mtsLeft, mtsRight);
    }
}
