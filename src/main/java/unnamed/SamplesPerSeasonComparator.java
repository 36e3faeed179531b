/*
 * Orders spectral power measures by ascending samples-per-season. Double.compare places NaN after
 * every other value.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.util.SpectrumAnalyzer.PowerMeasure;

import java.util.Comparator;

/**
 * Compare the spectral powers based on samples-per-season
 *
 */
public final class SamplesPerSeasonComparator implements Comparator<PowerMeasure> {

    @Override
    public final int compare(final PowerMeasure alpha, final PowerMeasure beta) {
        return Double.compare(alpha.getSamplesPerSeason(), beta.getSamplesPerSeason());
    }

}
