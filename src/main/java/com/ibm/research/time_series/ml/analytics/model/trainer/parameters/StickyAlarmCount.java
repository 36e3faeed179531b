/*
 * Read-only sticky alarm count; DefaultSystemParameters$Builder defaults it to 5.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface StickyAlarmCount {
	
	public int getStickyAlarmCount(); 

}
