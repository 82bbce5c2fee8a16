/*
 * Contract for the license library: installing and uninstalling a product service, locating,
 * activating, returning, repairing and refreshing licenses, and checking features out and in. Most
 * methods report their outcome as a CLLReason.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

public interface ICLL {

	/* Application Methods (no locking) */
	CLLReason installService(String productName);
	CLLReason uninstallService(String productName);
	CLLReason verifyLicenseAvailability(String productName, String featureName, String version);

	/**
	 * Returns the feature detail and takes the CLLReason as a parameter instead of returning it;
	 * listFeatures has the same shape.
	 */
	CLLFeatureDetail listActivatedFeatures(String activationId, CLLReason reason);
	CLLReason loadASR(String asrFileName);
	CLLReason setLicenseLocation(String directory, String serverNameOrIP, int serverPort);
	CLLReason configureProxy(String httpProxyAddr, int httpProxyPort, String httpProxyUsername, String httpProxyPass);
	/**
	 * duration and quantity are boxed Long here, so callers may pass null, while refreshLicense
	 * takes primitive long.
	 */
	CLLReason activateLicense(String activationId, CLLActivationType activationType, String saveFileName,
			Long duration, Long quantity);
	CLLReason processOfflineResponse(String responseFileName);
	CLLReason repairLicense(String activationId, boolean bOfflineFNO, String saveFileName);
	CLLReason returnLicense(String activationId, boolean bOfflineFNO, String saveFileName);
	CLLFeatureDetail listFeatures(String productName, String featureName, String version, CLLReason reason);

	/* Method for locking/unlocking features */
	CLLReason checkoutFeature(String productName, String featureName, String version, CLLFeatureDetail detail, boolean bTest);
	CLLReason refreshLicense(String activationId, boolean bOfflineFNO, String saveFileName, long duration,
			long quantity);
	void checkinFeature(String featureName);
	
	void setFNOUrlForTesting(boolean testEnv);
}
