package com.ibm.research.time_series.core.io.partitioner;

import com.ibm.research.time_series.core.io.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.OptionalLong;
import java.util.function.Function;

/**
 * Helpers for partitioning a file by time.
 */
public class TSPartitionerUtils {

	/**
	 * The smallest and the largest timestamp that parser finds in the file at path (plain or
	 * compressed); lines it cannot parse are skipped. With no timestamp at all the result is
	 * {Long.MAX_VALUE, Long.MIN_VALUE}.
	 */
	public static long[] getStartEndTs(String path, Function<String, OptionalLong> parser) throws IOException {
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(Utils.inferInputStream(path)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				OptionalLong ts = parser.apply(line);
				if (ts.isPresent()) {
					start = Math.min(start, ts.getAsLong());
					end = Math.max(end, ts.getAsLong());
				}
			}
		}
		return new long[] { start, end };
	}

	/**
	 * Sorts a partition written by TimeBinPartitioner, whose lines are "timestamp,original line",
	 * by timestamp (lines with equal timestamps keep their order), and writes the original lines,
	 * without the timestamp prefix, to out.
	 *
	 * @return the path of the sorted file (out)
	 */
	public static String sort(String in, String out) throws IOException {
		List<String[]> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(Utils.inferInputStream(in)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line.split(",", 2));
			}
		}
		lines.sort(Comparator.comparingLong(parts -> Long.parseLong(parts[0])));
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out)))) {
			for (String[] parts : lines) {
				writer.write(parts.length > 1 ? parts[1] : "");
				writer.write("\n");
			}
		}
		return out;
	}
}
