/*
 * Mutable builder for DefaultPredominantRangeModelTrainerParameters. System-wide settings such as
 * training window, retraining interval, model fitting and sticky alarms are forwarded to a wrapped
 * DefaultSystemParameters$Builder created with the predominant range model name. Window size,
 * tenant, data-availability options and the flat check are held in local fields. Every setter
 * returns this for chaining, and build passes the builder to the parameters constructor, which
 * reads these fields and builds the system parameters at that moment.
 */
package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DefaultSystemParameters$Builder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;

public final class DefaultPredominantRangeModelTrainerParameters$Builder implements PredominantRangeModelTrainerParametersBuilder {

		/**
		 * Package-visible, like the fields below, because the parameters constructor reads them
		 * directly; the model name passed here ties the system settings to PredominantRangeModel.
		 */
		final DefaultSystemParameters$Builder systemParametersBuilder =
				new DefaultSystemParameters$Builder(PredominantRangeModel.MODEL_NAME);

		/**
		 * Defaults unless overridden: window size 4, no tenant, data availability not used in
		 * minimum length, threshold 50 and extreme outlier flat check on.
		 */
		int slidingWindowSize = 4;
		String tenantId = null;
		boolean useDAInMinLength = false;
		double dataAvailabilityThreshold = 50;
		boolean extremeOutlierFlatCheck = true;

		@Override
		public final DefaultPredominantRangeModelTrainerParameters build() {

			return new DefaultPredominantRangeModelTrainerParameters(this);

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setMaxTrainingWindowDays(
				final int maxTrainingWindowDays) {

			this.systemParametersBuilder.setMaxTrainingWindowDays(maxTrainingWindowDays);

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setRetrainingIntervalMinutes(
				final int retrainingIntervalMinutes) {

			this.systemParametersBuilder.setRetrainingIntervalMinutes(retrainingIntervalMinutes);

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setDataAvailabilityThreshold(final double dataAvailabilityThreshold) {

			this.dataAvailabilityThreshold = dataAvailabilityThreshold;

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setSystemModelFittingEnabled(
				final boolean modelFittingEnabled) {

			this.systemParametersBuilder.setSystemModelFittingEnabled(modelFittingEnabled);

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setSystemModelFittingThreshold(
				final double modelFittingThreshold) {

			this.systemParametersBuilder.setSystemModelFittingThreshold(modelFittingThreshold);

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setSystemStickyAlarmCount(
				final int stickyAlarmCount) {

			this.systemParametersBuilder.setSystemStickyAlarmCount(stickyAlarmCount);

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setExtremeOutlierFlatCheck(
				final Boolean extremeOutlierFlatCheck) {

			// The Boolean argument is unboxed into a primitive field, so passing null throws
			// NullPointerException.
			this.extremeOutlierFlatCheck = extremeOutlierFlatCheck;

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setSystemStickyMinDA(
				final Double stickyMinDA) {

			this.systemParametersBuilder.setSystemStickyMinDA(stickyMinDA);

			return this;

		}

		@Override
		public final ParametersBuilder<PredominantRangeModelTrainerParameters> setParameters(
				final PredominantRangeModelTrainerParameters parameters) {

			// Copies system settings, flat check, tenant, sliding window size and threshold.
			this.systemParametersBuilder.setParameters(parameters);
			this.setSlidingWindowSize(parameters.getWindowSize());
			this.setExtremeOutlierFlatCheck(parameters.extremeOutlierFlatCheck());
			this.setTenantId(parameters.getTenantId());

			// The flag has only an enabling setter, so it is copied only when the source has it
			// on; a source with it off leaves this builder's current value unchanged.
			if (parameters.useDAInMinLength()) {

				this.setUseDAInMinLength();

			}
			this.setDataAvailabilityThreshold(parameters.getDataAvailabilityThreshold());
			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setSlidingWindowSize(
				final int slidingWindowSize) {

			this.slidingWindowSize = slidingWindowSize;

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setTenantId(
				final String tenantId) {

			this.tenantId = tenantId;

			return this;

		}

		@Override
		public final DefaultPredominantRangeModelTrainerParameters$Builder setUseDAInMinLength() {

			this.useDAInMinLength = true;

			return this;

		}

	}
