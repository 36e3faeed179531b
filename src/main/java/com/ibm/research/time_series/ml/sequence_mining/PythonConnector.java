package com.ibm.research.time_series.ml.sequence_mining;

import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.FrequentSubSequenceModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers that serialize/deserialize complex model types to and from strings for the python wrapper.
 */
public class PythonConnector {

    /**
     * save writes UTF-8 JSON, and it is decoded here as UTF-8.
     * getBytes() below encodes with UTF-8 as well, so non-ASCII
     * text survives the round trip.
     */
    public static <T> String serializeFrequentSubSequenceModel(FrequentSubSequenceModel<T> model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static <T> FrequentSubSequenceModel<T> deserializeFrequentSubSequenceModel(String infoString) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(infoString.getBytes(StandardCharsets.UTF_8));
        // load returns null when reading fails, so this can return null. The same holds for the
        // discriminatory variant.
        return FrequentSubSequenceModel.load(inputStream);
    }

    public static <T> String serializeDiscriminatorySubSequenceModel(DiscriminatorySubSequenceModel<T> model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }


    public static <T> DiscriminatorySubSequenceModel<T> deserializeDiscriminatorySubSequenceModel(String infoString) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(infoString.getBytes(StandardCharsets.UTF_8));
        return DiscriminatorySubSequenceModel.load(inputStream);
    }

}
