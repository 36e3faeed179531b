package com.ibm.research.time_series.ml.sequence_mining;

import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.FrequentSubSequenceModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Helpers that serialize/deserialize complex model types to and from strings for the python wrapper.
 */
public class PythonConnector {

    /**
     * save writes UTF-8 JSON, but toString() decodes it with the platform default charset.
     * getBytes() below uses the same default, so both ends need matching defaults for non-ASCII
     * text to survive the round trip.
     */
    public static <T> String serializeFrequentSubSequenceModel(FrequentSubSequenceModel<T> model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        return out.toString();
    }

    public static <T> FrequentSubSequenceModel<T> deserializeFrequentSubSequenceModel(String infoString) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(infoString.getBytes());
        // load returns null when reading fails, so this can return null. The same holds for the
        // discriminatory variant.
        return FrequentSubSequenceModel.load(inputStream);
    }

    public static <T> String serializeDiscriminatorySubSequenceModel(DiscriminatorySubSequenceModel<T> model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        return out.toString();
    }


    public static <T> DiscriminatorySubSequenceModel<T> deserializeDiscriminatorySubSequenceModel(String infoString) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(infoString.getBytes());
        return DiscriminatorySubSequenceModel.load(inputStream);
    }

}
