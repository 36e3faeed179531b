/*
 * Delivers anomaly events to listeners by casting each one to the anomaly listener type and
 * passing it the model, time and value it is called with.
 */
package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.util.AbstractListenerManager;

import java.io.Serializable;

class AnomalyListenerManager extends AbstractListenerManager implements Serializable {

    private static final long serialVersionUID = 7775180997935811008L;

    @Override
    public void callListener(Object listener, Object[] args) {
        AnomalyInterpolatingModel.IAnomalyListener l = (AnomalyInterpolatingModel.IAnomalyListener)listener;
        // The casts require args in the order model, boxed Long time, boxed Double value, as
        // AnomalyInterpolatingModel.updateModel passes them.
        l.anomalyDetected((AnomalyInterpolatingModel) args[0], (Long) args[1], (Double) args[2]);
    }

    
}
