/*
 * Fluent builder contract for season-trainer parameters. The setters take human units (minutes,
 * days and a zone ID string) and return the builder for chaining, while the parameters they build
 * report milliseconds and a TimeZone.
 */
package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;

/**
 * Parameter builder to be used with SeasonTransformTrainerParameters
 *
 * @param <P> Either SeasonTransformTrainerParameters or a subclass thereof
*/
public interface SeasonTransformTrainerParametersBuilder<P extends SeasonTransformTrainerParameters> extends ParametersBuilder<P> {

    SeasonTransformTrainerParametersBuilder<P> setMinimumSampleSize(int minimumSampleSize);

    /**
     * Takes minutes; DefaultSeasonTransformTrainerParameters$Builder stores the value as
     * milliseconds.
     */
    SeasonTransformTrainerParametersBuilder<P> setMinimumWindowWidthMinutes(int minimumWindowWidthMinutes);

    SeasonTransformTrainerParametersBuilder<P> setMaxSeasonalTrainingWindowDays(int maxSeasonalTrainingWindowDays);

    SeasonTransformTrainerParametersBuilder<P> setSystemTimeZone(String timeZone);

}
