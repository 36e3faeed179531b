/*
 * Reads time series files whose first field is parsed by DateUtil.parseCandleTimeStamp. By default
 * fields are separated by commas; another separator can be passed to the constructor.
 */
package com.ibm.research.time_series.forecasting.IO.file;

import com.ibm.research.time_series.forecasting.util.DateUtil;

import java.util.Date;

public class CandleTSFile extends AbstractTSFile {

	public CandleTSFile() {
		super(',');
	}
	
	public CandleTSFile(char separator) {
		super(separator);
	}

	@Override
	protected Date parseTime(String time) {
		return DateUtil.parseCandleTimeStamp(time);
	}

	@Override
	protected String formatTime(Date time) {
		return CandleTSFile.class.getName() + " needs implementation of formatTime()";
	}

}
