/*
 * Activates a license online through Swing dialogs and falls back to an offline request when the
 * online call is refused. execute runs initCll first, so -tspath, the proxy and -test take effect
 * before any library call; it then takes the code from -actid or an input dialog, trims it and
 * calls the library online. A null result means success and exits 0; otherwise the reason goes to
 * stderr and the user is asked to switch to offline, where a file chooser picks the request file
 * and UIUtils.showRequestResult gives the exit code. Any exception prints its message and exits 1,
 * as in a headless run where the dialog cannot open.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLActivationType;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Command "activateUI": activates online with dialogs. The Software Activation Code is asked for
 * when -actid is absent, and an online failure offers to write an offline request instead.
 */
public class ActivateUI extends AbstractCommand {

	public static final String PARAM_ACT_ID = "actid";

	public ActivateUI(ISettings settings, ICLL cll) {
		super(cll, settings);
		getParams().put(PARAM_ACT_ID, UIUtils.ACTIVATION_ID_LABEL + " for product (asked for when not set)");
	}

	@Override
	public String getName() {
		return "activateUI";
	}

	@Override
	public String getOneLineDesc() {
		return "Activate license with graphic UI.";
	}

	@Override
	public int execute() {
		try {
			initCll();

			String actID = getSettings().getParam(PARAM_ACT_ID);
			if (actID == null)
				actID = JOptionPane.showInputDialog(null, UIUtils.ACTIVATION_ID_LABEL + ":", "Activation",
						JOptionPane.QUESTION_MESSAGE);
			// A cancelled dialog returns null and an entry of only spaces is rejected too, so both
			// exit 1 before the library is ever called.
			if (actID == null || actID.trim().isEmpty()) {
				System.out.println("Exit by user request (no " + UIUtils.ACTIVATION_ID_LABEL + ")");
				return 1;
			}
			// Trimmed so spaces around a typed or passed code never reach the library.
			actID = actID.trim();

			// Online type with an empty file name, the same call Activate.request makes when -req
			// is absent.
			CLLReason result = getCll().activateLicense(actID, CLLActivationType.CLL_ACTIVATION_TYPE_FNO, "", 0L, 0L);
			if (result == null) {
				String message = "License activated: " + actID;
				UIUtils.showMessageDialog("Activation", message);
				System.out.println(message);
				return 0;
			}
			System.err.println(result);
			// Stderr already holds the full reason; the dialog shows only getErrorString, and a
			// refusal to go offline still ends with 1.
			if (!UIUtils.showConfirmDialog("Activation error", "Online license activation failed:\n" + result.getErrorString() + "\n\nDo you want to run offline activation?")) {
				System.out.println("Exit by user request (refuse to activate in offline mode)");
				return 1;
			}
			return activateOffline(actID);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return 1;
		}
	}

	private int activateOffline(String actID) {
		// Cancelling the chooser exits with 1.
		File request = UIUtils.chooseRequestFile("Activation request", new File("activate.xml"));
		if (request == null) {
			System.out.println("Exit by user request (no file selected)");
			return 1;
		}
		// The same absolute path goes to the library and to showRequestResult, so the reported
		// name is the file that was written.
		String reqFileName = request.getAbsolutePath();
		return UIUtils.showRequestResult(getCll().activateLicense(actID, CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO, reqFileName, 0L, 0L), reqFileName);
	}
}
