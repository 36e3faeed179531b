/*
 * A k-means model whose distance is an arbitrary serializable binary function, kept with the model
 * so that a saved and reloaded model can compute distances again. writeCustomFieldsToJSON adds the
 * function as a Java-serialized binary "distance-op" field. load reads a whole JSON document from
 * a stream and collects the five metric arrays by key. It then deserializes "distance-op",
 * rebuilds centroids through KMeansModel.readCentroids and calls the constructor. load depends on
 * these exact key names.
 */
package com.ibm.research.time_series.ml.clustering.k_means.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class NonConstraintKMeansModel<T> extends KMeansModel<T> implements Serializable {
    /**
     * Also written out by writeCustomFieldsToJSON, so saving fails with NotSerializableException
     * unless the function and everything it captures are Serializable.
     */
    private final BinaryMapFunction<BoundTimeSeries<T>,BoundTimeSeries<T>,Double> distanceOp;

    public NonConstraintKMeansModel(BinaryMapFunction<BoundTimeSeries<T>,BoundTimeSeries<T>,Double> distanceOp,
                                    List<BoundTimeSeries<T>> finalCentroids,
                                    List<Double> intraClusterDistancePerCentroid,
                                    List<Double> interClusterDistancePerCentroid,
                                    List<Double> silhouetteCoeffPerCentroid,
                                    List<Double> clusterDistributionPerCentroid,
                                    List<Double> sumSquarePerCentroid){
        super(finalCentroids, intraClusterDistancePerCentroid, interClusterDistancePerCentroid, silhouetteCoeffPerCentroid, clusterDistributionPerCentroid, sumSquarePerCentroid);
        this.distanceOp = distanceOp;
    }

    /**
     * Both the training-time metrics and later distance queries go through this same function
     * object.
     */
    @Override
    public double computeDistance(BoundTimeSeries<T> series1, BoundTimeSeries<T> series2) {
        return distanceOp.evaluate(series1, series2);
    }


    /**
     * Reads the entire stream into a string before parsing. Any IOException or
     * ClassNotFoundException, such as malformed JSON or a function class missing from the
     * classpath, is rethrown wrapped in an unchecked RuntimeException. A missing metric key makes
     * root.get return null, so the following size call throws NullPointerException instead.
     */
    public static <T> NonConstraintKMeansModel<T> load(InputStream inputStream) {
        try {
            String jsonString = IOUtils.toString(inputStream, "UTF-8");
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode root = objectMapper.readTree(jsonString);
            List<Double> intraClusterDistancePerCentroid = new ArrayList<>();
            JsonNode jsonInnerNode = root.get("intra-cluster-distance-per-centroid");
            // Copied element by element with asDouble; an element that is neither a number nor
            // text that parses as one becomes 0.0. The same holds for the four arrays below.
            for(int i=0; i<jsonInnerNode.size(); i++) {
                intraClusterDistancePerCentroid.add(jsonInnerNode.get(i).asDouble());
            }

            List<Double> interClusterDistancePerCentroid = new ArrayList<>();
            jsonInnerNode = root.get("inter-cluster-distance-per-centroid");
            for(int i=0; i<jsonInnerNode.size(); i++) {
                interClusterDistancePerCentroid.add(jsonInnerNode.get(i).asDouble());
            }

            List<Double> silhouetteCoeffPerCentroid = new ArrayList<>();
            jsonInnerNode = root.get("silhouette-coefficients-per-centroid");
            for(int i=0; i<jsonInnerNode.size(); i++) {
                silhouetteCoeffPerCentroid.add(jsonInnerNode.get(i).asDouble());
            }

            List<Double> clusterDistributionPerCentroid = new ArrayList<>();
            jsonInnerNode = root.get("cluster-distributions-per-centroid");
            for(int i=0; i<jsonInnerNode.size(); i++) {
                clusterDistributionPerCentroid.add(jsonInnerNode.get(i).asDouble());
            }

            List<Double> sumSquarePerCentroid = new ArrayList<>();
            jsonInnerNode = root.get("sum-square-per-centroid");
            for(int i=0; i<jsonInnerNode.size(); i++) {
                sumSquarePerCentroid.add(jsonInnerNode.get(i).asDouble());
            }

            // The text is the base64 form produced by writeBinaryField. Deserializing it needs the
            // function's class, and the classes of anything it captures, to be loadable at this
            // point.
            byte[] opBinaryData = Base64.getDecoder().decode(root.get("distance-op").asText().getBytes("UTF-8"));
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(opBinaryData);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            BinaryMapFunction<BoundTimeSeries<T>,BoundTimeSeries<T>,Double> op = (BinaryMapFunction<BoundTimeSeries<T>,BoundTimeSeries<T>,Double>) objectInputStream.readObject();


            // Centroids come from the "centroids" field. Their order must line up with the metric
            // lists, because each list is indexed per centroid.
            List<BoundTimeSeries<T>> finalCentroids = KMeansModel.readCentroids(root);
            return new NonConstraintKMeansModel<T>(op, finalCentroids,
                    intraClusterDistancePerCentroid,
                    interClusterDistancePerCentroid,
                    silhouetteCoeffPerCentroid,
                    clusterDistributionPerCentroid,
                    sumSquarePerCentroid);
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the distance function is written here, under the key that load reads back, so renaming
     * one key requires renaming the other.
     */
    @Override
    public void writeCustomFieldsToJSON(JsonGenerator jGen) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream( byteArrayOutputStream);
        objectOutputStream.writeObject(this.distanceOp);
        objectOutputStream.close();
        objectOutputStream.close();
        jGen.writeBinaryField("distance-op", byteArrayOutputStream.toByteArray());
    }
}
