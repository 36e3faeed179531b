package com.ibm.research.time_series.forecasting.algorithms.arimax;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARMAAlgorithm;
import com.ibm.research.time_series.forecasting.util.OnlineDifferencer;
import com.ibm.research.time_series.forecasting.util.OnlineStats;
import com.ibm.research.time_series.forecasting.util.SizedQueue;

import lombok.SneakyThrows;

import org.apache.commons.math3.distribution.UniformRealDistribution;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

import unnamed.ARIMAXBuilder;

/**
 * This abstract class contains code that is common across the different modeling methods
 * for ARIMAX.
 * 
 * <p>The basic idea is as follows:
 * <ol>
 * <li>Compute what we expect y to be using standard ARIMA (based solely on the target series).
 * <li>Compute the difference between this expected value and the actual value (eeta)
 * <li>Use regression to model eeta as a function of the other features (x)
 * <li>Use a second ARMA model to model the residuals (epsilon)
 * <li>To predict new observations we combine together:
 * <ul>
 * <li>The forecasted value for ARIMA
 * <li>The forecasted value using Multiple Linear Regression.
 * <li>The forecasted value of the residuals.  
 * </ul>
 * 
 * Note that depending on the algorithm we handle the sign and plus/minus differently 
 * (hence the concrete subclasses).
 * 
 * </ol>
 * <p>Internally, subclasses need to implement the following methods:
 * 
 * <ul>
 * <li>{@link #computeForecastY(double, double, double)} Sums up the three values used to compute the forecast.
 * <li>{@link #computeYForResiduals(double, double, double)} This function computes the value in the ARIMA model used by the Regression model.
 * </ul>
 */
abstract class AbstractRegularARIMAXAlgorithm extends AbstractRegularDMLRXAlgorithm implements IRegularARIMAXAlgorithm
{

    private static final long serialVersionUID     = 5561549880373194126L;
    
    /**
     * If we have to train an ARMA model on the target, this sets the minimum training window;
     * smaller windows fall back to using all of the samples.
     */
    protected static final int           MIN_ARMA_TRAIN_LEN        = 512;

    /**
     * The stats for the input values (the y series). 
     */
    protected OnlineStats           yStats                    = null;

    /**
     * A sliding window of past y values.
     */
    private SizedQueue              yWindow                   = null;

    /**
     * A sliding window of past values.
     */
    private SizedQueue              eetaHistory               = null;

    /**
     * A sliding window of past residual values.
     */
    private SizedQueue              epsilonHistory            = null;

    /**
     * The residual stats.
     */
    protected OnlineStats           epsilonStats              = null;

    /**
     * The ARIMA stats.
     */
    protected OnlineStats           eetaStats                 = null;

    /**
     * ARMA algorithm for modeling the regression residuals.
     */
    protected RegularARMAAlgorithm  armaAlgorithm;

    /**
     * Used to generate additional variance when forecasting.
     */
    UniformRealDistribution uniformRealDistribution = null;

    /**
     * @param differenceAllData
     * @param disableDifference
     * @param diffEstimateErrorTerm
     */
    public AbstractRegularARIMAXAlgorithm(boolean differenceAllData, boolean disableDifference, boolean diffEstimateErrorTerm) {
        this(new ARIMAXBuilder().withDifferenceAllData(differenceAllData).withDisableDifference(disableDifference).withDiffEta(diffEstimateErrorTerm));
    }
    
    /**
     * @param builder
     */
    protected AbstractRegularARIMAXAlgorithm(ARIMAXBuilder builder) {
    	// The stats objects exist from construction. The ARMA model, the history windows and the
    	// noise distribution stay null until computeRegression runs.
    	super(builder);
        yStats = new OnlineStats();
        epsilonStats = new OnlineStats();
        eetaStats = new OnlineStats();
    }

    /**
     * Compute the "y" value in the ARIMA model that is required by the Regression model.
     * @param y
     * @param eeta
     * @param epsilon
     * @return
     */
    protected abstract double computeYForResiduals(double y, double eeta, double epsilon);

    /**
     * If the model is initialized, we forecast by forecasting the ARIMA model, using the X series 
     * in the forecast against the beta values from the Regression, and forecasting the ARMA model
     * of the residuals. We then add all of these values together.
     */
    @Override
    protected double computeForecastY(int period, double forecastXBeta) throws PMException 
    {            
        // The eeta projection is made first and then combined with the intercept and xBeta by the
        // subclass-specific sign rule.
        double eetaProjection = computeForecastEETA(period);
        double YProjection = computeForecastY(intercept, forecastXBeta, eetaProjection);
        return YProjection;
    }

    /**
     * To keep the sign and plus/minus straight in all of the various methods.
     * "Intercept" is the intercept for the multiple linear regression model.
     * @param intercept
     * @param xBeta
     * @param eeta
     * @return
     */
    protected abstract double computeForecastY(double intercept,double xBeta, double eeta);
    
    /**
     * Compute the forecast value EETA value (value of the ARIMA error that is then
     * input into the linear regression). 
     * @param lookAhead
     * @return
     * @throws PMException 
     */
    protected double computeForecastEETA(int lookAhead) throws PMException
    {
        // Reseeding with a fixed seed on every call makes forecasts repeatable: the same state and
        // lookAhead always give the same noise. The distribution is null before training and after
        // resetModel, so this call then throws NullPointerException.
        uniformRealDistribution.reseedRandomGenerator(100);
        double eetaProj = 0.0;
        if (lookAhead == 1)
        {
            // On this path eeta is forecast directly by the ARMA model fitted to the regression
            // residuals.
            if(!isArmaResidualsofTarget()){
                eetaProj = armaAlgorithm.forecastAhead(lookAhead);
            }else{
                // The noise is drawn from [0, variance of epsilon], so it is never negative.
                double randomEps = uniformRealDistribution.sample();
                eetaProj = computeRegressionError(eetaHistory.toDoubleArray(), epsilonHistory.toDoubleArray(),getARCoefficients(),getMACoefficients()) + randomEps;
                if (this.eetaDifferencer != null)
                {
                    // A clone is used so that a one-step forecast does not advance the stored
                    // differencer.
                    OnlineDifferencer currDiffer = eetaDifferencer.clone();                    
                    double diffEetaProj = currDiffer.difference(eetaProj);
                    eetaProj = Double.isNaN(diffEetaProj) ? 0 : diffEetaProj;
                }
            }
        } else
        {
            if(!isArmaResidualsofTarget()){
                eetaProj = armaAlgorithm.forecastAhead(lookAhead);
            }else{
                // Have to copy history to do look ahead beyond 1
                SizedQueue currEetaHistory = eetaHistory.clone();
                SizedQueue currEpsHistory = epsilonHistory.clone();
                SizedQueue currYHistory = yWindow.clone();
                
                // The ARMA model is cloned because updateModel with projected values would
                // otherwise change the trained model.
                RegularARMAAlgorithm lookAheadArma = getArmaAlgorithm().clone();
                OnlineDifferencer lookAheadDiffer = null;
                for (int i = 0; i < lookAhead; i++)
                {
                    // This is a recursive multi-step forecast: each one-step projection is fed
                    // back in as if it had been observed.
                    double newYProj = lookAheadArma.forecastAhead(1);
                    lookAheadArma.updateModel(newYProj);

                    // Centering by data_average must match how yWindow was filled in training.
                    currYHistory.add(newYProj-data_average);
                    double newEpsProj = computeARMAResidual(currYHistory.toDoubleArray(),currEpsHistory.toDoubleArray(),
                            lookAheadArma.getARCoefficients(),lookAheadArma.getMACoefficients());

                    eetaProj = computeRegressionError(currEetaHistory.toDoubleArray(), currEpsHistory.toDoubleArray(),lookAheadArma.getARCoefficients(),lookAheadArma.getMACoefficients());
                    eetaProj += newEpsProj;

                    if (this.eetaDifferencer != null)
                    {
                        // The differencer is cloned once and then reused, so each step is
                        // differenced against the previous projected step.
                        if (lookAheadDiffer == null) {
                            lookAheadDiffer = eetaDifferencer.clone();
                        }
                        double diffEetaProj = lookAheadDiffer.difference(eetaProj);
                        eetaProj = Double.isNaN(diffEetaProj) ? 0 : diffEetaProj;
                    }

                    currEetaHistory.add(eetaProj);
                    currEpsHistory.add(newEpsProj);
                }
            }
        }
        
        // Only the value at the final step, i.e. lookAhead periods out, is returned.
        return eetaProj;
    }
    
    /**
     * In this method we update models and fit them to the provided data.
     * If the ARMA model properly initializes we go ahead and initialize the rest of the necessary
     * models / statistics. Specifically: 
     * <ol>
     * <li>The mean for the y values (for centering)
     * <li>The eetaHistory window;
     * <li>The epsilonHistory window;
     * <li>The yWindow which is used to compute the eetaHistory window values.
     * </ol>
     * 
     */
    @Override
    @SneakyThrows
    protected void computeRegression(double[] y, double[][] xValues)
    {
        // Note that if this doesn't initialize it will throw. 
        if(!isArmaResidualsofTarget()){
            // OLS residuals of y on x are modelled by ARMA. Epsilon is passed as 0 below.
            double[] residuals = computeRegressionInLineEETA(y,xValues);
            if(!armaAlgorithm.isInitialized()){
                throw new PMException("Couldn't train ARMA Algorithm with provided data.");
            }
            if (y.length != residuals.length) {
                throw new PMException("Length of target y and residuals not equal");
            }
            for (int i = 0; i < residuals.length; i++) {
                y[i] = computeYForResiduals(y[i], residuals[i], 0);
            }
        }else{
            // On this path the ARMA model is fitted to the target itself.
            armaAlgorithm = trainARMA(y);
            if (!armaAlgorithm.isInitialized()){
                throw new PMException("Couldn't train ARMA Algorithm with provided data.");
            }


            // The mean is taken over the whole training y, and every yWindow entry is centered by
            // it.
            yStats.addSamples(y);
            // Sizes follow the readers' needs. computeARMAResidual needs at least max(p,q)
            // residuals and max(p,q)+1 y values, and computeRegressionError reads p eeta values.
            // Example: p=2, q=1 gives windows of 2, 2 and 3.
            epsilonHistory = new SizedQueue(Math.max(armaAlgorithm.getAROrder(), armaAlgorithm.getMAOrder()));
            eetaHistory = new SizedQueue(armaAlgorithm.getAROrder());
            data_average = yStats.getMean();

            // We need to look at the most for values out of the vector of previous
            // data eta or epsilon that we need. This is the vector that is used to compute
            // new values in the ARMA model.

            yWindow = new SizedQueue(Math.max(armaAlgorithm.getAROrder(), armaAlgorithm.getMAOrder()) + 1);
            // Now for each history value we have to make sure that we fill in the vectors
            // we use to
            // compute eps(predicted) - the previous predicted samples and the previous
            // difference Y values.
            for (int i = 0; i < y.length; i++) {
                // The current y must enter the window before the residual is computed, because
                // computeARMAResidual treats the last entry as the current observation.
                yWindow.add(y[i] - data_average);

                // Use the first values to compute E psilon(predicted) and E eeta(predicted)
                double epsPredicted = computeARMAResidual(yWindow.toDoubleArray(), epsilonHistory.toDoubleArray(),
                        getARCoefficients(), getMACoefficients());
                double estimateErrorTermPredicted = computeRegressionError(eetaHistory.toDoubleArray(),
                        epsilonHistory.toDoubleArray(), getARCoefficients(), getMACoefficients());

                estimateErrorTermPredicted += epsPredicted;
                if (this.eetaDifferencer != null) {
                    double diffEeta = this.eetaDifferencer.difference(estimateErrorTermPredicted);
                    estimateErrorTermPredicted = Double.isNaN(diffEeta) ? 0 : diffEeta;
                }
                // Finally update the y value used by the regression.
                y[i] = computeYForResiduals(y[i], estimateErrorTermPredicted, epsPredicted);
                // The histories are updated only after both predictions, so step i uses values
                // from before i.
                eetaHistory.add(estimateErrorTermPredicted);
                epsilonHistory.add(epsPredicted);
                epsilonStats.addSamples(epsPredicted);
                eetaStats.addSamples(estimateErrorTermPredicted);
            }
        }
        
        // UniformRealDistribution rejects lower >= upper, so a zero variance gets a tiny positive
        // bound instead.
        if(this.epsilonStats.getVariance() == 0){
        	this.uniformRealDistribution = new UniformRealDistribution(0,1e-10);
        }else{
        	this.uniformRealDistribution = new UniformRealDistribution(0,this.epsilonStats.getVariance());
        }
        
        this.uniformRealDistribution.reseedRandomGenerator(100);

        // The regression is fitted on the rewritten y.
        super.computeRegression(y, xValues);
    }

    /**
     * Returns y_t minus the ARMA prediction from earlier y values and earlier residuals. A null
     * phi or theta counts as order 0. NaN residuals count as 0. Example: y=[1,2,4], phi=[0.5],
     * theta=[0.2], eps=[0.5] gives 4 - (1.0 + 0.1) = 2.9.
     */
    protected double computeARMAResidual(double[] y,double[] epsilonCurr,double[] phi,double[] theta)throws PMException{
        int phiLen = phi == null ? 0 : phi.length;
        int thetaLen = theta == null ? 0 : theta.length;
        double epsilonCurrPredcited = 0;
        int yLen = y.length - 1;
        int epsLen = epsilonCurr.length - 1;
        
        if(epsilonCurr.length < Math.max(phiLen,thetaLen)){
            throw new PMException("Length of provided residual history should be >= Math.max(arOrder,maOrder)");
        }
        
        if(y.length < Math.max(phiLen,thetaLen)+1){
            throw new PMException("Length of y values should be >= Math.max(arOrder,maOrder) + 1 ");
        }
        for (int i = 0; i < phiLen; i++) {
            epsilonCurrPredcited += phi[i] * y[yLen - i - 1];
        }
        // Add predicted portion from the moving-average process; note
        // that we are coming in from the head of the list and
        // heading toward the start of the list. NaN residuals are skipped.
        for (int i = 0; i < thetaLen; i++) {
            double eps;
            if (!Double.isNaN(eps = epsilonCurr[epsLen - i])) {
                epsilonCurrPredcited += theta[i] * eps;
            }
        }
        // Only the current y is checked. A NaN in an earlier y just propagates into the result.
        if(Double.isNaN(y[yLen])){
            throw new PMException("Cannot compute ARMA residual. The provided y value is NaN!!!");
        }
        
        return y[yLen] - epsilonCurrPredcited;
    }
    
    /**
     * The AR part reads the first phiLen entries, with the last of those paired with phi[0].
     * Example: phi=[a,b], y=[e1,e2] gives a*e2 + b*e1. A y shorter than phiLen throws
     * ArrayIndexOutOfBoundsException. A shorter or null epsilonCurr counts as zeros.
     */
    protected double computeRegressionError(double[] y, double[] epsilonCurr,
            double[] phi, double[] theta)
    {
        int phiLen = phi == null ? 0 : phi.length;
        int thetaLen = theta == null ? 0 : theta.length;
        double epsilonCurrPredcited = 0;
        
        int yLen = phiLen - 1;

        for (int i = 0; i < phiLen; i++) {
            epsilonCurrPredcited += phi[i] * y[yLen - i];
        }
        
        // Add predicted portion from the moving-average process; note
        // that we are coming in from the head of the list and
        // heading toward the start of the list.
        for (int i = 0; i < thetaLen && epsilonCurr != null; i++) {
            // Epsilon curr might have negative index... negative index implies 0 value because of 
            // online ARMA algorithm.
            double eps;
            if(epsilonCurr.length-i-1 >= 0){
                if (!Double.isNaN(eps = epsilonCurr[epsilonCurr.length-i-1])) {
                    epsilonCurrPredcited += theta[i] * eps;
                }
            }
        }

        return epsilonCurrPredcited;
    }
    
    /**
     * A set minTrainingData gives a single attempt with that window. Otherwise there are up to 5
     * attempts with shrinking windows, and failures are swallowed. The result may be
     * uninitialized, so callers must check.
     */
    protected RegularARMAAlgorithm trainARMA(double... yValues){
        if (this.minTrainingData != -1){
            RegularARMAAlgorithm newArma = new RegularARMAAlgorithm(this.minTrainingData);
            newArma.updateModel(yValues);
            return newArma;
        }
        
        RegularARMAAlgorithm newArma = new RegularARMAAlgorithm(yValues.length);
        int tryCt = 0;
        while (!newArma.isInitialized() && tryCt < 5) {
            int histLen = yValues.length;
            int tooBig = tryCt; 
            int cap = Math.min(histLen, 300000);
            // Example: n=2000 gives windows 2000, 1500, 1000, then 500 < 512 falls back to 2000,
            // and the last try always uses 2000.
            int trainLen = cap - tooBig * histLen / 4;
            if (tryCt == 4 || trainLen < MIN_ARMA_TRAIN_LEN) {
                trainLen = histLen;
            } else {
                trainLen = cap - tooBig * histLen / 4;
            }
            newArma = new RegularARMAAlgorithm(trainLen);
            tryCt++;
            try{
                newArma.updateModel(yValues);
            }catch(Exception e){
                continue;
            }
        }
        
        return newArma;
    }
    
    /**
     * The result has one eeta per sample, in input order. Until the ARMA model initializes, each
     * entry is the raw residual, differenced if a differencer is set.
     */
    protected double[] computeRegressionInLineEETA(double[] y,double[][] xValues){
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        double[] residuals = null;
        try{
            // Fit an ordinary least squares regression of Y(t) on X(t) and take its residuals.
            regression.newSampleData(y,xValues);
            // newSampleData requires one x row per y value. Failures propagate to the caller.
            residuals = regression.estimateResiduals();
        }catch(Exception e){
            throw e;
        }
        
        epsilonStats.addSamples(residuals);
        
        // The chosen model is reset, so the residuals are replayed below one at a time.
        RegularARMAAlgorithm  newArma = trainArmaWithFallbackOrders(residuals);
        armaAlgorithm = newArma;

        double[] forecastEeta = new double[y.length];
        for(int i=0;i<y.length;i++){
            double currEps = residuals[i];
            newArma.updateModel(currEps);
            if (newArma.isInitialized()) {
                armaAlgorithm = newArma;
                // The windows are built only on first initialization, so a repeated call keeps the
                // existing windows.
                if (epsilonHistory == null && eetaHistory == null) {
                    epsilonHistory = new SizedQueue(Math.max(newArma.getAROrder(), newArma.getMAOrder()));
                    eetaHistory = new SizedQueue(newArma.getAROrder());
                    yWindow = new SizedQueue(Math.max(armaAlgorithm.getAROrder(), armaAlgorithm.getMAOrder()) + 1);
                }
                
                double currentEtaEta = computeRegressionError(eetaHistory.toDoubleArray(), epsilonHistory.toDoubleArray(), newArma.getARCoefficients(), newArma.getMACoefficients());
                double estimateErrorTermPredicted = currentEtaEta + currEps;
                epsilonHistory.add(currEps);
                // The eeta history keeps the undifferenced value, while the returned array gets
                // the differenced one.
                eetaHistory.add(estimateErrorTermPredicted);
                // Here yWindow holds residuals, not centered y.
                yWindow.add(currEps);
                if (this.eetaDifferencer != null) {
                    double diffEeta = this.eetaDifferencer.difference(estimateErrorTermPredicted);
                    estimateErrorTermPredicted = Double.isNaN(diffEeta) ? 0 : diffEeta;
                }
                forecastEeta[i] = estimateErrorTermPredicted;
            }else{
                if (this.eetaDifferencer != null) {
                    double diffEeta = this.eetaDifferencer.difference(currEps);
                    currEps = Double.isNaN(diffEeta) ? 0 : diffEeta;
                }
                forecastEeta[i] = currEps;
            }
        }
        
        return forecastEeta;
    }
    
    @Override
    public double[] getARCoefficients()
    {
        return armaAlgorithm.getARCoefficients();
    }

    public RegularARMAAlgorithm getArmaAlgorithm()
    {
        return armaAlgorithm;
    }

    @Override
    public int getAROrder()
    {
        return armaAlgorithm.getAROrder();
    }

    @Override
    public double[] getMACoefficients()
    {
        return armaAlgorithm.getMACoefficients();
    }

    @Override
    public int getMAOrder()
    {
        return armaAlgorithm.getMAOrder();
    }

    /**
     * Tries the default structure, then two fixed fallbacks. A successful model is reset before
     * return so the caller can replay the data. The last fallback is returned as-is even when
     * uninitialized.
     */
    @SneakyThrows
    private static RegularARMAAlgorithm trainArmaWithFallbackOrders(double[] arimaResiduals)
    {
        RegularARMAAlgorithm newArma = new RegularARMAAlgorithm();
        try
        {
            // Note that we can fail to initialize, but throw an exception, or do both
            newArma.updateModel(arimaResiduals);
            if (newArma.isInitialized())
            {
                newArma.resetModel();
                return newArma;
            } else
            {
                newArma.resetModel();
                newArma = new RegularARMAAlgorithm(0, 2, 0, 2);
                newArma.updateModel(arimaResiduals);
                if (newArma.isInitialized())
                {
                    newArma.resetModel();
                    return newArma;
                } else
                {
                    newArma.resetModel();
                    newArma = new RegularARMAAlgorithm(0, 1, 0, 1);
                    newArma.updateModel(arimaResiduals);
                    if (newArma.isInitialized())
                    {
                        newArma.resetModel();
                        return newArma;
                    } else
                    {
                        return newArma;
                    }
                }
            }
        } catch (Exception e)
        {
            throw new PMException("Error Training ARMA model!" + e);
        }

    }

    @Override
    public int getSampleCount()
    {
        // -1 marks an untrained model.
        if (!isInitialized())
            return -1;
        return armaAlgorithm.getSampleCount();
    }

    @Override
    public void resetModel()
    {
        super.resetModel();
        if (armaAlgorithm != null)
        {
            armaAlgorithm.resetModel();
        }
        // Clearing the distribution makes isInitialized false until the next computeRegression.
        uniformRealDistribution = null;
        yStats = new OnlineStats();
        epsilonStats = new OnlineStats();
        eetaStats = new OnlineStats();
        yWindow = null;
        eetaHistory = null;
        epsilonHistory = null;
    }

    @Override
    public AbstractRegularARIMAXAlgorithm clone()
    {
    	AbstractRegularARIMAXAlgorithm newObject = (AbstractRegularARIMAXAlgorithm) super.clone();
        if (armaAlgorithm != null)
        {
            // The ARMA model is deep-copied so that updating the clone never changes this
            // instance's model.
            newObject.armaAlgorithm = armaAlgorithm.clone();
        }
        // The windows and stats are copied too, since training the clone adds to them.
        newObject.yStats = yStats == null ? null : yStats.clone();
        newObject.epsilonStats = epsilonStats == null ? null : epsilonStats.clone();
        newObject.eetaStats = eetaStats == null ? null : eetaStats.clone();
        newObject.yWindow = yWindow == null ? null : yWindow.clone();
        newObject.eetaHistory = eetaHistory == null ? null : eetaHistory.clone();
        newObject.epsilonHistory = epsilonHistory == null ? null : epsilonHistory.clone();
        return newObject;
    }

    @Override
    public boolean isInitialized()
    {
        // All four must hold. The distribution is set only at the end of computeRegression.
        if (armaAlgorithm != null && armaAlgorithm.isInitialized() && super.isInitialized() && uniformRealDistribution!= null)
            return true;
        return false;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		// This must cover the same fields as equals.
		int result = super.hashCode();
		result = prime * result + ((armaAlgorithm == null) ? 0 : armaAlgorithm.hashCode());
		result = prime * result + ((eetaHistory == null) ? 0 : eetaHistory.hashCode());
		result = prime * result + ((eetaStats == null) ? 0 : eetaStats.hashCode());
		result = prime * result + ((epsilonHistory == null) ? 0 : epsilonHistory.hashCode());
		result = prime * result + ((epsilonStats == null) ? 0 : epsilonStats.hashCode());
		result = prime * result + ((uniformRealDistribution == null) ? 0 : uniformRealDistribution.hashCode());
		result = prime * result + ((yStats == null) ? 0 : yStats.hashCode());
		result = prime * result + ((yWindow == null) ? 0 : yWindow.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof AbstractRegularARIMAXAlgorithm))
			return false;
		AbstractRegularARIMAXAlgorithm other = (AbstractRegularARIMAXAlgorithm) obj;
		if (armaAlgorithm == null) {
			if (other.armaAlgorithm != null)
				return false;
		} else if (!armaAlgorithm.equals(other.armaAlgorithm))
			return false;
		if (eetaHistory == null) {
			if (other.eetaHistory != null)
				return false;
		} else if (!eetaHistory.equals(other.eetaHistory))
			return false;
		if (eetaStats == null) {
			if (other.eetaStats != null)
				return false;
		} else if (!eetaStats.equals(other.eetaStats))
			return false;
		if (epsilonHistory == null) {
			if (other.epsilonHistory != null)
				return false;
		} else if (!epsilonHistory.equals(other.epsilonHistory))
			return false;
		if (epsilonStats == null) {
			if (other.epsilonStats != null)
				return false;
		} else if (!epsilonStats.equals(other.epsilonStats))
			return false;
		if (uniformRealDistribution == null) {
			if (other.uniformRealDistribution != null)
				return false;
		} else if (!uniformRealDistribution.equals(other.uniformRealDistribution))
			return false;
		if (yStats == null) {
			if (other.yStats != null)
				return false;
		} else if (!yStats.equals(other.yStats))
			return false;
		if (yWindow == null) {
			if (other.yWindow != null)
				return false;
		} else if (!yWindow.equals(other.yWindow))
			return false;
		return true;
	}

}
