package com.ibm.research.time_series.ml.itemset_mining;

import com.ibm.research.time_series.ml.itemset_mining.containers.DiscriminatoryItemSetModel;
import com.ibm.research.time_series.ml.itemset_mining.containers.FrequentItemSetModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/***
 * Serialization bridge between Python and CogNotIS java model components (i.e., FrequentItemSetModel and DiscriminatoryItemSetModel)
 */
public class PythonConnector {

    /**
     * Serializes the FrequentItemSetModel into an in-memory buffer and returns it as a JSON string
     * for Python.
     */
    public static <T> String serializeFrequentItemSetModel(FrequentItemSetModel<T> model) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        model.save(bos);

        // The bytes are decoded as UTF-8, the same encoding that load reads.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /***
     * Deserializes the FrequentItemSetModel sent by Python as a JSON string
     * @param frequentItemSetModelJson - the FrequentItemSetModel sent by Python as a JSON string
     * @return FrequentItemSetModel
     */
    public static <T> FrequentItemSetModel<T> deserializeFrequentItemSetModel(String frequentItemSetModelJson) {
        // The string is turned back into UTF-8 bytes, the mirror of the
        // serialize methods.
        ByteArrayInputStream bis = new ByteArrayInputStream(frequentItemSetModelJson.getBytes(StandardCharsets.UTF_8));
        FrequentItemSetModel<T> model = FrequentItemSetModel.load(bis);
        return model;
    }

    /***
     * Serializes the DiscriminatoryItemSetModel to be passed on to Python as a JSON string
     * @param model - the DiscriminatoryItemSetModel created in Java
     * @return the JSON string representation of the DiscriminatoryItemSetModel
     */
    public static <T> String serializeDiscriminatoryItemSetModel(DiscriminatoryItemSetModel<T> model) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        model.save(bos);

        // Same UTF-8 decoding as serializeFrequentItemSetModel.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /***
     *  Deserializes the DiscriminatoryItemSetModel sent by Python as a JSON string
     * @param discriminatoryItemSetModelJson - the DiscriminatoryItemSetModel sent by Python as a JSON string
     * @return DiscriminatoryItemSetModel
     */
    public static <T> DiscriminatoryItemSetModel<T> deserializeDiscriminatoryItemSetModel(String discriminatoryItemSetModelJson) {
        ByteArrayInputStream bis = new ByteArrayInputStream(discriminatoryItemSetModelJson.getBytes(StandardCharsets.UTF_8));
        DiscriminatoryItemSetModel<T> model = DiscriminatoryItemSetModel.load(bis);
        return model;
    }
}
