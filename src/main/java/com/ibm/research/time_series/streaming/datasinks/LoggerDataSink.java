/*
 * Sends each formatted observation string to a log4j Logger at a level fixed at construction.
 * Whether a record is emitted depends on the logger's own level settings.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class LoggerDataSink<T> extends RecordDataSink<T> {
    private Logger logger;
    private Level level;

    public LoggerDataSink(Logger logger, Level level, UnaryMapFunction<Observation<T>, String> formatter) {
        super(formatter);
        this.logger = logger;
        this.level = level;
    }

    @Override
    protected void writeRecord(String record) {
        this.logger.log(this.level, record);
    }
}
