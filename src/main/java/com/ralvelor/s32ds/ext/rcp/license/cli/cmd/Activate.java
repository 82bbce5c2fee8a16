package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLActivationType;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.io.File;

/**
 * Command "activate": activates a license by activation code. Offline when -req is set, which
 * writes a request file to be answered by the license portal; online otherwise. Exit code 0 on
 * success, 1 on any failure.
 */
public class Activate extends AbstractCommand {

	public static final String PARAM_ACT_ID = "actid";
	public static final String PARAM_REQ = "req";

	public Activate(ISettings settings, ICLL cll) {
		super(cll, settings);
		getParams().put(PARAM_ACT_ID, UIUtils.ACTIVATION_ID_LABEL + " for product");
		getParams().put(PARAM_REQ, "Specify output xml file name for offline strategy");
	}

	@Override
	public String getName() {
		return "activate";
	}

	@Override
	public String getOneLineDesc() {
		return "Activate license. If req is set, use offline strategy.";
	}

	@Override
	public String getProblemDescription() {
		String rootProblems = super.getProblemDescription();
		if (rootProblems != null) return rootProblems;

		// Only -actid is required; without -req the activation runs online.
		if (getSettings().getParam(PARAM_ACT_ID) == null) {
			return "Software Activation Code not set";
		}
		return null;
	}

	@Override
	public int execute() {
		try {
			initCll();

			// Null when -req is absent, which selects the online path in request.
			String requestXml = getSettings().getParam(PARAM_REQ);
			// The relative -req path is resolved against the working directory, so the library
			// receives an absolute name.
			return exitCode(request(getSettings().getParam(PARAM_ACT_ID),
					requestXml == null ? null : new File(requestXml).getAbsolutePath()));
		} catch (Exception e) {
			// Every failure, including a LicenseException from initCll, becomes exit code 1 with
			// the message on stderr.
			System.err.println(e.getMessage());
			return 1;
		}
	}

	/**
	 * Online when reqFileName is null, otherwise writes the offline request to that file.
	 */
	protected CLLReason request(String actID, String reqFileName) {
		if (reqFileName == null)
			return getCll().activateLicense(actID, CLLActivationType.CLL_ACTIVATION_TYPE_FNO, "", 0L, 0L);
		// Refresh overrides request and reuses execute and the parameter checks.
		return getCll().activateLicense(actID, CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO, reqFileName, 0L, 0L);
	}
}
