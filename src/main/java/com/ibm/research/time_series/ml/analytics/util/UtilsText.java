package com.ibm.research.time_series.ml.analytics.util;

public final class UtilsText {

	private UtilsText() {
		super();
	}
	
	/**
	 * Gets the tenant indicator for a tenant ID suitable for a prefix on logging messages. If ID parameter is {@code null} or
	 * empty this returns an empty string.
	 *
	 * @param id The tenant ID.
	 *
	 * @return Tag in the format of [TenantID: <input param>] or an empty string
	 */
	public static String getTenantIndicator(String id) {
		// Null and empty IDs give "", so callers can prefix a message without checking.
		if (id == null || id.isEmpty()) {
			return "";
		}

		// For example, "abc" gives "[TenantID: abc]", with no trailing space.
		return String.format("[TenantID: %s]", id);
	}
}
