/*
 * Maps an evaluator name to a new evaluator bound to the given model, matching MAE, MAPE, MAPES,
 * MASE and RMSE without regard to case.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.util.PMLogger;

public class ModelEvaluatorFactory {

	public static IModelEvaluator getModelEvaluator(String id, IForecastingModel model){
		if(id.equalsIgnoreCase(MAEModelEvaluator.ID))
			return new MAEModelEvaluator(model);
		else if(id.equalsIgnoreCase(MAPEModelEvaluator.ID))
			return new MAPEModelEvaluator(model);
		else if(id.equalsIgnoreCase(MAPESModelEvaluator.ID))
			return new MAPESModelEvaluator(model);
		else if(id.equalsIgnoreCase(MASEModelEvaluator.ID))
			return new MASEModelEvaluator(model);
		else if(id.equalsIgnoreCase(RMSEModelEvaluator.ID))
			return new RMSEModelEvaluator(model);
		// An unrecognised name is logged and yields null, so callers must check the result. A null
		// id throws NullPointerException at the first comparison.
		PMLogger.logger.severe("Unknown model identifier: " + id);
		return null;
	}

}
