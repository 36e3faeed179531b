package com.ibm.research.time_series.ml.analytics.model;

import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A collection of utility methods for models.
 */
public final class UtilsModel {

    private UtilsModel() {
    }

    /**
     * Returns the EvaluatedKPIData of the KPIs which are marked as anomalous
     * @param kpiEvaluations A collection of EvaluatedKPIData
     * @return The subset of the input consisting of anomalous elements
     */
    public static <T> Collection<EvaluatedKPIData<T>> extractAnomalousEvaluatedKPIData(Collection<EvaluatedKPIData<T>> kpiEvaluations) {
        // The input is left untouched; the result keeps the input's iteration order.
        Collection<EvaluatedKPIData<T>> result = new ArrayList<>();
        for(EvaluatedKPIData<T> d: kpiEvaluations) {
            if(d.isAnomalous()) {
                result.add(d);
            }
        }
        return result;
    }

    /**
     * Returns the count of the results which are marked as anomalous
     * @param kpiEvaluations A collection of EvaluatedKPIData
     * @return The number of anomalies detected in the input collection
     */
    public static <T> int getAnomalyCount(Collection<EvaluatedKPIData<T>> kpiEvaluations) {
        // Builds the full anomalous subset just to take its size; an empty input gives 0.
        return extractAnomalousEvaluatedKPIData(kpiEvaluations).size();
    }



    /**
     * Gets a list with the identity of the object identified by the EvaluatedKPIData object passed
     * as input, followed by the identities (e.g. sensors) that have a relationship with it.
     *
     * @param evaluatedKPIData the EvaluatedKPIData to extract the information from
     * @return a list of related identities
     */
    public static <T> List<T> getIdentitiesFromEvaluatedKPIData(EvaluatedKPIData<T> evaluatedKPIData) {
        List<T> result = new ArrayList<>();
        // The evaluated ID always comes first. Related IDs follow in the map's key order, and
        // duplicates are not removed.
        result.add(evaluatedKPIData.getId());

        if(evaluatedKPIData.hasRelatedKpiInformation()) {
            result.addAll(evaluatedKPIData.getRelatedKpiInformation().keySet());
        }

        return result;
    }
}
