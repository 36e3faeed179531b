/*
 * Mutable pair of a timestamp and a value; the provider argument is accepted but not kept.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.IO.file.internal.FileTSProvider;

public final class TimedValue {
	public long timestamp;
	public double value;
	
	public TimedValue(FileTSProvider provider, long timestamp, double value) {
		this.timestamp = timestamp;
		this.value = value;
	}
}
