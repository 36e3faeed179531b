package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A container that writes itself as JSON into a generator. Each implementation has a matching
 * static reader that takes the {@link com.fasterxml.jackson.databind.JsonNode} it wrote.
 */
public interface JsonIO {

    /**
     * Write this object as JSON
     *
     * @param gen written into
     * @throws IOException the generator encounters an I/O error whilst writing to the output stream
     */
    void writeJson(JsonGenerator gen) throws IOException;
}
