/*
 * Writes a series to a CSV file with one row per change-point segment. Each row holds the
 * segment's start tick, its end tick and the serialized value of its first observation. All
 * segments are computed before the file is opened.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ChangePointCsvWriteFormat<T> implements TimeSeriesWriteFormat<T> {
    private String filePath;

    public ChangePointCsvWriteFormat(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final void write(ObservationCollection<T> data, UnaryMapFunction<T, String> serializer, Map<String, Object> configs) {
        // Materializing here runs the segmentation before the file is opened, so a failure in it
        // leaves any existing file untouched.
        ObservationCollection<Pair<List<Long>, T>> changePoints = data.toTimeSeries().segmentByChangePoint()
                .map(segment -> new Pair<>(Arrays.asList(segment.start, segment.end), segment.first().getValue())).materialize();

        File file = new File(this.filePath);
        try {
            // An existing file is overwritten. An IOException is rethrown unchecked, so the
            // caller is told.
            FileOutputStream fos = new FileOutputStream(file);

            // OutputStreamWriter without a charset encodes with the platform default.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));

            try {
                for (Observation<Pair<List<Long>, T>> observation : changePoints) {
                    // Example: a segment spanning ticks 0 to 9 whose first value serializes to 3.5
                    // becomes the row 0,9,3.5.
                    writer.write(observation.getValue().left.get(0) + "," + observation.getValue().left.get(1) + "," + serializer.evaluate(observation.getValue().right));
                    writer.write("\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }
}
