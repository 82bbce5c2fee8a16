/*
 * Read access to the configured license features and their statuses, plus a way to clear cached
 * statuses.
 */
package com.ralvelor.s32ds.ext.rcp.license;

public interface ILicenseService
{
	public LicenseFeature[] getFeatures();
	
	public LicenseFeature getFeature(IFeatureId featureId);
	
	public LicenseStatus getFeatureStatus(IFeatureId featureId);
	
	public void resetCaches();
}
