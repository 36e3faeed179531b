/*
 * Plugs ISO 8601 timestamp formatting and parsing from DateUtil into the inherited time series
 * file reader and writer, with a comma separator by default.
 */
package com.ibm.research.time_series.forecasting.IO.file;

import com.ibm.research.time_series.forecasting.util.DateUtil;

import java.util.Date;

public class ISO8601TSFile extends AbstractTSFile {
	public ISO8601TSFile() {
		super(',');
	}
	public ISO8601TSFile(char separator) {
		super(separator);
	}
	@Override
	protected String formatTime(Date time) {
		return DateUtil.formatISO8601(time);
	}
	@Override
	protected Date parseTime(String time) {
		return DateUtil.parseISO8601(time);
	}

}
