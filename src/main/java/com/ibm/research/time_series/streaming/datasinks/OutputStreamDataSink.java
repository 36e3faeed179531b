/*
 * Writes each formatted observation as one line to an OutputStream through a BufferedWriter, using
 * the platform's default charset.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;

public class OutputStreamDataSink<T> extends RecordDataSink<T> {
    private BufferedWriter writer;

    /**
     * Nothing in this class closes the writer or the stream.
     */
    public OutputStreamDataSink(OutputStream stream, UnaryMapFunction<Observation<T>, String> formatter) {
        super(formatter);
        this.writer = new BufferedWriter(new OutputStreamWriter(stream));
    }

    @Override
    protected void writeRecord(String record) {
        try {
            this.writer.write(record);
            this.writer.newLine();
            // Flushing after every record sends each line to the stream at once, instead of
            // waiting for the buffer to fill.
            this.writer.flush();
        } catch (IOException e) {
            // The failure is rethrown to the caller as an unchecked exception.
            throw new UncheckedIOException(e);
        }
    }
}
