/*
 * Completes an offline flow by handing a response file to the library. getProblemDescription adds
 * a required -resp on top of the base unknown-parameter check, so execute can rely on -resp being
 * set; execute runs initCll, resolves the file name and turns the library result into exit code 0
 * or 1.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.io.File;

/**
 * Command "installActivation": processes an offline response file, the step that completes an
 * offline activation, return or refresh started with -req.
 */
public class InstallActivation extends AbstractCommand {

	public static final String PARAM_RESP = "resp";

	public InstallActivation(ICLL cll, ISettings settings) {
		super(cll, settings);
		getParams().put(PARAM_RESP, "Offline response xml file");
	}

	@Override
	public String getName() {
		return "installActivation";
	}

	@Override
	public String getOneLineDesc() {
		return "Install offline response file.";
	}

	@Override
	public String getProblemDescription() {
		String rootProblems = super.getProblemDescription();
		if (rootProblems != null) return rootProblems;

		if (getSettings().getParam(PARAM_RESP) == null) {
			return "-resp is not set";
		}
		return null;
	}

	@Override
	public int execute() {
		try {
			initCll();

			// A relative name resolves against the process's working directory, e.g. "-resp r.xml"
			// run in /work becomes /work/r.xml.
			String responseFileName = new File(getSettings().getParam(PARAM_RESP)).getAbsolutePath();
			return exitCode(getCll().processOfflineResponse(responseFileName));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return 1;
		}
	}
}
