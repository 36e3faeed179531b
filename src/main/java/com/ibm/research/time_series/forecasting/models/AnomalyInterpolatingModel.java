package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.IForecastingAnomalyDetector;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.IReversibleDataTransform;
import com.ibm.research.time_series.forecasting.transformation.interpolate.IOnlineInterpolator;

import java.io.Serializable;

/**
 * A forecasting model proxy to support anomaly detection, rejection, and replacement
 *
 */
public class AnomalyInterpolatingModel extends ForecastingModelProxy {
    
    private static final long serialVersionUID = -4876996804456431613L;
    
    /**
     * Listeners are kept per instance and serialized with the model, which is why IAnomalyListener
     * extends Serializable.
     */
    private final AnomalyListenerManager listenerManager = new AnomalyListenerManager();
    
    /** the anomaly detector */
    private final IForecastingAnomalyDetector detector;
    
    /** whether to replace anomalies with NaNs */
    private final boolean anomalies2NaN;
    
    /**
     * Constructor for an interpolating model that detects values that exceed a specified threshold as
     * anomalies
     * 
     * @param base The base (proxied) model
     * @param threshold The threshold for anomaly detection 
     */
    public AnomalyInterpolatingModel(IForecastingModel base, double threshold) {
        this(base, new BoundForecastingDetector(threshold), false);
    }
    /**
     * Constructor for an interpolating model that detects values that exceed a specified threshold as
     * anomalies
     * 
     * @param base The base (proxied) model
     * @param threshold The threshold for anomaly detection
     * @param replaceAnomalies Whether to replace anomalies with NaNs
     */
    public AnomalyInterpolatingModel(IForecastingModel base, double threshold, boolean replaceAnomalies) {
        this(base, new BoundForecastingDetector(threshold), replaceAnomalies);
    }
    
    /**
     * Constructor for an anomaly interpolating model
     * 
     * @param base The base (proxied) model
     * @param detector The anomaly detector
     * @param replaceWithNaN Whether to replace anomalies with NaNs
     */
    public AnomalyInterpolatingModel(IForecastingModel base, IForecastingAnomalyDetector detector, boolean replaceWithNaN) {
        super(base);
        if(detector==null) throw new IllegalArgumentException("detector must not be null");
        this.detector = detector;
        // Anomalies become NaN only when replaceWithNaN is true; otherwise they are reported but
        // passed on unchanged.
        this.anomalies2NaN = detector != null && replaceWithNaN;
    }
    
    /**
     * Constructor for a forecasting model which supports an anomaly detector for point-wise anomaly
     * rejection
     * 
     * @param ensemble The forecasting algorithm
     * @param transform A reversible input data transform
     * @param interpolator A gap interpolator for missing or invalid points in the series; if set, anomalies
     *          are replaced with NaNs
     * @param detector The anomaly detector
     */
    public AnomalyInterpolatingModel(IForecastingAlgorithm ensemble, IReversibleDataTransform transform, IOnlineInterpolator interpolator, IForecastingAnomalyDetector detector) {
        super(new ForecastingModel(ensemble, interpolator, transform));
        if(detector==null) throw new IllegalArgumentException("detector must not be null");
        this.detector = detector;
        // Anomalies become NaN only when an interpolator is supplied, since that interpolator is
        // what fills the resulting gap in the base model.
        anomalies2NaN = interpolator != null;
    }
    
    /**
     * Constructor for a forecasting model which supports an anomaly detector for point-wise anomaly
     * rejection
     * 
     * @param ensemble The forecasting algorithm
     * @param detector The anomaly detector
     */
    public AnomalyInterpolatingModel(IForecastingAlgorithm ensemble, IForecastingAnomalyDetector detector) {
        // With no interpolator, anomalies are reported to listeners but never replaced.
        this(ensemble, null, null, detector);
    }

    /**
     * Constructor for a forecasting model which supports a default anomaly detector with a
     * specified bound for anomaly detection
     * 
     * @param ensemble The forecasting algorithm
     * @param anomalyBound The anomaly detection bound
     */
    public AnomalyInterpolatingModel(IForecastingAlgorithm ensemble, double anomalyBound) {
        // Resolves to the algorithm/interpolator/detector constructor with no interpolator, so
        // anomalies are kept as they are.
        this(ensemble, null, new BoundForecastingDetector(anomalyBound));
    }

    /**
     * Constructor for a forecasting model which supports an anomaly detector for point-wise anomaly
     * rejection
     * 
     * @param ensemble The forecasting algorithm
     * @param gapInterpolator A gap interpolator for missing or invalid points in the series
     * @param detector The anomaly detector
     */
    public AnomalyInterpolatingModel(IForecastingAlgorithm ensemble, IOnlineInterpolator gapInterpolator, IForecastingAnomalyDetector detector) {
        this(ensemble, null, gapInterpolator, detector);
    }

    @Override
    public void updateModel(TimeUnits units, long time, double value) throws PMException {
        // Every point passes through here. Detection runs only once the model is initialized;
        // before that, the point is used to widen the error horizon instead.
        boolean hasListeners = this.listenerManager.hasListeners();
        if(isInitialized()) {
            // Listeners are called before any NaN replacement, so they always receive the original
            // anomalous value.
            if(detector.isAnomaly(this, time, value)) {
                if(hasListeners) {
                    this.listenerManager.callListeners(this, time, value);
                }
                // The NaN still goes to super.updateModel below, where the base model's
                // interpolator can fill it.
                if(anomalies2NaN) value = Double.NaN;
            }
        } else {
            long horizon, avgInterval, lastUpdate, estHorizon;
            horizon = getErrorHorizonLength();
            // Falls back to the gap since the previous point only when no average interval is
            // known (negative) and an earlier update exists (non-negative). Because of
            // short-circuit evaluation, lastUpdate is assigned only when avgInterval is negative.
            if((avgInterval = getAverageInterval()) < 0 && (lastUpdate = getLastTimeUpdated()) >= 0) {
                avgInterval = time - lastUpdate;
            }
            // A zero or negative interval, such as a first point or a repeated timestamp, leaves
            // the horizon unchanged.
            if(avgInterval > 0) {
                // This reassignment also changes the units that are passed to super.updateModel
                // below.
                units = getTimeUnits();
                // For example, an interval of 5 in Seconds gives 5000 ms. If the current horizon
                // is 3000, the minimum horizon is raised to 5000; it is never lowered here.
                if((estHorizon = TimeUnits.convert(avgInterval, units, TimeUnits.MilliSeconds)) > horizon) {
                    setMinimumErrorHorizonLength(estHorizon);
                }
            }
        }
        // Points are forwarded both during warm-up and after detection.
        super.updateModel(units, time, value);
    }

    @Override
    public void updateModel(ITimeseries model) throws PMException {
        // All points share the series' units. Each point goes through the single-point update, so
        // detection and horizon estimation apply to every point in order.
        TimeUnits units = model.getTimeUnits();
        long[] times = model.getTimeline().getTimeValues();
        double[] values = model.getValues();
        for(int n = 0 ; n < times.length ; n++) {
            updateModel(units, times[n], values[n]);
        }
    }
    
    /**
     * Adds a listener that is notified of anomaly events
     * 
     * @param l The listener to notify
     */
    public void addAnomalyListener(IAnomalyListener l){
        this.listenerManager.add(l);
    }
    
    /**
     * Removes an anomaly listener
     * 
     * @param l The listener to remove
     */
    public void removeAnomalyListener(IAnomalyListener l){
        this.listenerManager.remove(l);
    }
    
    @Override
    public void resetModel() {
        super.resetModel();
        // Detector state is cleared together with the model, so detection starts over with the
        // retrained base.
        if(detector != null) detector.resetDetector();
    }

    /**
     * Interface definition for a callback to be invoked when an anomaly occurs.
     */
    public interface IAnomalyListener extends Serializable {

        /**
         * Called when an anomaly is detected.
         * 
         * @param model The model in which the anomaly has been recognized
         * @param time  The time the anomaly was detected
         * @param value The data point at time that is an anomaly
         */
        public void anomalyDetected(IForecastingModel model, long time, double value);
    }
}
