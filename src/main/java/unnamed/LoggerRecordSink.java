/*
 * Writes each record string as one log event to the logger given at construction, always at the
 * level chosen there; the record mapper passed to the superclass decides the text.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.streaming.datasinks.RecordMultiDataSink;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public final class LoggerRecordSink<K, T> extends RecordMultiDataSink<K, T> {
	
	private Logger logger;
	private Level level;

	public LoggerRecordSink(final Logger logger, final Level level, final BinaryMapFunction<K, Observation<T>, String> recordMapper) {
		super(recordMapper);
		this.logger = logger;
		this.level = level;
	}

	@Override
	public final void writeRecord(final String record) {
		this.logger.log(this.level, record);
	}
	
}
