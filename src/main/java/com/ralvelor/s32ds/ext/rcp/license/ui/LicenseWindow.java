/*
 * Opens a modal dialog that lists every feature reported by the workbench's ILicenseService in a
 * table of product, version and status, with buttons to activate the selected feature, view its
 * details, and close. Table rows are filled in the order of lm.getFeatures(), and the selection
 * index is used directly as an index into a fresh call to that method, so both calls must keep the
 * same order. Selecting a row relabels the activate button as activate or open, or disables it.
 * Activation opens a separate activation dialog and then rebuilds the table. show() opens the
 * dialog from a UI job and, once it closes, closes the workbench if a required feature is still
 * disabled.
 */
package com.ralvelor.s32ds.ext.rcp.license.ui;

import com.ralvelor.s32ds.ext.rcp.license.ILicenseService;
import com.ralvelor.s32ds.ext.rcp.license.LicenseActivator;
import com.ralvelor.s32ds.ext.rcp.license.LicenseFeature;
import com.ralvelor.s32ds.ext.rcp.license.LicenseStatus;
import com.ralvelor.s32ds.ext.rcp.license.Messages;
import com.ralvelor.s32ds.ext.rcp.license.cll.ui.CLLActivateWindow;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;

public class LicenseWindow extends TitleAreaDialog {

    private Table m_table;

    /**
     * Null when hasActivatableLicenses was false at button creation, hence the null checks before
     * each use.
     */
    private Button btnActivate;

    private Button btnDetails;

    /**
     * Resolved once when the dialog object is created; every row lookup goes through it.
     */
    final ILicenseService lm = PlatformUI.getWorkbench()
            .getService(ILicenseService.class);

    LicenseWindow() {
        // Parents the dialog on the active workbench window's shell, or on no shell when no window
        // is active.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
                ? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                : null);
        setShellStyle(SWT.DIALOG_TRIM | SWT.SHELL_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
        setHelpAvailable(false);
        // Makes open() return only after the dialog is closed, so the check in show() sees the
        // state left by any activation.
        setBlockOnOpen(true);
    }

    public static void show() {
        // Scheduled as a UI job, so the dialog is built and opened on the display thread whatever
        // thread calls show.
        new UIJob("License Window Dialog") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                LicenseWindow window = new LicenseWindow();
                window.open();

                // If there is at least one required license that is not enabled
                // then shut down the workbench.
                for (LicenseFeature f : window.lm.getFeatures()) {
                    if (f.isRequired() && !f.isEnabled()) {
                        PlatformUI.getWorkbench().close();
                    }
                }

                return Status.OK_STATUS;
            }

        }.schedule();

    }

    /**
     * Returns true when the first feature has any status other than ACTIVATED, and false for an
     * empty feature list.
     */
    private boolean hasActivatableLicenses() {
        // Only the status of the first feature is checked.
        LicenseFeature[] features = lm.getFeatures();
        if (features.length != 0) {
            LicenseFeature f = features[0];
            if (f.getStatus() != LicenseStatus.ACTIVATED) {
                return true;
            }
        }

        return false;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        if (hasActivatableLicenses()) {
            // The CLIENT_ID offsets give these buttons ids that the base dialog's buttonPressed
            // does not act on, so their listeners do all the work.
            btnActivate = createButton(parent, IDialogConstants.CLIENT_ID + 5,
                    Messages.getString("LicenseWindow_activate", null), false); //$NON-NLS-1$
            btnActivate.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    activate();
                    // Rebuilds the rows after activation, since the statuses may have changed.
                    updateTable();
                }
            });
        }
        btnDetails = createButton(parent, IDialogConstants.CLIENT_ID + 4,
                Messages.getString("LicenseWindow_details", null), false); //$NON-NLS-1$
        btnDetails.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                details();
            }
        });

        // An empty label takes up the spare width, pushing the close button created after it to
        // the right edge.
        Label l = new Label(parent, SWT.NONE);
        l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridLayout layout = (GridLayout) parent.getLayout();
        // createButton adds a column for each button but not for this label, so the count is
        // raised by hand to give the label its own cell.
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;

        // The button bar is built after createDialogArea, so the table already exists and can be
        // filled here, and btnActivate is already set to reflect the first row.
        updateTable();
        updateSelection(m_table.getSelectionIndex());

        Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID,
                IDialogConstants.CLOSE_LABEL, true);
        // The base dialog's buttonPressed does not handle CLOSE_ID, so closing is wired here
        // explicitly.
        closeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });
    }

    /**
     * Creates the dialog's contents
     *
     * @param parent the parent composite
     * @return the dialog control
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        //set layout
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        layout.verticalSpacing = 9;
        composite.setLayout(layout);

        //set layout data
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // create the table
        m_table = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION);
        m_table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int index = m_table.getSelectionIndex();
                updateSelection(index);
                m_table.showSelection();
            }
        });

        //Set the layout data of the table
        GridData data = new GridData(GridData.FILL_BOTH);
        // The initial height fits about three rows.
        data.heightHint = m_table.getItemHeight() * 3;
        data.horizontalSpan = 5;
        m_table.setLayoutData(data);
        m_table.setLinesVisible(true);

        TableColumn column;
        column = new TableColumn(m_table, SWT.LEFT);
        column.setText(Messages.getString("LicenseWindow_product", null)); //$NON-NLS-1$
        column.setWidth(260);
        column = new TableColumn(m_table, SWT.LEFT);
        column.setText(Messages.getString("LicenseWindow_version", null)); //$NON-NLS-1$
        column.setWidth(80);
        column = new TableColumn(m_table, SWT.LEFT);
        column.setText(Messages.getString("LicenseWindow_status", null)); //$NON-NLS-1$
        column.setWidth(160);

        ((GridData) m_table.getLayoutData()).horizontalSpan = 3;

        m_table.setHeaderVisible(true);

        setTitle(Messages.getString("LicenseWindow_fslLicense", null)); //$NON-NLS-1$
        setMessage(
                Messages.getString("LicenseWindow_viewLicense", null)); //$NON-NLS-1$

        Bundle bundle = Platform.getBundle(LicenseActivator.PLUGIN_ID);
        URL installURL;
        try {
            // Resolves the title image relative to the plug-in bundle root; a malformed URL is
            // logged and the dialog opens without the image.
            installURL = new URL(bundle.getEntry("/"), "images/page.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            ImageDescriptor desc = ImageDescriptor.createFromURL(installURL);
            setTitleImage(desc.createImage());
        } catch (MalformedURLException e) {
            LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
        }

        return composite;
    }

    /**
     * Update the table content
     */
    private void updateTable() {
        // removeAll also clears the selection, so each refill with at least one feature selects
        // the first row.
        m_table.removeAll();
        LicenseFeature[] features = lm.getFeatures();
        for (LicenseFeature feature : features) {
            TableItem item = new TableItem(m_table, SWT.NONE);
            item.setText(0, feature.getLabel());
            item.setText(1, feature.getVersion());
            item.setText(2, feature.getStatusText());
        }
        if (m_table.getItemCount() > 0 && m_table.getSelectionCount() == 0) {
            m_table.select(0);
        }
        // Refreshes the activate button for the row now selected, or disables it when the table is
        // empty.
        updateSelection(m_table.getSelectionIndex());
    }

    private void updateSelection(int index) {
        // -1 means no row is selected, which after updateTable happens only for an empty feature
        // list.
        if (index == -1) {
            if (btnActivate != null)
                btnActivate.setEnabled(false);
        } else {
            updateButtonFor(index);
        }
    }

    /**
     * Update button enablement for feature at specified index.
     *
     * @param index Index of feature to update button for.
     */
    private void updateButtonFor(int index) {
        LicenseFeature feature = lm.getFeatures()[index];
        if (btnActivate != null) {
            // Disabled for an initialization error, and enabled again when another row is
            // selected.
            btnActivate.setEnabled(true);
            // Example: a row with INITIALIZATION_ERROR ends disabled; an enabled feature's row
            // labels the button open, and a not-enabled row labels it activate.
            if (LicenseStatus.INITIALIZATION_ERROR.equals(feature.getStatus())) {
                btnActivate.setEnabled(false);
            } else if (!feature.isEnabled()) {
                btnActivate.setText(Messages.getString("LicenseWindow_activate", null)); //$NON-NLS-1$
            } else {
                btnActivate.setText(Messages.getString("LicenseWindow_open", null)); //$NON-NLS-1$
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getString("LicenseWindow_prodLicenses", null)); //$NON-NLS-1$
    }

    /**
     * Returns null when nothing is selected, and otherwise the feature at the same index in the
     * service's current list.
     */
    private LicenseFeature getSelectedFeature() {
        int index = m_table.getSelectionIndex();
        if (index == -1) {
            return null;
        }
        return lm.getFeatures()[index];
    }

    private void activate() {
        // Opens the activation dialog on this dialog's parent shell for the selected feature; the
        // updateTable call that follows then reads the features again.
        new CLLActivateWindow(getParentShell(), getSelectedFeature()).open();

        // Delete feature cache information
        lm.resetCaches();
    }

    private void details() {
        // Shows the text built by getDetails for the selected row in a DetailsWindow on this
        // dialog's shell.
        new DetailsWindow(getShell(), getDetails()).open();
    }

    private String getDetails() {
        StringBuilder sb = new StringBuilder();

        // Expects a selected row; the text starts with the feature label and a blank line.
        LicenseFeature feature = getSelectedFeature();
        sb.append(feature.getLabel());
        sb.append("\n\n");

        // The status checks are independent, so at most one block is appended, and any other
        // status leaves only the label.
        if (LicenseStatus.EXPIRED.equals(feature.getStatus())) {
            sb.append(feature.getHowToProlonge());
        }
        if (LicenseStatus.MISSED.equals(feature.getStatus())) {
            sb.append(feature.getHowToActivate());
        }
        if (LicenseStatus.INITIALIZATION_ERROR.equals(feature.getStatus())) {
            sb.append(feature.getLicenseModel().getModelDetails());
        }
        // Example: an EVALUATION feature yields the label, a blank line, then the ActivationId,
        // Evaluation Days, Feature Version and Feature Status lines, the last without a trailing
        // newline.
        if (LicenseStatus.ACTIVATED.equals(feature.getStatus())
                || LicenseStatus.EVALUATION.equals(feature.getStatus())) {

            sb.append("ActivationId: ");
            sb.append(feature.getActivationId());
            sb.append("\n");

            sb.append("Evaluation Days: ");
            sb.append(feature.getEvaluationDays());
            sb.append("\n");

            sb.append("Feature Version: ");
            sb.append(feature.getVersion());
            sb.append("\n");

            sb.append("Feature Status: ");
            sb.append(feature.getStatus());
        }

        return sb.toString();
    }
}
