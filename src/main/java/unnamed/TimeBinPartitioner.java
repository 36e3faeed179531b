package unnamed;

import com.ibm.research.time_series.core.io.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalLong;
import java.util.function.Function;

/**
 * Partitions a large file into chunks according to
 * time, based on a user defined strategy
 *
 */
public abstract class TimeBinPartitioner {

  /**
   * The number of output bins
   */
  protected int numBins;

  /**
   * The method that extracts a timestamp from an input line
   */
  protected Function<String, OptionalLong> parser;

  /**
   * The start timestamp
   */
  protected long startTs;

  /**
   * The end timestamp
   */
  protected long endTs;

  /**
   * Create a new time bin partitioner
   * 
   * @param numBins The number of output bins
   * @param parser The timestamp parser
   * @param startTs The start timestamp
   * @param endTs The end timestamp
   */
  public TimeBinPartitioner(int numBins, Function<String, OptionalLong> parser, long startTs, long endTs) {
    this.numBins = numBins;
    this.parser = parser;
    this.startTs = startTs;
    this.endTs = endTs;
  }

  /**
   * Get the bin number associated with the input timestamp
   * 
   * @param ts The timestamp
   * @return The associated bin number
   */
  public abstract int getBin(long ts);

  /**
   * Try to parse and map each entry from the input files incrementally
   * into a bin:0 bin:1 ... bin:n
   * @param inputPaths The paths to parse
   * @param outputPrefix The basepath to use for the output files, an _$i will be appended to each
   *      file (starting from 0)
   * @param suffix The suffix appended to each output file name
   * @return The paths of the output files
   * @throws IOException 
   */
  public List<String> partition(List<String> inputPaths, String outputPrefix, String suffix) throws IOException {
    List<BufferedWriter> writers = new ArrayList<>(this.numBins);
    List<String> paths = new ArrayList<>();
    // Every bin file is created and truncated up front, so bins that receive no lines still exist,
    // and all numBins paths are returned in bin order.
    for (int i = 0; i < this.numBins; i++) {
      String path = outputPrefix + "_" + i + suffix;
      paths.add(path);
      // No charset is given, so writing uses the platform default encoding, as does reading below.
      writers.add( new BufferedWriter( new OutputStreamWriter( new FileOutputStream( path ) ) ) );
    }
      
    // Read all of the input paths sequentially and partition them accordingly
    try {
    for (String path : inputPaths) {
      try (InputStream is = Utils.inferInputStream(path);
           BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
      String line = null;
      while ((line = br.readLine()) != null) {
        
        // Lines whose timestamp cannot be parsed yield an empty OptionalLong and are dropped
        // without notice.
        OptionalLong ots = this.parser.apply(line);
        if (ots.isPresent()) {
          long ts = ots.getAsLong();
          // getBin must return 0..numBins-1; any other value makes writers.get throw
          // IndexOutOfBoundsException.
          BufferedWriter w = writers.get(this.getBin(ts));
          // Each output line is prefixed with its parsed timestamp; e.g. ts 1500 and line "a,b"
          // give "1500,a,b".
          w.write( Long.toString(ts) + "," + line );
          w.write("\n");
        }
      }
      
      }
      // Flushing after each input file writes that file's lines out before the next input is read.
      for (BufferedWriter w : writers)
        w.flush();
    }

    } finally {
    for (BufferedWriter w : writers)
      w.close();
    }

    return paths;
  }

  /**
   * Try to parse and map each entry from the input file incrementally
   * into a bin:0 bin:1 ... bin:n
   * @param inputPath The path of the file to read
   * @param outputPrefix The basepath to use for the output files, an _$i will be appended to each
   *      file (starting from 0)
   * @param suffix The suffix appended to each output file name
   * @return The paths of the output files
   * @throws IOException
   */
  public List<String> partition(String inputPath, String outputPrefix, String suffix) throws IOException {
    // Same as the list form with exactly one input file.
    return this.partition(Collections.singletonList(inputPath), outputPrefix, suffix);
  }
  
  
}
