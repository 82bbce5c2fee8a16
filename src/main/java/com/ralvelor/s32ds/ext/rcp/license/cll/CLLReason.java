/*
 * Mutable value holder for the outcome of a license operation: a main error number and message,
 * plus four further numeric codes, all set through the constructor or setters. The ICLL operations
 * return it or take it as a parameter. Callers test isError, which looks only at the main number.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

public class CLLReason {
	int errorNo;
	String errorString;

	int flxActMajorErrorNo;
	int flxActMinorErrorNo;
	int flxActSysErrorNo;
	int flxCommErrorNo;

	/**
	 * Leaves every code at 0 and the message null, so a fresh instance reports no error.
	 */
	public CLLReason() {
		super();
	}

	public CLLReason(int errorNo, String errorString,
			int flxActMajorErrorNo, int flxActMinorErrorNo, int flxActSysErrorNo, int flxCommErrorNo) {
		super();
		this.errorNo = errorNo;
		this.errorString = errorString;
		this.flxActMajorErrorNo = flxActMajorErrorNo;
		this.flxActMinorErrorNo = flxActMinorErrorNo;
		this.flxActSysErrorNo = flxActSysErrorNo;
		this.flxCommErrorNo = flxCommErrorNo;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public int getFlxActMajorErrorNo() {
		return flxActMajorErrorNo;
	}

	public void setFlxActMajorErrorNo(int flxActMajorErrorNo) {
		this.flxActMajorErrorNo = flxActMajorErrorNo;
	}

	public int getFlxActMinorErrorNo() {
		return flxActMinorErrorNo;
	}

	public void setFlxActMinorErrorNo(int flxActMinorErrorNo) {
		this.flxActMinorErrorNo = flxActMinorErrorNo;
	}

	public int getFlxActSysErrorNo() {
		return flxActSysErrorNo;
	}

	public void setFlxActSysErrorNo(int flxActSysErrorNo) {
		this.flxActSysErrorNo = flxActSysErrorNo;
	}

	public int getFlxCommErrorNo() {
		return flxCommErrorNo;
	}

	public void setFlxCommErrorNo(int flxCommErrorNo) {
		this.flxCommErrorNo = flxCommErrorNo;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A null message prints as null, e.g. CLLReason [errorNo=3, errorString=null, ...].
		builder.append("CLLReason [errorNo=").append(errorNo)
				.append(", errorString=").append(errorString)
				.append(", flxActMajorErrorNo=").append(flxActMajorErrorNo)
				.append(", flxActMinorErrorNo=").append(flxActMinorErrorNo)
				.append(", flxActSysErrorNo=").append(flxActSysErrorNo)
				.append(", flxCommErrorNo=").append(flxCommErrorNo)
				.append("]");
		return builder.toString();
	}

	/**
	 * Any nonzero errorNo, negative included, counts as an error; the message and the four other
	 * codes are ignored, so errorNo 0 with flxCommErrorNo 5 returns false.
	 */
	public boolean isError() {
		if (errorNo != 0) {
			return true;
		}
		return false;
	}

}
