/*
 * Fits piecewise linear regressions to a series of doubles and writes one CSV row per segment:
 * start tick, end tick, intercept and slope. Segmentation parameters come from configs, with
 * defaults for absent keys. Segments are computed before the file is opened, so a failure there
 * leaves any existing file untouched.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;
import com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public final class RegressionCsvWriteFormat implements TimeSeriesWriteFormat<Double> {
    private String filePath;

    public RegressionCsvWriteFormat(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final void write(ObservationCollection<Double> data, UnaryMapFunction<Double, String> serializer, Map<String, Object> configs) {
        // Each value is cast after unboxing, so it must have the exact boxed type: maxError a
        // Double, skip an Integer and the two flags Booleans. For example, putting 1 instead of
        // 1.0 under maxError throws ClassCastException. A null configs map throws
        // NullPointerException.
        double maxError = (double) configs.getOrDefault("maxError", 0.0);
        int skip = (int) configs.getOrDefault("skip", 0);
        boolean useRelativeError = (boolean) configs.getOrDefault("useRelativeError", true);
        boolean approximateIntercept = (boolean) configs.getOrDefault("approximateIntercept", true);

        ObservationCollection<Pair<List<Long>, SimpleRegression>> regressions =
                data.toTimeSeries().toSegments(SegmentationTransformers.regression(maxError, skip, useRelativeError, approximateIntercept))
                        .map(segment -> new Pair<>(Arrays.asList(segment.start, segment.end), ((ModelBasedSegment<SimpleRegression, Double>) segment).model())).materialize();

        File file = new File(this.filePath);
        // An existing file is overwritten. An IOException is rethrown unchecked, so the caller is
        // told.
        try (FileOutputStream fos = new FileOutputStream(file);
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos))) {

            for (Observation<Pair<List<Long>, SimpleRegression>> observation : regressions) {
                // Example: a segment over ticks 0 to 49 fitted with intercept 2.0 and slope 0.5
                // becomes the row 0,49,2.0,0.5.
                writer.write(observation.getValue().left.get(0) + "," + observation.getValue().left.get(1) + ","
                        + observation.getValue().right.getIntercept() + "," + observation.getValue().right.getSlope());
                writer.write("\n");
            }

            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }
}
