/*
 * States a model reports for a feature. LicenseFeature.isEnabled treats ACTIVATED and EVALUATION
 * as enabled.
 */
package com.ralvelor.s32ds.ext.rcp.license;

public enum LicenseStatus
{
	ACTIVATED, EVALUATION, EXPIRED, MISSED, INITIALIZATION_ERROR;
}
