/*
 * Returns a license picked by product, feature name and version, as the "freturn" command. execute
 * first finds the feature's activation ID with listFeatures. It then either writes an offline
 * return request to the file named by -req, or returns the license online. If the online return
 * gives back a reason, a Swing dialog can offer an offline request instead, saved to a file the
 * user picks. Each path ends in an exit code: 0 on success, 1 on failure.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLActivationType;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLFeatureDetail;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.io.File;

public class ReturnFeature extends AbstractCommand {

	/**
	 * Parameter keys: the constructor gives each one its help text, and getProblemDescription
	 * requires three of them.
	 */
	private static final String PARAM_FEATURE_NAME = "feature";
	private static final String PARAM_FEATURE_VERSION = "version";
	private static final String PARAM_PROD = "prod";
	private static final String PARAM_REQ = "req";
	public static final String PARAM_UI = "uiOnError";

	public ReturnFeature(ISettings settings, ICLL cll) {
		super(cll, settings);
		getParams().put(PARAM_PROD, "Product name");
		getParams().put(PARAM_FEATURE_NAME, "Feature name");
		getParams().put(PARAM_FEATURE_VERSION, "Feature version");
		getParams().put(PARAM_REQ, "Specify output xml file name for offline strategy");
		getParams().put(PARAM_UI, "Use graphic UI if error on online strategy (set to \"false\" to disable)");
	}

	@Override
	public String getName() {
		return "freturn";
	}

	@Override
	public String getOneLineDesc() {
		return "Return license. If req is set, use offline strategy.";
	}

	@Override
	public boolean canExecute() {
		if (getProblemDescription() == null) {
			return true;
		}
		return false;
	}

	@Override
	public String getProblemDescription() {
		String rootProblems = super.getProblemDescription();
		if (rootProblems != null) return rootProblems;

		// Checked in the order feature, version, prod, and only the first missing one is reported.
		// With feature and prod both absent, the result is "-feature is not set".
		for (String key : new String[] { PARAM_FEATURE_NAME, PARAM_FEATURE_VERSION, PARAM_PROD }) {
			if (getSettings().getParam(key) == null)
				return String.format("-%s is not set", key);
		}
		return null;
	}

	@Override
	public int execute() {
		try {
			initCll();

			String requestXml = getSettings().getParam(PARAM_REQ);
			// Null means listFeatures matched nothing for the three parameters; the lookup's
			// reason is not printed.
			String actID = findActId();
			if (actID == null) {
				System.err.println(String.format("Feature %s %s in product %s is missing.", getSettings().getParam(PARAM_FEATURE_NAME), getSettings().getParam(PARAM_FEATURE_VERSION), getSettings().getParam(PARAM_PROD)));
				return 1;
			}
			if (getActivationType() == CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO)
				return generateXmlRequest(requestXml, actID);

			CLLReason result = getCll().returnLicense(actID, false, null);
			if (result == null)
				return 0;
			// The match is case-sensitive: only the exact text "false" suppresses the dialog, so
			// an absent parameter or "FALSE" still shows it.
			if (!"false".equals(getSettings().getParam(PARAM_UI)))
				return runOfflineUIScenario(result.getErrorString(), actID);

			System.err.println(result);
			return 1;
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return 1;
		}
	}

	/**
	 * Exits with 1 when the user declines or closes the dialog, because showConfirmDialog then
	 * returns false.
	 */
	private int runOfflineUIScenario(String error, String actId) {
		if (!UIUtils.showConfirmDialog("Deactivation error", "Online license deactivation failed:\n" + error + "\n\nDo you want to run offline deactivation?")) {
			System.out.println("Exit by user request (refuse to deactivate in offline mode)");
			return 1;
		}
		return deactivateOffline(actId);
	}

	private int deactivateOffline(String actID) {
		// Cancelling the chooser exits with 1.
		File request = UIUtils.chooseRequestFile("Dectivation request", new File("deactivate.xml"));
		if (request == null) {
			System.out.println("Exit by user request (no file selected)");
			return 1;
		}
		String reqFileName = request.getAbsolutePath();
		return UIUtils.showRequestResult(getCll().returnLicense(actID, true, reqFileName), reqFileName);
	}

	/**
	 * Uses the activation ID of the detail that listFeatures returns; the reason it fills in is
	 * never read.
	 */
	private String findActId() {
		CLLReason ppReason = new CLLReason();
		CLLFeatureDetail feature = getCll().listFeatures(getSettings().getParam(PARAM_PROD), getSettings().getParam(PARAM_FEATURE_NAME), getSettings().getParam(PARAM_FEATURE_VERSION), ppReason);
		if (feature != null) {
			return feature.getActivationID();
		}
		return null;
	}

	private int generateXmlRequest(String requestXml, String actID) {
		// A relative -req path resolves against the working directory, so "ret.xml" becomes that
		// directory plus "ret.xml".
		String reqFileName = new File(requestXml).getAbsolutePath();
		return exitCode(getCll().returnLicense(actID, true, reqFileName));
	}

	/**
	 * Offline whenever -req is present, whatever its value.
	 */
	private CLLActivationType getActivationType() {
		if (getSettings().getParam(PARAM_REQ) != null)
			return CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO;
		return CLLActivationType.CLL_ACTIVATION_TYPE_FNO;
	}
}
