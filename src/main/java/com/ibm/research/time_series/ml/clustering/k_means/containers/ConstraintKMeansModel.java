/*
 * Holds trained k-means centroids and per-centroid metrics through KMeansModel, and adds the value
 * distance used to compare series. computeDistance repeats the computation used in training.
 * writeCustomFieldsToJSON stores the distance operator, Java-serialized, as a binary field named
 * "distance-op". load reads the JSON back, base64-decodes that field and deserializes the
 * operator. It then rebuilds the centroids and the five metric lists from their keys. The operator
 * must therefore be Serializable to write a model, and its class must be loadable when the model
 * is read.
 */
package com.ibm.research.time_series.ml.clustering.k_means.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.DynamicTimeWarping;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.IObjectDistanceCalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * K-means model over series of the same length, compared point by point with a value distance.
 */
public class ConstraintKMeansModel<T> extends KMeansModel<T> implements Serializable {
    /**
     * Value distance shared with training. It is the one custom field this class adds to the JSON
     * form.
     */
    private final IObjectDistanceCalculator<T> distanceOp;

    public ConstraintKMeansModel(IObjectDistanceCalculator<T> distanceOp,
                                 List<BoundTimeSeries<T>> finalCentroids,
                                 List<Double> intraClusterDistancePerCentroid,
                                 List<Double> interClusterDistancePerCentroid,
                                 List<Double> silhouetteCoeffPerCentroid,
                                 List<Double> clusterDistributionPerCentroid,
                                 List<Double> sumSquarePerCentroid) {
        super(finalCentroids, intraClusterDistancePerCentroid, interClusterDistancePerCentroid, silhouetteCoeffPerCentroid, clusterDistributionPerCentroid, sumSquarePerCentroid);
        this.distanceOp = distanceOp;
    }

    @Override
    public double computeDistance(BoundTimeSeries<T> series1, BoundTimeSeries<T> series2) {
        // Timestamps are ignored and values are paired by position. This is the same computation
        // as ConstraintKMeans.computeTimeSeriesDistance, so a loaded model assigns series exactly
        // as training did.
        return new DynamicTimeWarping<>(distanceOp).computeNonTimeWarpedDistance(
                series1.stream().map(Observation::getValue).collect(Collectors.toList()),
                series2.stream().map(Observation::getValue).collect(Collectors.toList()));
    }

    public static <T> ConstraintKMeansModel<T> load(InputStream inputStream) {
        try {
            String jsonString = IOUtils.toString(inputStream, "UTF-8");
            JsonNode root = new ObjectMapper().readTree(jsonString);

            // Jackson's writeBinaryField emits base64 text, which is why the field is read as text
            // and decoded here.
            byte[] opBinaryData = Base64.getDecoder().decode(root.get("distance-op").asText().getBytes("UTF-8"));
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(opBinaryData));
            // Generic types are erased at run time, so this cast cannot check the value type. A
            // mismatch only surfaces when the operator is used.
            IObjectDistanceCalculator<T> op = (IObjectDistanceCalculator<T>) objectInputStream.readObject();

            // Centroids come from the shared KMeansModel reader. Each metric list is read by its
            // key and passed in the constructor's parameter order.
            List<BoundTimeSeries<T>> finalCentroids = KMeansModel.readCentroids(root);
            return new ConstraintKMeansModel<T>(op, finalCentroids,
                    readDoubleList(root, "intra-cluster-distance-per-centroid"),
                    readDoubleList(root, "inter-cluster-distance-per-centroid"),
                    readDoubleList(root, "silhouette-coefficients-per-centroid"),
                    readDoubleList(root, "cluster-distributions-per-centroid"),
                    readDoubleList(root, "sum-square-per-centroid"));
        } catch (IOException | ClassNotFoundException e) {
            // A malformed stream and an operator class that cannot be found both become one
            // unchecked exception that keeps the cause.
            throw new RuntimeException("Unable to load constraint k-means model", e);
        }
    }

    @Override
    public void writeCustomFieldsToJSON(JsonGenerator jGen) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(this.distanceOp);
        // Closing flushes the object stream, so the byte array holds the whole serialized operator
        // before it is written.
        objectOutputStream.close();
        jGen.writeBinaryField("distance-op", byteArrayOutputStream.toByteArray());
    }
}
