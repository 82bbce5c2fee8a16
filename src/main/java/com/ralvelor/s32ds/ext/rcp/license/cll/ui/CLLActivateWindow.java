/*
 * Modal dialog that activates, returns or refreshes the license of one LicenseFeature, choosing
 * its title, buttons and OK action from feature.isEnabled(). For a disabled feature, OK activates
 * the typed code and an extra button loads an offline response file; for an enabled feature, OK
 * returns the license and an extra button refreshes it. A checkbox switches OK from a direct call
 * to writing a request file chosen in a save dialog. Direct and refresh calls run synchronously
 * under a busy cursor inside a CLLJob, which keeps any LicenseException for the caller to rethrow
 * or report.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll.ui;

import com.ralvelor.s32ds.ext.rcp.license.LicenseActivator;
import com.ralvelor.s32ds.ext.rcp.license.LicenseFeature;
import com.ralvelor.s32ds.ext.rcp.license.Messages;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLModel;
import com.ralvelor.s32ds.ext.rcp.license.cll.LicenseException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CLLActivateWindow extends Dialog {
	private static final boolean ENABLE_REFRESH = true;
	private Text actIDText;
	private Button checkOffline;
	private Button btnLoadOfflineResponse;
	private final LicenseFeature feature;

	public CLLActivateWindow(Shell parentShell, LicenseFeature feature) {
		super(parentShell);
		this.feature = feature;
		// Blocking on open means open() returns only after the dialog has closed.
		this.setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		this.setBlockOnOpen(true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString(feature.isEnabled() ? "LicenseWindow_titleOpen"
				: "LicenseWindow_titleActivate", new String[] { feature.getLabel() }));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button only for a disabled feature; otherwise Cancel takes that role
		// below.
		if (feature.isEnabled()) {
			createButton(
					parent,
					IDialogConstants.OK_ID,
					Messages.getString("LicenseWindow_return", null),
					false);
		} else {
			createButton(
					parent,
					IDialogConstants.OK_ID,
					Messages.getString("LicenseWindow_activate", null),
					true);
		}

		if (!feature.isEnabled()) {
			// CLIENT_ID offsets give ids that the base Dialog does not treat as OK or Cancel, so
			// only the attached listener acts on them.
			btnLoadOfflineResponse = createButton(
					parent,
					IDialogConstants.CLIENT_ID + 1,
					Messages.getString("LicenseWindow_activateLoadOffline", null),
					false);
					// Add event handler
			btnLoadOfflineResponse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(
						final SelectionEvent event) {
					processOfflineResponse();
				}
			});
		} else if (ENABLE_REFRESH) {
			final Button btnRefresh = createButton(
					parent,
					IDialogConstants.CLIENT_ID + 2,
					Messages.getString("LicenseWindow_refresh", null),
					false);
			btnRefresh.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(
						SelectionEvent e) {

					final CLLJob cllJob = new CLLJob() {

						@Override
						public void runCLL() throws LicenseException {
							feature.refresh();
						}
					};

					BusyIndicator.showWhile(Display.getDefault(), cllJob);

					if (cllJob.getException() != null) {
						LicenseActivator.log(IStatus.ERROR, cllJob.getException().getMessage(),
								cllJob.getException());
						showError("Offline Activation error",
								cllJob.getException().getMessage());
					}
					// Calling Dialog.okPressed directly skips this class's override, so the dialog
					// closes with OK without starting an activation or return, even after a
					// refresh error.
					CLLActivateWindow.super.okPressed();
				}
			});
		}
		createButton(
				parent,
				IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL,
				feature.isEnabled());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = new Composite(
				(Composite) super.createDialogArea(parent), SWT.NONE);
		GridLayout layout = new GridLayout(2, false);

		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(panel, SWT.NONE).setText("Software Activation Code: ");
		actIDText = new Text(panel, SWT.BORDER);

		// Prefilled with the feature's stored code and read-only once enabled, so a return uses
		// that code.
		actIDText.setText(feature.getActivationId());
		actIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (feature.isEnabled()) {
			actIDText.setEditable(false);
		}

		checkOffline = new Button(panel, SWT.CHECK);
		GridData gdata = new GridData();
		gdata.horizontalSpan = 2;
		checkOffline.setLayoutData(gdata);
		checkOffline
				.setText(Messages.getString(
						"LicenseWindow_activateGenerateOfflineRequest",
						null));

		return panel;
	}

	/**
	 * Offline and enabled: write a return request, then close. Offline and disabled: write an
	 * activation request and return without closing, leaving the load-response button available.
	 * Otherwise activate or return directly, then close. Any exception is logged as a warning and
	 * shown, and the dialog stays open.
	 */
	@Override
	protected void okPressed() {
		try {
			if (isOfflineMode()) {
				if(feature.isEnabled()) {
					generateOfflineRequest(feature.isEnabled());
					super.okPressed();
				} else {
					generateOfflineRequest(feature.isEnabled());
					return;
				}
			} else {
				onlineRequest(feature.isEnabled());
			}
			super.okPressed();
		} catch (Exception e) {
			LicenseActivator.log(IStatus.WARNING, e.getMessage(), e);
			showError("Software Activation Code error", e.getMessage());
		}
	}

	private boolean generateOfflineRequest(final boolean returnLicense)
			throws LicenseException {
		// Cancelling the save dialog returns false before the feature is touched, and no message
		// is shown.
		FileDialog fDialog = new FileDialog(getShell(), SWT.SAVE);
		fDialog.setFileName("request.xml");
		String path = fDialog.open();
		if (path == null) {
			return false;
		}
		String id = getUsersActivationId();
		Map<String, String> params = new HashMap<String, String>();
		// The chosen path is the only entry in the map handed to the feature.
		params.put(CLLModel.ACT_PARAM_OFFLINE_REQUEST, path);
		if (!returnLicense) {
		activate(id, params, feature);
		} else {
			feature.returnLicense(id, params);
		}
		MessageDialog.openInformation(getShell(),
				"Offline Request Generation",
				"Path to offline license request file: " + path);
		return true;
	}

	private String getUsersActivationId() {
		// Trimmed so spaces pasted around the code are dropped.
		return actIDText.getText().trim();
	}

	private void onlineRequest(final boolean returnLicense)
			throws LicenseException {
		// The code is read inside the job; a captured LicenseException is rethrown after the busy
		// cursor ends, so okPressed can report it.
		CLLJob cllJob = new CLLJob() {
			@Override
			public void runCLL() throws LicenseException {
				String id = getUsersActivationId();
				if (!returnLicense) {
				activate(id, new HashMap<String, String>(), feature);
				} else {
					feature.returnLicense(id, new HashMap<String, String>());
				}
			}
		};

		BusyIndicator.showWhile(Display.getDefault(), cllJob);

		if (cllJob.getException() != null) {
			throw cllJob.getException();
		}
	}

	/**
	 * Runnable.run cannot throw checked exceptions, so run stores a LicenseException for later;
	 * other exceptions pass straight out of showWhile.
	 */
	private static abstract class CLLJob implements Runnable {
		private LicenseException exception = null;

		@Override
		public void run() {
			try {
				runCLL();
			} catch (LicenseException ex) {
				exception = ex;
			}
		}

		public LicenseException getException() {
			return exception;
		}

		public abstract void runCLL() throws LicenseException;
	}

	private void showError(String title, String message) {
		MessageDialog.openError(getShell(), title, message);
	}

	/**
	 * Activates first, then stops if the feature became enabled, or if this was an offline request
	 * without a response. Otherwise the feature stayed disabled, and the user is asked whether to
	 * return the code, offline or directly depending on the checkbox.
	 */
	private void activate(String actId, Map<String, String> params,
			LicenseFeature feature)
			throws LicenseException {
		feature.activate(actId, params);
		if (feature.isEnabled()) {
			// At this point the feature was (re)activated.
			return;
		}
		
		// A loaded response carries the response key, so with the box ticked it still reaches the
		// question; answering yes then opens a save dialog for a return request.
		if (isOfflineMode() && !params.containsKey(CLLModel.ACT_PARAM_OFFLINE_RESPONSE)) {
			// At this point the feature is not enabled but the offline request
			// has been generated or acountered an error.
			return;
		}
		
		if (MessageDialog.openQuestion(getShell(),
				"Feature NOT activated.",
				"Your Software Activation Code is for another feature. Do you want to return it?")) {
			if (isOfflineMode()) {
				generateOfflineRequest(true /* return */);
			} else {
				onlineRequest(true /* return */);
			}
		}
	}

	/**
	 * Read at each call, so toggling the box between actions changes the mode.
	 */
	private boolean isOfflineMode() {
		return checkOffline.getSelection();
	}

	private void processOfflineResponse() {
		String path = new FileDialog(getShell(), SWT.OPEN).open();
		if (path == null) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put(CLLModel.ACT_PARAM_OFFLINE_RESPONSE, path);
		try {
			// An empty code is passed; the text field is not read here.
			activate("", params, feature);
		} catch (Exception e) {
			LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
			showError("Offline Activation error", e.getMessage());
		}
		// Closes with OK even when activation threw or the feature stayed disabled.
		super.okPressed();
	}
}
