package com.ralvelor.s32ds.ext.rcp.license;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a customized MessageDialog used for License Warning Dialog.
 * Allows user to filter the displays by setting it to the preferences.
 *
 * @see org.eclipse.jface.dialogs.MessageDialog
 */
class WarningMessageDialog extends MessageDialog {
	/**
	  * The checkbox control, or <code>null</code> if none.
	  */
	 Button checkBox;
	 
	 /**
	  * The preference store key to get the warnings preferences
	  */
	 String prefKey;

	 /**
	  * Initializes the Message dialog
	  *
	  * @param key the preference store key backing the checkbox
	  * @param parentShell the parent shell
	  * @param dialogTitle the dialog title, or <code>null</code> if none
	  * @param dialogTitleImage the dialog title image, or <code>null</code> if none
	  * @param dialogMessage the dialog message
	  * @param dialogImageType the dialog image type
	  * @param dialogButtonLabels an array of labels for the buttons in the button bar
	  * @param defaultIndex the index in the button label array of the default button
	  */
	 public WarningMessageDialog(String key, Shell parentShell,
			 String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType,
			 String[] dialogButtonLabels, int defaultIndex) {
		 super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
				 dialogButtonLabels, defaultIndex);
		 prefKey = key;
		 // Modeless, so the workbench stays usable while the warning is open.
		 setShellStyle(SWT.MODELESS | SWT.BORDER | SWT.TITLE | SWT.CLOSE | getDefaultOrientation());
	 }

	 /*
	  * (non-Javadoc)
	  *
	  * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(org.eclipse.swt.widgets.Composite)
	  */
	 @Override
	protected Control createCustomArea(Composite parentComposite) {
		 // Wraps the checkbox in its own composite with a 40 pixel left margin, so it lines up
		 // under the message text rather than the icon.
		 Composite parent = new Composite(parentComposite, SWT.NONE);

		 GridLayout layout = new GridLayout();
		 layout.marginHeight = 0;
		 layout.marginWidth = 0;
		 layout.marginLeft = 40;
		 layout.numColumns = 1;
		 layout.verticalSpacing = 9;
		 parent.setLayout(layout);
		 parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		 checkBox = new Button(parent, SWT.CHECK);
		 checkBox.setText(Messages.getString("StartupVerification_alwaysDisplayThisWindow", null));

		 IPreferenceStore store = LicenseActivator.getDefault().getPreferenceStore();
		 // The checkbox starts from the stored preference and writes each change straight back, so
		 // the choice persists even if the dialog is closed without a button.
		 checkBox.setSelection(store.getBoolean(prefKey));
		 checkBox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				set();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				set();
			}

			void set() {
				IPreferenceStore store = LicenseActivator.getDefault().getPreferenceStore();
				store.setValue(prefKey, checkBox.getSelection());
			}
		});

		 GridData data = new GridData(GridData.FILL_BOTH);
		 checkBox.setLayoutData(data);

		 // The checkbox is returned as the custom area control, not its wrapping composite.
		 return checkBox;
	 }
}
