/*
 * Returns a license by its activation code, given directly as -actid, as the "return" command.
 * With -req set, it writes an offline return request to that file; otherwise it returns the
 * license online. In both cases exitCode turns the call's reason into the exit code. Unlike
 * freturn, it does no feature lookup and shows no dialog.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLActivationType;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.io.File;

public class ReturnLicense extends AbstractCommand {

	public static final String PARAM_ACT_ID = "actid";
	public static final String PARAM_REQ = "req";

	public ReturnLicense(ISettings settings, ICLL cll) {
		super(cll, settings);
		getParams().put(PARAM_ACT_ID, "Software Activation Code for product");
		getParams().put(PARAM_REQ, "Specify output xml file name for offline strategy");
	}

	@Override
	public String getName() {
		return "return";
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

		// Only -actid is required; -req is optional and only chooses the offline path.
		if (getSettings().getParam(PARAM_ACT_ID) == null) {
			return "Software Activation Code not set";
		}
		return null;
	}

	@Override
	public int execute() {
		try {
			initCll();

			String requestXml = getSettings().getParam(PARAM_REQ);
			String actID = getSettings().getParam(PARAM_ACT_ID);
			if (getActivationType() == CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO)
				return generateXmlRequest(requestXml, actID);

			// Same call as generateXmlRequest, but with false and no file name in place of true
			// and an absolute path.
			return exitCode(getCll().returnLicense(actID, false, null));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return 1;
		}
	}

	private int generateXmlRequest(String requestXml, String actID) {
		String reqFileName = new File(requestXml).getAbsolutePath();
		return exitCode(getCll().returnLicense(actID, true, reqFileName));
	}

	private CLLActivationType getActivationType() {
		if (getSettings().getParam(PARAM_REQ) != null)
			return CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO;
		return CLLActivationType.CLL_ACTIVATION_TYPE_FNO;
	}
}
