package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import java.util.Optional;

/**
 * Reader for text files whose lines each hold one value, in order: the n-th value parsed (from
 * 0, not counting the skipped lines or the lines that parse to empty) gets time tick n.
 */
public class TextFileSequentialValueTimeSeriesReader<T> extends TextFileSequentialTimeSeriesReader<T> {

    private static final long serialVersionUID = 3128890318463752470L;

    /** Lines for which this returns empty are skipped and get no tick. */
    private final UnaryMapFunction<String, Optional<T>> valueOp;

    /**
     * @param path the file's path
     * @param valueOp the function parsing a line to a value
     * @param skipNumLines the number of (first) lines to be ignored
     */
    public TextFileSequentialValueTimeSeriesReader(String path, UnaryMapFunction<String, Optional<T>> valueOp, int skipNumLines) {
        super(path, null, skipNumLines);
        this.valueOp = valueOp;
    }

    @Override
    protected Optional<Observation<T>> parseLine(String line, long position) {
        return valueOp.evaluate(line).map(value -> new Observation<>(position, value));
    }
}
