/*
 * Serializable value of system-level training settings with final fields. It can only be created
 * from a DefaultSystemParameters$Builder. The private constructor copies the builder's fields and
 * builds the model-fitting parameters, and the fitting getters delegate to that nested object. The
 * Jackson property names shape the JSON that toString produces through ParametersToJSONTransform.
 * equals and hashCode cover the same seven fields.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.ml.analytics.model.fit.parameters.ModelFittingParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class DefaultSystemParameters implements SystemParameters {
	private static final long serialVersionUID = -3568558608942762206L;

	@JsonProperty("modelName")
	private final String modelName;
	@JsonProperty("retrainingInterval")
	private final long retrainingInterval;
	@JsonProperty("trainingWindow")
	private final long trainingWindow; // MS
	@JsonProperty("modelPruningParameters")
	private final ModelFittingParameters modelPruningParameters;
	@JsonProperty("stickyAlarmCount")
	private final int stickyAlarmCount;
	/**
	 * The JSON key differs from the field name, so serialized output uses this dotted name.
	 */
	@JsonProperty("system.stickyMinimumDataAvailability")
	private final double stickyMinDA;
	/**
	 * May be null, because the builder's default is null and setTenantId accepts null.
	 */
	private final String tenantId;

	private DefaultSystemParameters(final DefaultSystemParameters$Builder builder) {
		this.modelName = builder.modelName;
		this.retrainingInterval = builder.retrainingInterval;
		this.trainingWindow = builder.trainingWindow;
		this.stickyAlarmCount = builder.stickyAlarmCount;
		this.stickyMinDA = builder.stickyMinDA;
		// The builder's current model-fitting settings are turned into parameters here, at
		// construction time.
		this.modelPruningParameters = builder.modelFittingBuilder.build();
		this.tenantId = builder.tenantId;
	}

	@Override
	public final String getModelName() {
		return modelName;
	}

	@Override
	public final long getRetrainingInterval() {
		return retrainingInterval;
	}

	@Override
	public final long getTrainingWindowSize() {
		return trainingWindow;
	}

	@Override
	public final boolean isModelFittingEnabled() {
		// The model-fitting getters read from the nested parameters object, not from fields of
		// this class.
		return modelPruningParameters.isModelFittingEnabled();
	}

	@Override
	public final double getModelFittingThreshold() {
		return modelPruningParameters.getModelFittingThreshold();
	}

	@Override
	public final int getStickyAlarmCount() {
		return stickyAlarmCount;
	}

	@Override
	public final double getStickyMinDA() {
		return stickyMinDA;
	}

	@Override
	public final String getTenantId() {
		return tenantId;
	}

	@Override
	public final int hashCode() {
		// Appends the same fields in the same order as equals, so equal instances get equal hash
		// codes.
		return new HashCodeBuilder()
				.append(modelName)
				.append(retrainingInterval)
				.append(trainingWindow)
				.append(modelPruningParameters)
				.append(stickyAlarmCount)
				.append(stickyMinDA)
				.append(tenantId)
				.build();
	}

	@Override
	public final boolean equals(final Object other) {
		if(this == other) {
			return true;
		}
		
		if(other == null) {
			return false;
		}
		
		// Compares exact classes. Since this class is final, only another DefaultSystemParameters
		// gets past this check.
		if(this.getClass() != other.getClass()) {
			return false;
		}
		
		final DefaultSystemParameters o = (DefaultSystemParameters)other;
		// EqualsBuilder compares the double stickyMinDA by its bit pattern, so NaN equals NaN and
		// 0.0 differs from -0.0.
		return new EqualsBuilder()
				.append(modelName, o.modelName)
				.append(retrainingInterval, o.retrainingInterval)
				.append(trainingWindow, o.trainingWindow)
				.append(modelPruningParameters, o.modelPruningParameters)
				.append(stickyAlarmCount, o.stickyAlarmCount)
				.append(stickyMinDA, o.stickyMinDA)
				.append(tenantId, o.tenantId)
				.build();
	}

	@Override
	public final String toString() {
		// Returns JSON, keyed by the JsonProperty names above, using a new transform on every
		// call.
		return new ParametersToJSONTransform<SystemParameters>().transform(this);
	}

	/**
	 * Package-private entry point reached from the builder's build(). The unused byte only tells
	 * it apart from the private constructor.
	 */
	DefaultSystemParameters(final DefaultSystemParameters$Builder builder, byte b) {
		this(builder);
	}
}
