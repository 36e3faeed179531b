/*
 * Immutable set of flat-line trainer settings, read once from the builder's fields at
 * construction, when the nested system parameters are also built. It serves as parameters for both
 * the model trainer and the preprocessing trainer, handing itself to a new trainer of either kind
 * on request. System-level getters are forwarded to the nested SystemParameters. Equality and hash
 * code cover all five fields.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DefaultFlatLineModelTrainerParameters implements FlatLineModelTrainerParameters, FlatLinePreprocessingTransformTrainerParameters {

	private static final long serialVersionUID = -6175179881536324745L;

	/**
	 * Only this field and slidingWindowSize carry explicit JSON property names.
	 */
	@JsonProperty("systemParameters")
	private final SystemParameters systemParameters;

	@JsonProperty("slidingWindowSize")
	private final int slidingWindowSize;

	private final String tenantId;

	private final boolean useDAInMinLength;

	private final double dataAvailabilityThreshold;

	/**
	 * One mapper is shared by every instance for toString.
	 */
	private static ObjectMapper JSON_MAPPER = new ObjectMapper();
	private static final Logger LOGGER = LogManager.getLogger(DefaultFlatLineModelTrainerParameters.class);

	private DefaultFlatLineModelTrainerParameters(DefaultFlatLineModelTrainerParameters$Builder builder) {
		systemParameters = builder.systemParametersBuilder.build();
		slidingWindowSize = builder.slidingWindowSize;
		tenantId = builder.tenantId;
		useDAInMinLength = builder.useDAInMinLength;
		dataAvailabilityThreshold = builder.dataAvailabilityThreshold;
	}

	/**
	 * Uses the project's parameters-to-JSON transform, separate from the Jackson mapper that
	 * toString uses.
	 */
	public final String toJson() {
		return new ParametersToJSONTransform<DefaultFlatLineModelTrainerParameters>().transform(this);
	}

	@Override
	public final String toString() {
		try {
			// On a Jackson failure the error is logged and toString returns null instead of
			// throwing.
			return JSON_MAPPER.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			LOGGER.error("JSON processing error when converting Flat Line Model Trainer Parameters to json string");
	    	return null;
		}
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if ((obj instanceof DefaultFlatLineModelTrainerParameters) == false) {
			return false;
		}

		DefaultFlatLineModelTrainerParameters anotherParameters = (DefaultFlatLineModelTrainerParameters) obj;

		// Nested system parameters are compared with their own equals, so equality depends on that
		// class.
		return new EqualsBuilder()
				.append(this.systemParameters, anotherParameters.systemParameters)
				.append(this.slidingWindowSize, anotherParameters.slidingWindowSize)
				.append(this.tenantId, anotherParameters.tenantId)
				.append(this.useDAInMinLength, anotherParameters.useDAInMinLength)
				.append(this.dataAvailabilityThreshold, anotherParameters.dataAvailabilityThreshold)
				.build();
	}

	@Override
	public final int hashCode() {
	    return new HashCodeBuilder()
        		.append(this.systemParameters)
        		.append(this.slidingWindowSize)
        		.append(this.tenantId)
        		.append(this.useDAInMinLength)
        		.append(this.dataAvailabilityThreshold)
        		.build();
	}

	@Override
	public final long getRequiredDataLength() {
		// The data a model needs equals the configured training window size.
		return systemParameters.getTrainingWindowSize();
	}

	@Override
	public final <T> PreprocessingTransformTrainer<T> getPreprocessingTrainer() {
		return new FlatLinePreprocessingTransformTrainer<>(this);
	}

	@Override
	public final <T> UnivariateModelTrainer<T> getModelTrainer() {
		return new FlatLineModelTrainer<>(this);
	}
	
	@Override
	public final boolean isModelFittingEnabled() {
    	return systemParameters.isModelFittingEnabled();
    }

    @Override
	public final double getModelFittingThreshold() {
    	return systemParameters.getModelFittingThreshold();
    }

    @Override
	public final double getDataAvailabilityThreshold() {
    	return dataAvailabilityThreshold;
    }
    
    @Override
	public final String getModelName() {
    	return systemParameters.getModelName();
    }
    
    @Override
	public final long getRetrainingInterval() {
    	return systemParameters.getRetrainingInterval();
    }

    @Override
	public final long getTrainingWindowSize() {
    	return systemParameters.getTrainingWindowSize();
    }

    @Override
	public final int getStickyAlarmCount() {
    	return systemParameters.getStickyAlarmCount();
    }
    
    @Override
	public final double getStickyMinDA() {
    	return systemParameters.getStickyMinDA();
    }

    @Override
	public final int getWindowSize() {
    	return slidingWindowSize;
    }

    @Override
	public final boolean shouldTrainEarly() {
    	// Always false for flat-line parameters.
    	return false;
    }

    @Override
	public final String getTenantId() {
    	return tenantId;
    }

    @Override
    public final boolean useDAInMinLength() {
    	return useDAInMinLength;
    }

	@Override
	public final boolean isUnivariate() {
		// Always true: flat-line training works per series.
		return true;
	}	

	/**
	 * Package-visible entry for the builder; the byte parameter only tells it apart from the
	 * private constructor.
	 */
	DefaultFlatLineModelTrainerParameters(DefaultFlatLineModelTrainerParameters$Builder builder, byte b) {
		this(builder);
	}

}
