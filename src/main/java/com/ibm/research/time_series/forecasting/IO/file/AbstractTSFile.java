/*
 * Reads delimited text, one row per line with the time in the first field and one value per later
 * field, into series that share one timeline in seconds; it also writes such series back out.
 * Reading goes from file or stream to a Reader, then parseRow turns each line into a RowData, the
 * rows are sorted by time, and buildTimeseries splits the columns into series. Subclasses supply
 * parseTime and formatTime, which fix the time text format in both directions.
 */
package com.ibm.research.time_series.forecasting.IO.file;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITimeline;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.timeseries.Timeline;
import com.ibm.research.time_series.forecasting.timeseries.Timeseries;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Pattern;

public abstract class AbstractTSFile {
	protected char separator = ',';

	/**
	 * The separator is used both to split lines on read and between fields on write.
	 */
	protected AbstractTSFile(char separator) {
		this.separator = separator;
	}

	/**
	 * parse the normalized string of time for a line into a timestamp
	 * 
	 * @param time
	 * @return
	 */
	abstract protected Date parseTime(String time);

	/**
	 * format the time in the date into a string to write out
	 * 
	 * @param time
	 * @return
	 */
	abstract protected String formatTime(Date time);

	public ITimeseries[] read(String filename) throws PMException, IOException {
		FileInputStream stream = new FileInputStream(filename);
		try {
			ITimeseries[] series = read(stream);
			return series;
		} finally {
			stream.close();
		}
	}

	public ITimeseries[] read(InputStream in) throws PMException, IOException {
		// InputStreamReader without a charset decodes with the platform default.
		return read(new InputStreamReader(in));
	}

	public ITimeseries[] read(Reader reader) throws PMException, IOException {
		BufferedReader in = new BufferedReader(reader);
		int numberOfFields = -1;
		String line;
		ArrayList<RowData> rowDatas = new ArrayList<RowData>(32);
		int lineNumber = 0;
		// lineNumber counts every physical line, including skipped blank and '#' lines, so error
		// messages point at the real line in the file.
		while ((line = in.readLine()) != null) {
			++lineNumber;

			RowData rowData = parseRow(line.trim(), lineNumber);

			if (rowData != null) {
				int readFieldCount = rowData.values.length;

				// The first data row fixes the value count, which excludes the timestamp; for
				// example "t,1,2" sets it to 2, and a later "t,1" then fails.
				if (numberOfFields < 0) {
					numberOfFields = readFieldCount;
				} else if (numberOfFields != readFieldCount) {
					throw new PMException("Number of fields is not consistent. Expected " + numberOfFields
							+ " fields, but got " + readFieldCount + " at row " + lineNumber);
				}
				rowDatas.add(rowData);
			}
		}

		// sort the row
		ArrayList<RowData> sortedRowData = null;
		if (rowDatas.size() == 0) {
			sortedRowData = null;
		} else {
			// Collections.sort is stable, so rows with equal timestamps keep their file order.
			// Duplicate times are kept, not merged.
			Collections.sort(rowDatas);
			sortedRowData = rowDatas;
		}
		// now create the timeseries from this rowData
		return buildTimeseries(sortedRowData);
	}

	/**
	 * Parse a line into a row
	 * 
	 * @param line
	 * @return null if this is a comment line or an empty line
	 * @throws PMException
	 */
	protected RowData parseRow(String line, int lineNumber) throws PMException {
		String trimmedLine;
		String delimitor = separator + "";
		if (!(trimmedLine = (line.trim())).startsWith("#") && trimmedLine.length() > 0) {
			// Pattern.quote makes separators such as '|' or '.' match literally. String.split
			// drops trailing empty fields, so "t,1," gives two fields.
			String[] fields = trimmedLine.split(Pattern.quote(delimitor));
			try {
				return new RowData(this, fields);
			} catch (Exception e) {
				// Any failure from RowData, such as an unparsable number, is reported with the
				// line where it occurred.
				throw new PMException("Parse exception at row " + lineNumber, e);
			}
		}
		return null;
	}

	/**
	 * build the time series from the row data
	 * 
	 * @param sortedRowData
	 * @return
	 * @throws PMException
	 */
	private static ITimeseries[] buildTimeseries(ArrayList<RowData> sortedRowData) throws PMException {
		// A null list means no data rows were found, so the result is an empty array.
		if (sortedRowData == null) {
			return new ITimeseries[0];
		}
		int size = sortedRowData.size();
		long[] epochtimes = new long[size];
		double[][] values = null;
		int nValue = 0;
		int nRow = 0;
		for (RowData rowData : sortedRowData) {
			if (nRow == 0) {
				nValue = rowData.values.length;
				// Values are stored by column, values[field][row], so that each field becomes one
				// series.
				values = new double[nValue][];
				for (int i = 0; i < nValue; i++) {
					values[i] = new double[size];
				}
			} else {
				// check if the size is consistent
				if (nValue != rowData.values.length) {
					throw new PMException("Did not get expected number of series values");
				}
			}
			epochtimes[nRow] = rowData.timestamp;
			for (int i = 0; i < rowData.values.length; i++) {
				values[i][nRow] = rowData.values[i];
			}
			nRow++;
		}
		// If the rows hold only timestamps, nValue is 0 and no series are built.
		if (nValue == 0) {
			return new ITimeseries[0];
		}
		// RowData has already converted every timestamp to seconds, so the timeline is built in
		// Seconds.
		Timeline tl = new Timeline(TimeUnits.Seconds, epochtimes);
		ITimeseries[] series = new ITimeseries[nValue];
		for (int i = 0; i < nValue; i++) {
			series[i] = new Timeseries(tl, values[i]);
		}
		return series;
	}

	public void write(String filename, ITimeseries... series) throws PMException, IOException {
		FileOutputStream out = new FileOutputStream(filename);
		try {
			write(out, series);
		} finally {
			out.close();
		}
	}

	public void write(OutputStream out, ITimeseries... series) throws PMException {
		write(new OutputStreamWriter(out), series);
	}

	/**
	 * write out the series to the writer.
	 * 
	 * <p>
	 * All series will have to have the same timeline
	 * 
	 * @param writer
	 * @param series
	 * @throws PMException
	 */
	public void write(Writer writer, ITimeseries... series) throws PMException {
		// At least one series must be passed, since series[0] supplies the timeline, units and row
		// count for all of them.
		boolean sameLine = true;
		if (series.length > 1) {
			ITimeline timeLine = series[0].getTimeline();
			for (int i = 1; i < series.length; i++) {
				if (!timeLine.equals(series[i].getTimeline())) {
					sameLine = false;
					break;
				}
			}
		}
		if (!sameLine) {
			throw new PMException("series do not have the same time lines");
		}
		PrintWriter out = new PrintWriter(writer);
		long[] epochtimes = series[0].getTimeline().getTimeValues();
		TimeUnits units = series[0].getTimeUnits();
		int size = series[0].getValueCount();
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < series.length; j++) {
				if (j == 0) {
					// The time is printed only before the first column. For example, two series
					// produce "time, v1, v2".
					out.print(formatTime(TimeUnits.convert(epochtimes[i], units)));
				}
				out.print(separator);
				// A space follows a non-whitespace separator for readability. Reading trims each
				// field, so the output can be read back.
				if (separator != ' ' && separator != '\t') {
					out.print(' ');
				}
				out.print(series[j].getValues()[i]);
			}
			out.print("\n");
		}
		// Closing the PrintWriter flushes it and also closes the writer passed in, so that writer
		// can't be used afterwards.
		out.close();
	}

	/**
	 * Holds one parsed line: a timestamp in seconds and the values that follow it.
	 */
	public static class RowData implements Comparable<RowData> {
		long timestamp;
		double[] values;

		public RowData(long timestamp, double[] values) {
			super();
			this.timestamp = timestamp;
			this.values = values;
		}

		RowData(AbstractTSFile file, String[] fields) throws PMException {
			// parse into double
			Date date;
			// fields[0] is the time text. The parsing subclass returns null when it can't parse
			// the time.
			if ((date = file.parseTime(fields[0].trim())) == null) {
				throw new PMException("Could not parse date " + fields[0]);
			}
			timestamp = TimeUnits.convert(date, TimeUnits.Seconds);
			values = new double[fields.length - 1];
			for (int i = 1; i < fields.length; i++) {
				values[i - 1] = Double.parseDouble(fields[i].trim());
			}
		}

		public int compareTo(RowData o) {
			// Orders rows by timestamp only. Comparing the values directly avoids the overflow
			// that subtracting two longs could cause.
			return this.timestamp == o.timestamp ? 0 : (this.timestamp > o.timestamp ? 1 : -1);
		}
	}
}
