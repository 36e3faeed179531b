/*
 * Shared base for k-means models that passes centroids and five per-centroid metric lists up to
 * TimeSeriesClusteringModel and converts observation values to and from JSON using Java
 * serialization. writeObservationValueToJSON stores each value as a binary "value" field holding
 * its serialized bytes. readCentroids rebuilds centroids from a "centroids" array whose elements
 * are arrays of objects with "timestamp" and base64 "value" fields. The two encodings must stay in
 * step so that a value written by one can be read by the other.
 */
package com.ibm.research.time_series.ml.clustering.k_means.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

abstract class KMeansModel<T> extends TimeSeriesClusteringModel<T> {
    KMeansModel(List<BoundTimeSeries<T>> centroids,
                       List<Double> intraClusterDistancePerCentroid,
                       List<Double> interClusterDistancePerCentroid,
                       List<Double> silhouetteCoeffPerCentroid,
                       List<Double> clusterDistributionPerCentroid,
                       List<Double> sumSquarePerCentroid) {
        super(centroids, intraClusterDistancePerCentroid, interClusterDistancePerCentroid, silhouetteCoeffPerCentroid, clusterDistributionPerCentroid, sumSquarePerCentroid);
    }

    @Override
    public void writeObservationValueToJSON(JsonGenerator jGen, T value) throws IOException {
        // Values must be Serializable; otherwise writeObject throws NotSerializableException and
        // nothing is written for this observation.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream( byteArrayOutputStream);
        objectOutputStream.writeObject(value);
        // Closing flushes the object stream's buffered bytes into the byte array; reading the
        // array before this could return an incomplete stream.
        objectOutputStream.close();
        byteArrayOutputStream.close();
        // Jackson emits binary fields as base64 text, which is why readCentroids base64-decodes
        // the "value" text before deserializing it.
        jGen.writeBinaryField("value", byteArrayOutputStream.toByteArray());
    }

    /**
     * Rebuilds each centroid in the order of its JSON array, adding observations with their
     * timestamps and deserialized values to a fresh builder. If root has no "centroids" field, get
     * returns null and the loop throws NullPointerException. A value whose class cannot be found
     * raises ClassNotFoundException to the caller.
     */
    static <T> List<BoundTimeSeries<T>> readCentroids(JsonNode root) throws IOException, ClassNotFoundException {
        List<BoundTimeSeries<T>> centroids = new ArrayList<>();
        JsonNode centroidRoot = root.get("centroids");
        for (int i=0; i < centroidRoot.size(); i++) {
            JsonNode timeSeriesRoot = centroidRoot.get(i);
            TSBuilder<T> builder = Observations.newBuilder();
            for (int j=0; j<timeSeriesRoot.size(); j++) {
                JsonNode observationRoot = timeSeriesRoot.get(j);
                long timestamp = observationRoot.get("timestamp").asLong();
                byte[] binaryData = Base64.getDecoder().decode(observationRoot.get("value").asText().getBytes("UTF-8"));
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(binaryData);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                T observationValue = (T) objectInputStream.readObject();
                builder.add(new Observation<T>(timestamp, observationValue));
            }
            centroids.add(builder.result());
        }
        return centroids;
    }
}
