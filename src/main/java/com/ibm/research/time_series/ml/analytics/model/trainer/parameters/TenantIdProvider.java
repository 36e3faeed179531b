/*
 * Supplies the tenant id as a String; DefaultSystemParameters allows it to be null.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface TenantIdProvider {

	public String getTenantId();
}
