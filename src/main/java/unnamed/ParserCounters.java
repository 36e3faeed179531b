/*
 * Holds three public long counters, for lines, characters and tokens; each starts at zero because
 * neither constructor assigns them.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.models.parser.ModelParser;

public class ParserCounters {
    public long lineCount;
    public long charCount;
    public long tokenCount;

    private ParserCounters(ModelParser modelParser) {
    }

    public ParserCounters(ModelParser modelParser, byte marker) {
        this(modelParser);
    }
}
