/*
 * Writes each record, already turned into text by the record mapper passed to the superclass, as
 * one line on standard output.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.streaming.datasinks.RecordMultiDataSink;

public final class ConsoleRecordSink<K, T> extends RecordMultiDataSink<K, T> {

	public ConsoleRecordSink(final BinaryMapFunction<K, Observation<T>, String> recordMapper) {
		super(recordMapper);
	}
	
	@Override public final void writeRecord(final String record) {
		System.out.println(record);
	}

}
