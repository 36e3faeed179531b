package com.ibm.research.time_series.ml.sequence_mining.containers;

/**
 * How the threshold of a subset/sub-sequence matcher is measured.
 * <ul>
 *     <li>PM: pattern size over the length of the matched span (first to last match)</li>
 *     <li>PS: pattern size over the window size</li>
 *     <li>MS: matched span length over the window size</li>
 * </ul>
 */
public enum MatcherThreshold {
    PM,
    PS,
    MS
}
