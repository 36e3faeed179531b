/*
 * Holds two model fitting settings, an enabled flag and a threshold in [0, 1], and creates them
 * only through the nested Builder. The Builder starts from defaults, validates the threshold as it
 * is set, and can be seeded from an existing instance before build() copies its fields into a new
 * immutable object. Equality, hashing and the JSON text from toString all use both fields.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class DefaultModelFittingParameters implements ModelFittingParameters {
	private static final long serialVersionUID = -3847298215953871148L;

	public static final class Builder implements ModelFittingParametersBuilder<DefaultModelFittingParameters> {
		boolean modelFittingEnabled = true;
		/**
		 * Defaults for a fresh builder: fitting on, threshold 0.008.
		 */
		double modelFittingThreshold = 0.008;

		public Builder() {}

		@Override
		public final Builder setSystemModelFittingEnabled(final boolean modelFittingEnabled) {
			this.modelFittingEnabled = modelFittingEnabled;
			return this;
		}

		@Override
		public final Builder setSystemModelFittingThreshold(final double modelFittingThreshold) {
			// Double.compare also rejects NaN, which it orders above 1, and -0.0, which it orders
			// below 0. So 0.0 and 1.0 pass, but NaN and -0.0 throw.
			if(Double.compare(modelFittingThreshold, 0d) < 0 || Double.compare(modelFittingThreshold, 1d) > 0) {
				throw new IllegalArgumentException(String.format("Expected the model fitting threshold to be in the range [0, 1], but got %f", modelFittingThreshold));
			}

			this.modelFittingThreshold = modelFittingThreshold;

			return this;
		}

		@Override
		public final DefaultModelFittingParameters build() {
			return new DefaultModelFittingParameters(this);
		}

		/**
		 * Copies both values straight from the other instance without repeating the range check,
		 * and overwrites anything set on this builder before.
		 */
		public final Builder setParameters(final DefaultModelFittingParameters modelFittingParameters) {
			modelFittingEnabled = modelFittingParameters.modelFittingEnabled;
			modelFittingThreshold = modelFittingParameters.modelFittingThreshold;

			return this;
		}
	}

	/**
	 * Serialized under the pruning names rather than the field names, and toString shows these
	 * names because it goes through the JSON transform.
	 */
	@JsonProperty("modelPruningEnabled")
	final boolean modelFittingEnabled;

	@JsonProperty("modelPruningThreshold")
	final double modelFittingThreshold;

	/**
	 * Copies the builder's values at build time, so later setter calls on the same builder do not
	 * change instances that were already built.
	 */
	private DefaultModelFittingParameters(final Builder modelFittingParametersBuilder) {
		this.modelFittingEnabled = modelFittingParametersBuilder.modelFittingEnabled;
		this.modelFittingThreshold = modelFittingParametersBuilder.modelFittingThreshold;
	}

	@Override
	public final boolean isModelFittingEnabled() {
		return modelFittingEnabled;
	}

	@Override
	public final double getModelFittingThreshold() {
		return modelFittingThreshold;
	}

	@Override
	public final int hashCode() {
		return new HashCodeBuilder().append(modelFittingEnabled).append(modelFittingThreshold).build().intValue();
	}

	@Override
	public final boolean equals(final Object o) {
		if(this == o) {
			return true;
		} else if(o == null) {
			return false;
		} else if(getClass() != o.getClass()) {
			return false;
		}

		final DefaultModelFittingParameters modelFittingParameters = (DefaultModelFittingParameters) o;

		// Both fields take part in the comparison, which matches the two fields that hashCode
		// hashes.
		return new EqualsBuilder().append(modelFittingEnabled, modelFittingParameters.modelFittingEnabled).append(modelFittingThreshold, modelFittingParameters.modelFittingThreshold).build().booleanValue();
	}

	@Override
	public final String toString() {
		return new ParametersToJSONTransform<DefaultModelFittingParameters>().transform(this);
	}
}
