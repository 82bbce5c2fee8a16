/*
 * Builds a preference page with a checkbox for the warning window and two radio buttons that
 * choose between the license's default warning delay and a custom number of days, plus a field
 * that accepts digits only. The widgets are filled from the license plug-in's preference store
 * when they are created. Each selection listener ends in arrangeEnabledStates, which enables or
 * disables the dependent controls. Nothing is written back to the store until performOk runs.
 * performDefaults refills the widgets from the store's registered defaults without saving them.
 */
package com.ralvelor.s32ds.ext.rcp.license.preferences;

import com.ralvelor.s32ds.ext.rcp.license.LicenseActivator;
import com.ralvelor.s32ds.ext.rcp.license.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog.
 * <p>
 * This page is used to modify the license expiration warning preferences.
 * They are stored in the preference store of the license plug-in.
 * </p>
 */

public class LicensePreferencePage extends
        PreferencePage implements
            IWorkbenchPreferencePage {
    /**
     * Master switch: when it is cleared, arrangeEnabledStates disables the two radios, the day
     * field and the days label.
     */
    private Button showWarningButton;
    /**
     * The two delay radios live in different parent composites, so SWT does not group them;
     * setCustomWarningDelay and setDefaultLicenseWarningDelay clear the other radio by hand when
     * one is chosen.
     */
    private Button useDefaultLicenseWarningDelayButton;
    private Button useCustomWarningDelayButton;
    private Label daysLabel;
    /**
     * Holds the custom day count as typed; it is only parsed into an int in performOk.
     */
    private Text customWarningDelayText;

    /**
     * Creates control for the preference page.
     * @param parent the parent composite
     * @return control for the preference page
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "org.eclipse.ui.workbench_preference_page_context");
        Composite composite = createComposite(parent);
        createButtons(composite);
        // Applied after all children exist, so the dialog font reaches every widget built in
        // createButtons.
        applyDialogFont(composite);
        return composite;
    }

    protected void createButtons(Composite parent) {
        showWarningButton = new Button(parent, SWT.CHECK);
        showWarningButton
                .setText(Messages.getString("LicensePreferencePage_1", null)); //$NON-NLS-1$
        // The initial state comes straight from the plug-in store, which is the same store
        // doGetPreferenceStore returns, so performOk writes back to where the value was read.
        showWarningButton
                .setSelection(LicenseActivator
                        .getDefault()
                        .getPreferenceStore()
                        .getBoolean(
                                PreferenceConstants.P_DISPLAY_WARNING_WINDOW));
        showWarningButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setDisplayWarning(showWarningButton.getSelection());
            }
        });

        useDefaultLicenseWarningDelayButton = createRadioButton(parent,
                Messages.getString("LicensePreferencePage_2", null)); //$NON-NLS-1$
        // Selected only when the stored delay type equals the license-default value; a stored
        // string that matches neither constant leaves both radios unselected.
        useDefaultLicenseWarningDelayButton.setSelection(LicenseActivator
                .getDefault()
                .getPreferenceStore()
                .getString(PreferenceConstants.P_DELAY_TYPE)
                .equals(PreferenceConstants.P_DELAY_TYPE_LICENSE_DEFAULT));
        useDefaultLicenseWarningDelayButton
                .addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        setDefaultLicenseWarningDelay(useDefaultLicenseWarningDelayButton.getSelection());
                    }
                });
        GridData data = new GridData();
        data.horizontalIndent = 20;
        useDefaultLicenseWarningDelayButton.setLayoutData(data);

        Composite nestedComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Three columns hold the custom radio, the day field and the days label in one row; zero
        // margins keep the radio in line with the default radio above it.
        layout.numColumns = 3;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        nestedComposite.setLayout(layout);
        nestedComposite.setLayoutData(new GridData(
                GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
        // This indented layout data replaces the fill data just set, giving the nested row the
        // same 20-pixel indent as the default radio.
        data = new GridData();
        data.horizontalIndent = 20;
        nestedComposite.setLayoutData(data);

        useCustomWarningDelayButton = createRadioButton(nestedComposite,
                Messages.getString("LicensePreferencePage_3", null)); //$NON-NLS-1$
        useCustomWarningDelayButton.setSelection(LicenseActivator
                .getDefault()
                .getPreferenceStore()
                .getString(PreferenceConstants.P_DELAY_TYPE)
                .equals(PreferenceConstants.P_DELAY_TYPE_CUSTOM));
        useCustomWarningDelayButton
                .addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        setCustomWarningDelay(useCustomWarningDelayButton.getSelection());
                    }
                });

        customWarningDelayText = new Text(nestedComposite, SWT.SINGLE
                | SWT.BORDER | SWT.CENTER);
        // Shows the stored day count as text, for example 30 from the initializer's default.
        customWarningDelayText.setText(Integer.toString(LicenseActivator
                .getDefault()
                .getPreferenceStore()
                .getInt(PreferenceConstants.P_NUMBER_OF_DAYS)));
        // Vetoes any insertion that contains a non-digit: typing 7 passes, while pasting 1a2 is
        // rejected as a whole. Deletions carry empty text, skip the loop and are allowed, so the
        // field can become empty.
        customWarningDelayText.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                for (int i = 0; i < e.text.length(); i++) {
                    if (!Character.isDigit(e.text.charAt(i))) {
                        e.doit = false;
                        break;
                    }
                }
            }
        });

        data = new GridData();
        data.widthHint = 15;
        customWarningDelayText.setLayoutData(data);

        daysLabel = new Label(nestedComposite, SWT.SINGLE);
        daysLabel.setText(Messages.getString("LicensePreferencePage_4", null)); //$NON-NLS-1$

        // Must run last, because it reads and updates widgets that exist only after the lines
        // above.
        arrangeEnabledStates();
    }

    /**
     * Derives enablement from the current widget state rather than from listener arguments: the
     * radios and the label follow the checkbox, and the day field needs both the checkbox and the
     * custom radio. Example: with the checkbox on and the default radio chosen, the radios stay
     * enabled and the field is disabled.
     */
    void arrangeEnabledStates() {
        boolean showWarning = showWarningButton.getSelection();
        useDefaultLicenseWarningDelayButton.setEnabled(showWarning);
        useCustomWarningDelayButton.setEnabled(showWarning);
        boolean customSelected = useCustomWarningDelayButton.getSelection();
        customWarningDelayText.setEnabled(showWarning && customSelected);
        daysLabel.setEnabled(showWarning);
    }

    /**
     * Called when the custom radio is selected and when it is deselected; setSelection on the
     * other radio raises no selection event, so the two handlers do not call each other in a loop.
     */
    void setCustomWarningDelay(boolean value) {
        useDefaultLicenseWarningDelayButton.setSelection(!value);
        arrangeEnabledStates();
    }

    void setDefaultLicenseWarningDelay(boolean value) {
        useCustomWarningDelayButton.setSelection(!value);
        arrangeEnabledStates();
    }

    /**
     * The value is ignored because arrangeEnabledStates reads the checkbox itself.
     */
    void setDisplayWarning(boolean value) {
        arrangeEnabledStates();
    }

    protected static Button createRadioButton(Composite parent, String label) {
        Button button = new Button(parent, SWT.RADIO | SWT.LEFT);
        button.setText(label);
        return button;
    }

    /*
     * (non-Javadoc) Method declared on PreferencePage.
     */
    protected IPreferenceStore doGetPreferenceStore() {
        // Makes getPreferenceStore, used by performDefaults and performOk, return the same plug-in
        // store the widgets were filled from.
        return LicenseActivator.getDefault().getPreferenceStore();
    }

    /*
     * (non-Javadoc) Method declared on IWorkbenchPreferencePage.
     */
    public void init(IWorkbench aWorkbench) {
    }

    /**
     * Performs default initialisation for each field of the page
     *
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // Only the widgets change here; the store keeps its values until performOk, so cancelling
        // after restoring defaults discards them.
        IPreferenceStore store = getPreferenceStore();
        showWarningButton
                .setSelection(store
                        .getDefaultBoolean(PreferenceConstants.P_DISPLAY_WARNING_WINDOW));
        useDefaultLicenseWarningDelayButton.setSelection(store
                .getDefaultString(PreferenceConstants.P_DELAY_TYPE)
                .equals(PreferenceConstants.P_DELAY_TYPE_LICENSE_DEFAULT));
        useCustomWarningDelayButton.setSelection(store.getDefaultString(
                PreferenceConstants.P_DELAY_TYPE).equals(
                PreferenceConstants.P_DELAY_TYPE_CUSTOM));
        customWarningDelayText.setText(Integer.toString(store
                .getDefaultInt(PreferenceConstants.P_NUMBER_OF_DAYS)));
        // Re-derives enablement after the selections change programmatically, since setSelection
        // fires no listeners.
        arrangeEnabledStates();

        super.performDefaults();
    }

    public boolean performOk() {
        IPreferenceStore store = getPreferenceStore();
        store.setValue(PreferenceConstants.P_DISPLAY_WARNING_WINDOW,
                showWarningButton.getSelection());
        // Any state other than the default radio being selected, including neither radio selected,
        // is saved as the custom delay type.
        if (useDefaultLicenseWarningDelayButton.getSelection()) {
            store.setValue(PreferenceConstants.P_DELAY_TYPE,
                    PreferenceConstants.P_DELAY_TYPE_LICENSE_DEFAULT);
        } else {
            store
                    .setValue(PreferenceConstants.P_DELAY_TYPE,
                            PreferenceConstants.P_DELAY_TYPE_CUSTOM);
        }
        try {
            // The day count is saved whether or not the custom delay type is chosen. Example: text
            // 45 stores 45, while text 99999999999 exceeds the int range and throws.
            store.setValue(PreferenceConstants.P_NUMBER_OF_DAYS,
                    Integer.parseInt(customWarningDelayText.getText()));
        } catch (NumberFormatException e) {
            // empty or out-of-range input keeps the stored number of days
        }
        // Always returns true, so a bad day value never keeps the dialog from closing.
        return true;
    }

    /**
     * @param parent parent component
     * @return preference page's composite
     */
    protected Composite createComposite(Composite parent) {
        // Single-column grid with zero margins, so the checkbox, the default radio and the nested
        // row stack vertically.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(
                GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
        return composite;
    }
}
