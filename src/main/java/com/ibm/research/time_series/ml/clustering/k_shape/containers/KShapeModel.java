/*
 * A k-shape clustering model whose parent holds the centroids and per-centroid statistics, and
 * which adds one flag, normalizeInput, used both for distances and for JSON. Distances go to
 * KShape.distance with that flag. JSON writing is split into hooks that the parent calls for each
 * observation value and for extra fields. load reads the same keys back: each centroid's
 * observations as timestamp and value, the five statistic lists, and normalize-input.
 */
package com.ibm.research.time_series.ml.clustering.k_shape.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;
import com.ibm.research.time_series.ml.clustering.k_shape.KShape;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A k-shape model: centroid shapes compared to series with the shape-based distance.
 */
public class KShapeModel extends TimeSeriesClusteringModel<Double> {
    /**
     * whether series are z-normalized before they are compared to the centroids
     */
    private final boolean normalizeInput;

    public KShapeModel(List<BoundTimeSeries<Double>> centroids,
                       List<Double> intraClusterDistancePerCentroid,
                       List<Double> interClusterDistancePerCentroid,
                       List<Double> silhouetteCoeffPerCentroid,
                       List<Double> clusterDistributionPerCentroid,
                       List<Double> sumSquarePerCentroid,
                       boolean normalizeInput) {
        // The parent keeps the centroids and the five statistic lists; this class only adds the
        // normalization flag, and load passes the lists in this same order.
        super(centroids, intraClusterDistancePerCentroid, interClusterDistancePerCentroid, silhouetteCoeffPerCentroid, clusterDistributionPerCentroid, sumSquarePerCentroid);
        this.normalizeInput = normalizeInput;
    }

    public boolean isNormalizeInput() {
        return normalizeInput;
    }

    @Override
    public double computeDistance(BoundTimeSeries<Double> series1, BoundTimeSeries<Double> series2) {
        // The flag is passed on so every distance this model computes uses the normalization
        // setting it was built or loaded with.
        return KShape.distance(series1, series2, normalizeInput);
    }

    @Override
    public void writeObservationValueToJSON(JsonGenerator jGen, Double value) throws IOException {
        // Each observation value is written under the key value, which load reads back with
        // asDouble.
        jGen.writeNumberField("value", value);
    }

    @Override
    public void writeCustomFieldsToJSON(JsonGenerator jGen) throws IOException {
        // Written under normalize-input so that load can restore the flag.
        jGen.writeBooleanField("normalize-input", normalizeInput);
    }

    public static KShapeModel load(InputStream inputStream) {
        try {
            JsonNode root = new ObjectMapper().readTree(inputStream);
            List<BoundTimeSeries<Double>> centroids = new ArrayList<>();
            // root.get returns null for an absent key, so a document without centroids fails here
            // with a NullPointerException rather than yielding an empty model.
            for (JsonNode centroidRoot : root.get("centroids")) {
                TSBuilder<Double> builder = Observations.newBuilder();
                for (JsonNode observationRoot : centroidRoot) {
                    // Timestamps are read as long and values as double, matching the value field
                    // written by writeObservationValueToJSON.
                    builder.add(observationRoot.get("timestamp").asLong(), observationRoot.get("value").asDouble());
                }
                centroids.add(builder.result());
            }
            return new KShapeModel(centroids,
                    readDoubleList(root, "intra-cluster-distance-per-centroid"),
                    readDoubleList(root, "inter-cluster-distance-per-centroid"),
                    readDoubleList(root, "silhouette-coefficients-per-centroid"),
                    readDoubleList(root, "cluster-distributions-per-centroid"),
                    readDoubleList(root, "sum-square-per-centroid"),
                    root.get("normalize-input").asBoolean());
        } catch (IOException e) {
            // Read errors are rethrown unchecked, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
