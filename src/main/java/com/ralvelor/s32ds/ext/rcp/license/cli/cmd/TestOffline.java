/*
 * Runs a full offline activation round trip for one activation code, as the debug "testOffline"
 * command. It lists all features and, if the code is already in the list, returns it online first.
 * It then writes an offline activation request to a timestamped file and polls the working
 * directory until an activation.xml appears. That response is copied to a matching timestamped
 * name and processed, and the feature list is printed again. A reported error or an exception at
 * any step ends the run with 1.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLActivationType;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLFeatureDetail;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestOffline extends AbstractCommand {

	public static final String PARAM_ACT_ID = "actid";

	private static final String ACTIVATION_XML = "activation.xml";

	public TestOffline(ISettings settings, ICLL cll) {
		super(cll, settings);
		getParams().put(PARAM_ACT_ID, "Software Activation Code for product");
	}

	@Override
	public String getName() {
		return "testOffline";
	}

	@Override
	public String getOneLineDesc() {
		return "Test offline activation [debug].";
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

		if (getSettings().getParam(PARAM_ACT_ID) == null) {
			return "Software Activation Code is not set";
		}
		return null;
	}

	@Override
	public int execute() {
		try {
			initCll();

			String actID = getSettings().getParam(PARAM_ACT_ID);

			CLLReason result = new CLLReason();
			System.out.print("List features: ");
			// Null product, feature and version list every feature; the result is a chain of
			// details that isContain walks.
			CLLFeatureDetail list = getCll().listFeatures(null, null, null, result);
			System.out.print(list);
			if (result.isError()) {
				System.err.println(result);
				return 1;
			}

			if (isContain(list, actID)) {
				System.out.print("Return " + actID + ": ");
				result = getCll().returnLicense(actID, false, "");
				// A null result and a result whose isError is false both count as success here.
				if (result != null && result.isError()) {
					System.err.println(result);
					return 1;
				}
				System.out.println("Done");
			}

			// Request and response file names share this timestamp, so each response copy pairs
			// with its request. Two runs in the same second reuse the same names.
			String transactionId = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss").format(new Date());
			String saveFileName = "request-" + transactionId + ".xml";

			// An activation.xml left by an earlier run answers an older request, so it goes before
			// the new request is written.
			Files.deleteIfExists(Paths.get(ACTIVATION_XML));
			System.out.print("Generate Offline request: " + actID + ": ");
			result = getCll().activateLicense(actID, CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO, saveFileName, 0L, 0L);
			if (result != null && result.isError()) {
				System.err.println(result);
				return 1;
			}
			System.out.println("Done (" + saveFileName + ")");

			System.out.println("Wait for activation.xml in " + Paths.get("").toAbsolutePath().toString());
			// Polls every 500 ms with no time limit, so the command blocks until the file exists
			// or the process is stopped.
			while (!new File(ACTIVATION_XML).exists()) {
				Thread.sleep(500);
			}
			String responseFileName = "response-" + transactionId + ".xml";
			// REPLACE_EXISTING overwrites a response file of the same name instead of throwing.
			Files.copy(Paths.get(ACTIVATION_XML), Paths.get(responseFileName), StandardCopyOption.REPLACE_EXISTING);
			System.out.print("Process response from " + responseFileName + ": ");
			result = getCll().processOfflineResponse(responseFileName);
			if (result != null && result.isError()) {
				System.err.println(result);
				return 1;
			}
			System.out.println("Done");
			result = new CLLReason();
			System.out.println(getCll().listFeatures(null, null, null, result));
			if (result != null && result.isError()) {
				System.err.println(result);
				return 1;
			}

			return 0;
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Recurses along getNext, one call per entry. It needs actID to be non-null, which
	 * getProblemDescription requires.
	 */
	private static boolean isContain(CLLFeatureDetail list, String actID) {
		if (list == null) return false;
		if (actID.equals(list.getActivationID())) {
			return true;
		} else if (list.getNext() != null) {
			return isContain(list.getNext(), actID);
		}
		return false;
	}
}
