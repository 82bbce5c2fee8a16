package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;

import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class UIUtils {
	public static final String ACTIVATION_ID_LABEL = "Software Activation Code";

	/**
	 * Wraps dialog text as HTML centred at 400 px wide. Line breaks in the message become <br> in
	 * wrap.
	 */
	private static String MSG_WRAPPER = "<html><body><p align='center' style='width: 400px;'>%s</p></body></html>";

	public static void showMessageDialog(String title, String message) throws HeadlessException {
		JOptionPane panel = new JOptionPane(wrap(message), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, null, null);
		panel.setInitialValue(0);
		panel.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
		panel.selectInitialValue();
		JDialog dialog = panel.createDialog(title);
		// Dialogs stay on top because there is no parent window in this command-line tool and they
		// could otherwise open behind other windows.
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static File chooseFile(String title, String button, File defaultFile) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setApproveButtonText(button);
		chooser.setSelectedFile(defaultFile);
		// The open dialog is used even for saving; the button text passed in ("Save") changes only
		// the label.
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}

	/**
	 * Asks for the file to save a request to. Loops until the user picks a new file or confirms
	 * overwriting an existing one; null when the chooser is cancelled.
	 */
	public static File chooseRequestFile(String title, File defaultFile) {
		File request = null;
		do {
			request = chooseFile(title, "Save", defaultFile);
			if (request == null) {
				return null;
			}
		} while (request.exists() && JOptionPane.showConfirmDialog(null, "File already exists, are you sure you want to overwrite it?", "Warning", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION);
		return request;
	}

	/**
	 * Shows the outcome of writing an offline request and returns the exit code: 0 when the file
	 * was saved, otherwise 1 with the reason on stderr.
	 */
	public static int showRequestResult(CLLReason result, String reqFileName) {
		if (result != null) {
			showMessageDialog("Error", result.getErrorString());
			System.err.println(result);
			return 1;
		}
		String message = "Request file saved to:\n" + reqFileName;
		showMessageDialog("Offline request generated", message);
		System.out.println(message);
		return 0;
	}

	public static boolean showConfirmDialog(String title, String message) throws HeadlessException {
		JOptionPane panel = new JOptionPane(wrap(message), JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null);
		panel.setInitialValue(0);
		panel.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
		panel.selectInitialValue();
		JDialog dialog = panel.createDialog(title);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
		// closing the dialog leaves a non-Integer value
		Object value = panel.getValue();
		// With OK_CANCEL_OPTION, OK has the same value as YES_OPTION, so this check means OK was
		// pressed.
		if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	private static String wrap(String message) {
		return String.format(MSG_WRAPPER, message.replace("\n", "<br>"));
	}

}
