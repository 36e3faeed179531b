package com.ibm.research.time_series.forecasting.IO;

import com.ibm.research.time_series.forecasting.IO.memory.ITSRepository;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;

/**
 * An abstract time series repository - just implements simple methods that can
 * be implemented as extracting information from getAllValuesForTS
 */
public abstract class AbstractTSRepository extends AbstractTSProvider implements ITSRepository {
	private static final long serialVersionUID = -2301296431875812080L;

	/**
	 * clear the repository, leaving no time series in the repo after this call.
	 */
	public void clear() {
		ITSDescriptor desc[];
		desc = getAllTSDesc();
		// A null or empty descriptor list leaves nothing to remove. Otherwise each series is
		// removed by its name, one at a time.
		if (desc != null && desc.length > 0) {
			for (int i = 0; i < desc.length; i++) {
				remove(desc[i].getName());
			}
		}
	}
}
