/*
 * Holds a list of spectrum power measures in a public field, keeping the caller's list itself
 * rather than a copy.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.util.SpectrumAnalyzer.PowerMeasure;

import java.util.List;

public final class PowerSpectrum {
    public List<PowerMeasure> powerMeasures;

    public PowerSpectrum(ITimeseries timeseries, List<PowerMeasure> powerMeasures) {
        this.powerMeasures = powerMeasures;
    }
}
