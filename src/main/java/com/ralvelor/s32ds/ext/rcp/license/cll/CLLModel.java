/*
 * A license model for online and offline activation through CLL. It owns the single static CLL
 * instance, which CLLCertificateModel borrows through instanceCLL. init optionally switches CLL to
 * the test server URL, sets a proxy and reads the warning threshold. activate and returnFeature
 * choose among three paths from their params keys: an offline request, an offline response, or an
 * online call. Queries share getBestFor's choice of the row with the most days left. checked turns
 * every non-null CLLReason into a LicenseException.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

import com.ralvelor.s32ds.ext.rcp.license.IFeatureId;
import com.ralvelor.s32ds.ext.rcp.license.ILicenseModel;
import com.ralvelor.s32ds.ext.rcp.license.LicenseStatus;

import java.util.Map;
import java.util.Set;

/**
 * License model over the CLL API.
 *
**/
public class CLLModel implements ILicenseModel {

    /**
     * Keys read by createFeatureId here and in CLLCertificateModel.
     */
    public static final String PARAM_FEATURE_PRODUCT_NAME ="productName"; //$NON-NLS-1$
    public static final String PARAM_FEATURE_ID ="featureId"; //$NON-NLS-1$
    public static final String PARAM_FEATURE_VERSION ="featureVersion"; //$NON-NLS-1$
    /**
     * Test mode is on only when this key's value equals "true", ignoring case.
     */
    private static final String PARAM_MODEL_TEST_MODE = "license.cll.test"; //$NON-NLS-1$

    /**
     * When both keys are present, activate and returnFeature take the offline request branch,
     * because they test it first.
     */
    public static final String ACT_PARAM_OFFLINE_RESPONSE = "offlineResponse";   //$NON-NLS-1$
    public static final String ACT_PARAM_OFFLINE_REQUEST = "offlineRequest"; //$NON-NLS-1$

    /**
     * Built during class initialization, which runs CLL's static initializer; on an unsupported
     * OS, initializing this class fails with ExceptionInInitializerError.
     */
    private final static ICLL cll = new CLL();
    /**
     * Set only by init and reported by isTestMode.
     */
    private boolean testFNO = false;

    private Map<String, String> params;

    /**
     * Octal literal 07, which equals 7; init overwrites it.
     */
    private int evaluationWarningDays = 07;

    public static ICLL instanceCLL() {
        return cll;
    }

    @Override
	public String getModelDetails() {
        return "CLL License " + params; //$NON-NLS-1$
    }

    @Override
	public LicenseStatus getStatus(IFeatureId licenseFeatureId) {
        // Cast and status rules match CLLCertificateModel: FOREVER means ACTIVATED, 0 or fewer
        // days means EXPIRED, and a dated row means EVALUATION.
        final CLLFeatureDetail f = getBestFor((CLLFeatureId) licenseFeatureId);
        if (f == null) {
            return LicenseStatus.MISSED;
        }

        if ("FOREVER".equals(f.getDaysToExpire())) //$NON-NLS-1$
            return LicenseStatus.ACTIVATED;

        if(Integer.parseInt(f.getDaysToExpire()) < 1) {
            return LicenseStatus.EXPIRED;
        }
        if (f.getExpirationDate() != null) {
            return LicenseStatus.EVALUATION;
        }
        return LicenseStatus.ACTIVATED;
    }

    /**
     * Get license with maximal evaluation time
     * @param fid feature id
     * @return feature info or {@code null}
     */
    private CLLFeatureDetail getBestFor(CLLFeatureId fid){
        // The CLLReason is not read; a null result reads as a missing license.
        CLLFeatureDetail f = cll.listFeatures(fid.getProductName(), fid.getFeatureId(), fid.getVersion(), new CLLReason());
        if (f == null || f.getNext() == null) {
            return f;
        }

        // look for max expiration date
        if ("FOREVER".equals(f.getDaysToExpire())) //$NON-NLS-1$
            return f;

        long maxDays = Long.parseLong(f.getDaysToExpire());
        CLLFeatureDetail best = f;
        CLLFeatureDetail cur = f;
        // Stops at the first FOREVER row; otherwise keeps the earliest row with the largest day
        // count, e.g. 10, 40, 40 selects the second row.
        while(cur.getNext() != null){
            cur = cur.getNext();
            if ("FOREVER".equals(cur.getDaysToExpire())) //$NON-NLS-1$
                return cur;

            final long curDays = Long.parseLong(cur.getDaysToExpire());
            if (maxDays < curDays) {
                maxDays = curDays;
                best = cur;
            }

        }

        return best;
    }

    @Override
	public void activate(String id, Map<String, String> params) throws LicenseException {
        if(params.containsKey(ACT_PARAM_OFFLINE_REQUEST)) {
            // Offline activation writes a request file to the given path; its response later goes
            // through the offlineResponse branch.
            checked(cll.activateLicense(id, CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO, params.get(ACT_PARAM_OFFLINE_REQUEST), 0L, 0L));
        } else if(params.containsKey(ACT_PARAM_OFFLINE_RESPONSE)){
            // The same response handling serves both activation and return responses.
            checked(cll.processOfflineResponse(params.get(ACT_PARAM_OFFLINE_RESPONSE)));
        } else {
            // Online activation passes an empty save file name because no request file is
            // produced.
            checked(cll.activateLicense(id, CLLActivationType.CLL_ACTIVATION_TYPE_FNO, "", 0L, 0L)); //$NON-NLS-1$
        }
    }

    @Override
	public void init(Map<String, String> params, Set<String> products) throws LicenseException {
        this.params = params;

        if(params.containsKey(PARAM_MODEL_TEST_MODE) && "true".equalsIgnoreCase(params.get(PARAM_MODEL_TEST_MODE))){ //$NON-NLS-1$
            cll.setFNOUrlForTesting(true);
            testFNO = true;
        }

        // set proxy, if configured
        if (params.containsKey("http.proxySet")) { //$NON-NLS-1$
            final String proxyHost = getOrEmpty(params, "http.proxyHost"); //$NON-NLS-1$
            final int proxyPort = Integer.parseInt(getOrEmpty(params, "http.proxyPort")); //$NON-NLS-1$
            final String proxyUser = getOrEmpty(params, "http.proxyUser"); //$NON-NLS-1$
            final String proxyPassword = getOrEmpty(params, "http.proxyPassword"); //$NON-NLS-1$
            // The CLLReason from configureProxy is not examined.
            cll.configureProxy(proxyHost, proxyPort, proxyUser, proxyPassword);
        }

        // A non-numeric value throws out of init; an absent key gives 7.
        evaluationWarningDays = params.containsKey("intNumberOfDays") ? //$NON-NLS-1$
                Integer.parseInt(params.get("intNumberOfDays")) //$NON-NLS-1$
                : 7;
    }

    /**
     * Installs the CLL service for each product and stops at the first product whose install
     * returns a reason.
     */
    private void registerProductsInCLLService(Set<String> products) throws Exception {
        for (String productName : products) {
            checked(cll.installService(productName));
        }
    }

    /**
     * A key mapped to null returns null, not an empty string.
     */
    private static String getOrEmpty(Map<String, String> map, String key) {
        if (map.containsKey(key))
            return map.get(key);
        return ""; //$NON-NLS-1$
    }

    @Override
	public int getEvaluationDays(IFeatureId licenseFeatureId) {
        final CLLFeatureDetail f = getBestFor((CLLFeatureId) licenseFeatureId);
        if (f == null) {
            // A missing feature reports -1 days.
            return -1;
        }
        if ("FOREVER".equals(f.getDaysToExpire())) { //$NON-NLS-1$
            // FOREVER maps to 3,650,000 days so that callers still receive an int.
            return 365 * 10 * 1000;
        }
        return Integer.parseInt(f.getDaysToExpire());
    }

    @Override
	public int getEvaluationWarningDays() {
        return evaluationWarningDays;
    }

    @Override
	public String getActivationId(IFeatureId licenseFeatureId) {
        final CLLFeatureDetail f = getBestFor((CLLFeatureId) licenseFeatureId);
        if (f != null) {
            return f.getActivationID();
        }
        return ""; //$NON-NLS-1$
    }

    @Override
	public String getFeatureDetails(IFeatureId licenseFeatureId) {
        final CLLFeatureId fId = (CLLFeatureId) licenseFeatureId;
        final CLLFeatureDetail f = getBestFor(fId);
        if (f != null)
            return f.toString();
        return "feature " + fId.getFeatureId() + " " + fId.getVersion() //$NON-NLS-1$ //$NON-NLS-2$
                + " is missing"; //$NON-NLS-1$
    }

    @Override
	public IFeatureId createFeatureId(Map<String, String> params) {
        return new CLLFeatureId(params.get(PARAM_FEATURE_PRODUCT_NAME),
                params.get(PARAM_FEATURE_ID),
                params.get(PARAM_FEATURE_VERSION));
    }

    @Override
	public void refreshFeature(IFeatureId id) {
        final String activationId = getActivationId(id);
        // An empty activation id means getBestFor found no license to refresh.
        if (activationId.isEmpty())
            throw new IllegalStateException("activationId is missing"); //$NON-NLS-1$
        // Performs an online refresh; per the refreshLicense contract, zero duration and quantity
        // request no change.
        final CLLReason result = cll.refreshLicense(activationId, false, "",  0, 0); //$NON-NLS-1$
        // Unlike checked, this throws only when the reason reports isError.
        if (result != null && result.isError())
            throw new RuntimeException(result.toString());

    }

    @Override
	public boolean isTestMode() {
        return testFNO;
    }

    @Override
	public void returnFeature(String id, Map<String, String> params) throws LicenseException {
        if(params.containsKey(ACT_PARAM_OFFLINE_REQUEST)) {
            // An offline return writes a request file; its response then goes through the
            // offlineResponse branch.
            checked(cll.returnLicense(id, true, params.get(ACT_PARAM_OFFLINE_REQUEST)));
        } else if(params.containsKey(ACT_PARAM_OFFLINE_RESPONSE)){
            checked(cll.processOfflineResponse(params.get(ACT_PARAM_OFFLINE_RESPONSE)));
        } else {
            checked(cll.returnLicense(id, false, "")); //$NON-NLS-1$
        }
    }

    /**
     * Null means success; any non-null reason, whether or not isError holds, raises a
     * LicenseException carrying the reason's text.
     */
    private static void checked(CLLReason reason) throws LicenseException{
        if(reason != null){
            throw new LicenseException(reason.toString());
        }
    }
}
