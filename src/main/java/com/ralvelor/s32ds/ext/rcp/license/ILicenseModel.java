package com.ralvelor.s32ds.ext.rcp.license;

import com.ralvelor.s32ds.ext.rcp.license.cll.LicenseException;

import java.util.Map;
import java.util.Set;

/**
 * Adapter exposed by backend implementations <br>
 * Each model requires IFeatureId as parameter in each method call, though single model is expected to serve multiple features only 
 */
public interface ILicenseModel
{
	/**
	 * Called once after the model is created, with the merged parameters and all configured
	 * product names. An exception here makes the service use BrokenLicenseBackend instead.
	 */
	public void init(Map<String, String> params, Set<String> products) throws Exception;
	
	public void activate(String activationKey, Map<String, String> params) throws LicenseException;

	public LicenseStatus getStatus(IFeatureId licenseFeatureId);
	
	public int getEvaluationDays(IFeatureId licenseFeatureId);

	public int getEvaluationWarningDays();

	public String getFeatureDetails(IFeatureId licenseFeatureId);

	public String getModelDetails();
	
	public String getActivationId(IFeatureId licenseFeatureId);
	
	public IFeatureId createFeatureId(Map<String, String> params);
	
	public boolean isTestMode();

	public void refreshFeature(IFeatureId id);
	
	public void returnFeature(String activationKey, Map<String, String> params) throws LicenseException;
	
}
