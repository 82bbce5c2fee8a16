package com.ralvelor.s32ds.ext.rcp.license.cll;

/**
 * One row of a feature list filled in by the native CLL library; further rows are linked through
 * getNext().
 */
public class CLLFeatureDetail {
	/**
	 * There are no setters; the fields are assigned from within the package.
	 */
	String activationID;
	/**
	 * A day count, or "FOREVER" for a row that never expires.
	 */
	String daysToExpire;
	/**
	 * Null when the row has no expiration date.
	 */
	String expirationDate;
	/**
	 * Null on the last row.
	 */
	CLLFeatureDetail next;

	public String getActivationID() {
		return activationID;
	}

	public String getDaysToExpire() {
		return daysToExpire;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public CLLFeatureDetail getNext() {
		return next;
	}

	/**
	 * Describes this row only, not the rows linked after it.
	 */
	@Override
	public String toString() {
		// Fields appear in a fixed order; a null field prints as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("CLLFeatureDetail [activationID=").append(activationID)
				.append(", daysToExpire=").append(daysToExpire)
				.append(", expirationDate=").append(expirationDate)
				.append("]");
		return builder.toString();
	}
}
