package unnamed;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.observation.Observation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Reader for text files (plain or compressed) whose lines are in time order; each line is parsed
 * to an observation by a given function. Nothing is buffered: every read scans the file from the
 * top and stops after the requested range, so the file may be larger than memory.
 */
public class TextFileSequentialTimeSeriesReader<T> implements TimeSeriesReader<T> {

    private static final long serialVersionUID = -4419432981386317036L;

    private final String path;
    private final int skipNumLines;
    /** Lines for which this returns empty are skipped. */
    private final UnaryMapFunction<String, Optional<Observation<T>>> observationOp;

    /**
     * @param path the file's path
     * @param observationOp the function parsing a line to an observation
     * @param skipNumLines the number of (first) lines to be ignored
     */
    public TextFileSequentialTimeSeriesReader(String path, UnaryMapFunction<String, Optional<Observation<T>>> observationOp,
            int skipNumLines) {
        this.path = path;
        this.observationOp = observationOp;
        this.skipNumLines = skipNumLines;
    }

    /**
     * Parses one line; position is the number of observations parsed before it in this scan.
     */
    protected Optional<Observation<T>> parseLine(String line, long position) {
        return observationOp.evaluate(line);
    }

    /** what a scan does with each observation; false stops the scan */
    private interface ScanStep<T> {
        boolean accept(Observation<T> observation);
    }

    private void scan(ScanStep<T> step) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Utils.inferInputStream(path)))) {
            int skipped = 0;
            while (skipped < skipNumLines && reader.readLine() != null) {
                skipped++;
            }
            long position = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                Optional<Observation<T>> observation = parseLine(line, position);
                if (observation.isPresent()) {
                    position++;
                    if (!step.accept(observation.get())) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            throw new TSRuntimeException("cannot read " + path, e);
        }
    }

    /**
     * The observations from start to end, both inclusive. With snap, the observations at the last
     * tick before start are added if there is none at start, and those at the first tick after end
     * if there is none at end.
     */
    @Override
    public Iterator<Observation<T>> read(long start, long end, boolean snap) {
        List<Observation<T>> result = new ArrayList<>();
        List<Observation<T>> before = new ArrayList<>();
        boolean[] reachedStart = { false };
        boolean[] atEnd = { false };
        long[] ceiling = { Long.MIN_VALUE };
        boolean[] pastEnd = { false };
        scan(observation -> {
            long tick = observation.getTimeTick();
            if (tick < start) {
                if (snap) {
                    if (!before.isEmpty() && before.get(0).getTimeTick() != tick) {
                        before.clear();
                    }
                    before.add(observation);
                }
                return true;
            }
            if (!reachedStart[0]) {
                reachedStart[0] = true;
                if (snap && tick > start) {
                    result.addAll(before);
                }
            }
            if (tick <= end) {
                atEnd[0] = tick == end;
                result.add(observation);
                return true;
            }
            if (!snap || atEnd[0]) {
                return false;
            }
            if (!pastEnd[0]) {
                pastEnd[0] = true;
                ceiling[0] = tick;
            }
            if (tick == ceiling[0]) {
                result.add(observation);
                return true;
            }
            return false;
        });
        if (!reachedStart[0] && snap) {
            result.addAll(before);
        }
        return result.iterator();
    }

    @Override
    public void close() {
    }

    /**
     * The tick of the first observation of the file (Long.MAX_VALUE if it has none).
     */
    @Override
    public long start() {
        long[] start = { Long.MAX_VALUE };
        scan(observation -> {
            start[0] = observation.getTimeTick();
            return false;
        });
        return start[0];
    }

    /**
     * The tick of the last observation of the file (Long.MIN_VALUE if it has none); the whole file
     * is scanned.
     */
    @Override
    public long end() {
        long[] end = { Long.MIN_VALUE };
        scan(observation -> {
            end[0] = observation.getTimeTick();
            return true;
        });
        return end[0];
    }
}
