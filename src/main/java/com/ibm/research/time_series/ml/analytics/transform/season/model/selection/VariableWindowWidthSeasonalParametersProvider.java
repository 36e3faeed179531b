/*
 * Turns a list of window widths into parameter sets, each a copy of the base parameters with a
 * minimum sample size of 1 and its own minimum window width. It hands them out once, in list
 * order.
 */
package com.ibm.research.time_series.ml.analytics.transform.season.model.selection;

import com.ibm.research.time_series.ml.analytics.transform.season.DefaultSeasonTransformTrainerParameters$Builder;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class VariableWindowWidthSeasonalParametersProvider implements SeasonalParametersProvider {

    private final Iterator<SeasonTransformTrainerParameters> parametersIterator;
    
    public VariableWindowWidthSeasonalParametersProvider(final SeasonTransformTrainerParameters baseParameters, final List<Long> windowWidthMillis) {
        final Collection<SeasonTransformTrainerParameters> parameters = new ArrayList<>(windowWidthMillis.size());
        // Widths arrive in milliseconds, and integer division by 60000 keeps only whole minutes:
        // 90000 ms gives 1 minute and anything under 60000 gives 0. A null list or a null element
        // fails here.
        for(final long windowWidth: windowWidthMillis) {
            final DefaultSeasonTransformTrainerParameters$Builder builder = new DefaultSeasonTransformTrainerParameters$Builder();
            builder.setParameters(baseParameters);
            final SeasonTransformTrainerParameters params = builder.setMinimumSampleSize(1)
                                                           .setMinimumWindowWidthMinutes((int) (windowWidth / 60000))
                                                           .build();
            parameters.add(params);
        }
        
        // All sets are built up front and the iterator runs once, so the provider is spent after a
        // single pass.
        this.parametersIterator = parameters.iterator();
    }
    
    @Override
    public final boolean hasNext() {
        return this.parametersIterator.hasNext();
    }

    @Override
    public final SeasonTransformTrainerParameters next() {
        return this.parametersIterator.next();
    }
    
    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Removal of parameters is not allowed");
    }
    
}
