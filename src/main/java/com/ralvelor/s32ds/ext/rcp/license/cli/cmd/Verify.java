/*
 * Checks that a product has a feature at a given version, as the "verify" command, by asking
 * listFeatures for that exact match. The exit code carries the answer: 42 when a detail comes
 * back, and 1, with the reason on stderr, when none does.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLFeatureDetail;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

public class Verify extends AbstractCommand {
	public final static String PARAM_PROD = "prod";
	public final static String PARAM_FEATURE_NAME = "feature";
	public final static String PARAM_FEATURE_VERSION = "version";
	/**
	 * Returned only when the feature is found; the other outcome of execute is 1.
	 */
	public final static int EXIT_MAGIC = 42;

	public Verify(ISettings settings, ICLL cll) {
		super(cll, settings);
		getParams().put(PARAM_PROD, "Product name");
		getParams().put(PARAM_FEATURE_NAME, "Feature name");
		getParams().put(PARAM_FEATURE_VERSION, "Feature version");
	}

	@Override
	public String getName() {
		return "verify";
	}

	@Override
	public String getOneLineDesc() {
		return "Check if feature available in product";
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

		// Checked in the order product, name, version, and only the first missing one is reported.
		if (getSettings().getParam(PARAM_PROD) == null) return "Product name missing";
		if (getSettings().getParam(PARAM_FEATURE_NAME) == null) return "Feature name missing";
		if (getSettings().getParam(PARAM_FEATURE_VERSION) == null) return "Feature version missing";

		return null;
	}

	@Override
	public int execute() {
		// Only the proxy setup runs before listFeatures here, not initCll as in the return
		// commands.
		super.setupProxy();

		String prod = getSettings().getParam(PARAM_PROD);
		String feature = getSettings().getParam(PARAM_FEATURE_NAME);
		String version = getSettings().getParam(PARAM_FEATURE_VERSION);

		CLLReason reason = new CLLReason();
		CLLFeatureDetail featureDetail = getCll().listFeatures(prod, feature, version, reason);
		if (featureDetail == null) {
			System.err.println(reason);
			return 1;
		}
		return EXIT_MAGIC;
	}
}
