/*
 * Collects ARIMA settings through chained setters that each return this builder, and build hands
 * the builder to RegularARIMAAlgorithm. Maximum AR and MA orders, the difference order and the
 * training sample count start at -1, the minimum orders at 0 and the explicit parameters at null.
 * The constructor sets the inherited error settings to a one-step horizon, no held-out samples and
 * the full error history. Callers can override those values afterwards, because they are set
 * before any caller setter runs.
 */
package com.ibm.research.time_series.forecasting.algorithms.arima;

import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithmBuilder;

public class ARIMAAlgorithmBuilder extends AbstractRegularInitializingAlgorithmBuilder<RegularARIMAAlgorithm, ARIMAAlgorithmBuilder> {

	// the number of samples to use for training
	private int trainingSampleCount = -1;

	private boolean forcedInitialization = false;
	
    // default values for automatic ARIMA order estimation
    private int minAROrder = 0;
    private int maxAROrder = -1;
    private int minMAOrder = 0;
    private int maxMAOrder = -1;
    private int differenceOrder = -1;
    
    // explicit ARIMA parameters
    private ARIMAParameters arimaParameters = null;
    
    public ARIMAAlgorithmBuilder() {
        this.setErrorHorizonLength(1);
        this.setNumHeldOut(0);    
        this.setUseFullErrorHistory(true);
    }

    public int getTrainingSampleCount() {
        return trainingSampleCount;
    }

    public ARIMAAlgorithmBuilder setTrainingSampleCount(int trainingSampleCount) {
        this.trainingSampleCount = trainingSampleCount;
        return this;
    }
    
    public boolean isForcedInitialization() {
        return forcedInitialization;
    }

    public ARIMAAlgorithmBuilder setForcedInitialization(boolean forcedInitialization) {
        this.forcedInitialization = forcedInitialization;
        return this;
    }

    public int getMinAROrder() {
        return minAROrder;
    }

    public ARIMAAlgorithmBuilder setMinAROrder(int minAROrder) {
        this.minAROrder = minAROrder;
        return this;
    }

    public int getMaxAROrder() {
        return maxAROrder;
    }

    public ARIMAAlgorithmBuilder setMaxAROrder(int maxAROrder) {
        this.maxAROrder = maxAROrder;
        return this;
    }
    
    /**
     * Pins the minimum and maximum AR order to one value. For example, setAROrder(2) leaves
     * minAROrder 2 and maxAROrder 2.
     */
    public ARIMAAlgorithmBuilder setAROrder(int order) {
        this.setMinAROrder(order);
        this.setMaxAROrder(order);
        return this;
    }
    
    /**
     * Does the same for the moving-average bounds: setMAOrder(1) gives minimum 1 and maximum 1.
     */
    public ARIMAAlgorithmBuilder setMAOrder(int order) {
        this.setMinMAOrder(order);
        this.setMaxMAOrder(order);
        return this;
    }
    
    public int getMinMAOrder() {
        return minMAOrder;
    }

    public ARIMAAlgorithmBuilder setMinMAOrder(int minMAOrder) {
        this.minMAOrder = minMAOrder;
        return this;
    }
    
    public int getMaxMAOrder() {
        return maxMAOrder;
    }
    
    public ARIMAAlgorithmBuilder setMaxMAOrder(int maxMAOrder) {
        this.maxMAOrder = maxMAOrder;
        return this;
    }
    
    public int getDifferenceOrder() {
        return differenceOrder;
    }
    
    public ARIMAAlgorithmBuilder setDifferenceOrder(int differenceOrder) {
        this.differenceOrder = differenceOrder;
        return this;
    }

    public ARIMAParameters getARIMAParameters() {
        return arimaParameters;
    }
    
    /**
     * Stores the given object as it is. Null, the default, means no explicit parameters have been
     * set.
     */
    public ARIMAAlgorithmBuilder setARIMAParameters(ARIMAParameters arimaParameters) {
        this.arimaParameters = arimaParameters;
        return this;
    }
    
	/**
	 * Each call creates a new RegularARIMAAlgorithm from this builder and the settings it holds at
	 * that moment.
	 */
	@Override
	public RegularARIMAAlgorithm build() {
		return new RegularARIMAAlgorithm(this);
	}

}
