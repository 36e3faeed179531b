package unnamed;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.streaming.datasinks.RecordMultiDataSink;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;

public final class WriterRecordSink<K, T> extends RecordMultiDataSink<K, T> {
	
	private BufferedWriter writer;

	public WriterRecordSink(final OutputStream outputStream, final BinaryMapFunction<K, Observation<T>, String> recordMapper) {
		super(recordMapper);
		// The writer encodes with the platform default charset.
		this.writer = new BufferedWriter(new OutputStreamWriter(outputStream));
	}

	@Override
	public final void writeRecord(final String record) {
		try {
			this.writer.write(record);
			this.writer.newLine();
			// Flushing after every record makes each line reach the stream at once. A failed write
			// is rethrown to the caller as an unchecked exception.
			this.writer.flush();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
