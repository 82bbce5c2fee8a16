/*
 * A license model whose licenses come from a certificate file location rather than from online
 * activation. init expands the licensePath parameter and points the CLL instance at that location.
 * This instance is the one CLLModel holds, so both models share one location setting. Status,
 * remaining days, activation ID and details all pass through getBestFor, which lists the matching
 * feature rows and picks the one with the most days left. UI activation is rejected with an
 * exception, while refresh and return only log a warning.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

import com.ralvelor.s32ds.ext.rcp.license.IFeatureId;
import com.ralvelor.s32ds.ext.rcp.license.ILicenseModel;
import com.ralvelor.s32ds.ext.rcp.license.LicenseActivator;
import com.ralvelor.s32ds.ext.rcp.license.LicenseStatus;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * File-based license model over the CLL API.
 *
**/
public class CLLCertificateModel implements ILicenseModel {

    /**
     * Required init parameter; its value may contain Eclipse string variables, which are expanded
     * before use.
     */
    private static final String PARAM_LICANSE_PATH = "licensePath"; //$NON-NLS-1$

    /**
     * Reading this field triggers CLLModel's class initialization, which constructs the CLL object
     * and so loads its native libraries.
     */
    private final ICLL cll = CLLModel.instanceCLL();

    private Map<String, String> params;

    /**
     * 07 is an octal literal equal to 7; init overwrites it.
     */
    private int evaluationWarningDays = 07;

    @Override
	public String getModelDetails() {
        return "CLL License " + params; //$NON-NLS-1$
    }

    @Override
	public LicenseStatus getStatus(IFeatureId licenseFeatureId) {

        // The cast throws ClassCastException for any IFeatureId that is not a CLLFeatureId.
        CLLFeatureDetail f = getBestFor((CLLFeatureId) licenseFeatureId);
        if (f == null) {
            return LicenseStatus.MISSED;
        }

        // The FOREVER text must be checked before parsing, since Integer.parseInt would throw
        // NumberFormatException on it.
        if ("FOREVER".equals(f.getDaysToExpire())) //$NON-NLS-1$
            return LicenseStatus.ACTIVATED;

        // A parsed value of 0 or below (e.g. "0" or "-3") means no days are left.
        if(Integer.parseInt(f.getDaysToExpire()) < 1) {
            return LicenseStatus.EXPIRED;
        }
        // When days remain, a present expiration date marks a time-limited license as EVALUATION;
        // without one it counts as ACTIVATED.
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
        // The CLLReason passed in is not read afterwards; a null result is treated as no matching
        // license.
        CLLFeatureDetail f = cll.listFeatures(fid.getProductName(), fid.getFeatureId(), fid.getVersion(), new CLLReason());
        // A single row is returned as is, so its days text is never parsed here.
        if (f == null || f.getNext() == null) {
            return f;
        }

        // look for max expiration date
        if ("FOREVER".equals(f.getDaysToExpire())) //$NON-NLS-1$
            return f;

        // Tracks the largest day count seen so far, starting from the head of the list.
        long maxDays = Long.parseLong(f.getDaysToExpire());
        CLLFeatureDetail best = f;
        CLLFeatureDetail cur = f;
        // Walks the linked rows; the first FOREVER row wins at once, and the strict < keeps the
        // earlier row on ties. Example: days 5, 30, 30 gives the second row; days 5, FOREVER gives
        // the FOREVER row.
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
        // Certificate licenses can never be activated through this model.
        throw new LicenseException("File-based license can't be activated from UI"); //$NON-NLS-1$
    }

    @Override
	public void init(Map<String, String> params, Set<String> products) throws Exception {
        // params are stored before validation, so getModelDetails shows them even when init then
        // fails.
        this.params = params;
        // Throws a plain Exception naming licensePath when that key is absent.
        checkParams(params, PARAM_LICANSE_PATH);

        final IStringVariableManager vmng = VariablesPlugin.getDefault()
                .getStringVariableManager();
        // Expands ${...} variables in the configured path through the Eclipse string variable
        // manager.
        final String pathToLicenseFile =  vmng.performStringSubstitution(params.get(PARAM_LICANSE_PATH));

        // A null server and port 0 leave the server unset, so only the certificate directory is
        // given; the returned CLLReason is not examined.
        cll.setLicenseLocation(pathToLicenseFile, null, 0);
        // A non-numeric intNumberOfDays makes parseInt throw out of init; when the key is absent
        // the value is 7.
        evaluationWarningDays = params.containsKey("intNumberOfDays") ? //$NON-NLS-1$
                Integer.parseInt(params.get("intNumberOfDays")) //$NON-NLS-1$
                : 7;

    }

    /**
     * Checks the keys in order and throws at the first one missing.
     */
    private void checkParams(Map<String, String> params, String... reqParams) throws Exception {
        for (String paramName : reqParams) {
            if (!params.containsKey(paramName)) {
                throw new Exception("license model parameter missing: " + paramName); //$NON-NLS-1$
            }
        }
    }

    @Override
	public int getEvaluationDays(IFeatureId licenseFeatureId) {
        CLLFeatureDetail f = getBestFor((CLLFeatureId) licenseFeatureId);
        if (f == null) {
            // 00 is the literal 0; a missing feature reports zero days.
            return 00;
        }
        if ("FOREVER".equals(f.getDaysToExpire())) { //$NON-NLS-1$
            // FOREVER maps to 365 * 10 * 1000 = 3,650,000 days, a large finite count that keeps
            // the int return type.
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
        // An empty string signals that no license matched.
        return ""; //$NON-NLS-1$
    }

    @Override
	public String getFeatureDetails(IFeatureId licenseFeatureId) {
        final CLLFeatureId fId = (CLLFeatureId) licenseFeatureId;
        final CLLFeatureDetail f = getBestFor(fId);
        if (f != null)
            return f.toString();
        // Produces, e.g., "feature testFeature 2.0 is missing".
        return "feature " + fId.getFeatureId() + " " + fId.getVersion() //$NON-NLS-1$ //$NON-NLS-2$
                + " is missing"; //$NON-NLS-1$
    }

    @Override
	public IFeatureId createFeatureId(Map<String, String> params) {
        // Uses the parameter keys defined in CLLModel; an absent key gives a null field.
        return new CLLFeatureId(params.get(CLLModel.PARAM_FEATURE_PRODUCT_NAME),
                params.get(CLLModel.PARAM_FEATURE_ID),
                params.get(CLLModel.PARAM_FEATURE_VERSION));
    }

    @Override
	public void refreshFeature(IFeatureId id) {
        // A new exception is built only to give the logged warning a stack trace; no refresh takes
        // place.
        LicenseActivator.log(IStatus.WARNING, "File license unsupport refresh", new IllegalStateException()); //$NON-NLS-1$
    }

    @Override
	public boolean isTestMode() {
        return false;
    }

    /**
     * Like refresh, returning only logs a warning and throws nothing.
     */
    @Override
	public void returnFeature(String id, Map<String, String> params) throws LicenseException {
        LicenseActivator.log(IStatus.WARNING, "File license unsupport return", new IllegalStateException()); //$NON-NLS-1$
    }
    /**
     * Stand-alone check: sets a fixed license file location, prints every feature row, then prints
     * the status of one sample feature.
     */
    public static void main(String[] args) {
        final CLLCertificateModel cllCert = new CLLCertificateModel();

        CLLReason resultLocation = cllCert.cll.setLicenseLocation("C:\\000\\testLic.lic", null, 0); //$NON-NLS-1$

        // A null reason means success; exit code 1 is used only for a reported error.
        if (resultLocation != null && resultLocation.isError()) {
            System.out.println(resultLocation);
            System.exit(1);
        }

        final CLLReason reason = new CLLReason();
        // Null product, feature and version ignore all matching, so every activated feature row is
        // listed.
        CLLFeatureDetail cur = cllCert.cll.listFeatures(null, null, null, reason);
        if (cur != null) {
            System.out.println(cur);
        } else if (reason.isError()) {
            System.err.print(reason);
        }

        final IFeatureId licenseFeatureId = new CLLFeatureId("testTool", "testFeature", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$

        System.out.println(cllCert.getStatus(licenseFeatureId));



    }
}
