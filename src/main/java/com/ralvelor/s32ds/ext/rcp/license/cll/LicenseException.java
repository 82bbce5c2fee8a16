/*
 * Checked exception carrying only a message, thrown by license operations.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

public class LicenseException extends Exception {
	private static final long serialVersionUID = -7056091680437765453L;

	public LicenseException(String error) {
		super(error);
	}
}
