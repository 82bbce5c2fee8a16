package com.ralvelor.s32ds.ext.rcp.license.cll;

/**
 * Entry points into the license library; most calls return a CLLReason whose isError() tells
 * success apart from failure.
 */
public interface ICLL {

	/* Application Methods (no locking) */
	CLLReason installService(String serviceName);
	CLLReason uninstallService(String serviceName);
	CLLReason verifyLicenseAvailability(String serverPort, String serverName, String upgradePeriod);

	/**
	 * The result comes back as the return value, while error details are written into the passed
	 * reason, so callers must supply a non-null one and check it afterwards.
	 */
	CLLFeatureDetail listActivatedFeatures(String serverPort, CLLReason reason);
	CLLReason loadASR(String asrLocation);
	CLLReason setLicenseLocation(String host, String port, int portRange);
	CLLReason configureProxy(String httpProxyAddr, int httpProxyPort, String httpProxyUsername, String httpProxyPass);
	CLLReason activateLicense(String activationId, CLLActivationType activationType, String featureName,
			Long activationStartDate, Long activationEndDate);
	CLLReason processOfflineResponse(String providedFile);
	CLLReason repairLicense(String activationId, boolean connectionStatus, String featureName);
	CLLReason returnLicense(String activationId, boolean offlineLicense, String featureName);
	CLLFeatureDetail listFeatures(String connectionStatus, String featureServer, String featureName, CLLReason reason);

	/* Method for locking/unlocking features */
	CLLReason checkoutFeature(String connectionStatus, String featureName, String featureServer, CLLFeatureDetail detail, boolean reservationTime);
	CLLReason refreshLicense(String featureName, boolean connectionStatus, String featureServer, long requestId,
			long batchFreeLicenses);
	void checkinFeature(String featureName);
	
	void setFNOUrlForTesting(boolean testEnv);
}
