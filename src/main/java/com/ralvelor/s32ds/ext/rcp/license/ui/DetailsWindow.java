/*
 * Shows a block of text in a resizable dialog with a single OK button, using a read-only field
 * that wraps and scrolls vertically. The text is passed to the constructor and kept until
 * createDialogArea places it in the field. The shell title comes from the message bundle.
 */
package com.ralvelor.s32ds.ext.rcp.license.ui;

import com.ralvelor.s32ds.ext.rcp.license.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

class DetailsWindow
        extends Dialog {

    private String content;

    /**
     * Create an instance of this dialog
     *
     * @param shell parent shell
     * @param text text shown in this dialog
     */
    public DetailsWindow(Shell shell, String text) {
        super(shell);
        // Adds resizing to the base dialog style, so a long text can be given more room.
        setShellStyle(getShellStyle() | SWT.RESIZE);

        content = text;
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
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        layout.numColumns = 1;
        layout.verticalSpacing = 9;

        // build the details section
        Composite group = new Composite(composite, SWT.SHADOW_NONE);
        GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL);

        group.setLayoutData(gridData);
        layout = new GridLayout();

        group.setLayout(layout);
        // The group has five columns, but the text field spans only one, so it sits alone in the
        // first column.
        layout.numColumns = 5;
        layout.verticalSpacing = 9;

        StyledText contentText = new StyledText(group, SWT.BORDER | SWT.V_SCROLL
                | SWT.MULTI | SWT.WRAP);
        gridData = new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 1;
        gridData.minimumWidth = 100;
        // The hints ask for a field of 400 by 400 pixels, and minimumWidth sets a 100-pixel floor
        // for its width.
        gridData.widthHint = 400;
        gridData.heightHint = 400;
        contentText.setLayoutData(gridData);
        // Read-only, so the text can be selected and copied but not changed.
        contentText.setEditable(false);
        contentText.setText(content);

        // Paints the field white, whatever the platform's default is for read-only text.
        Color color = new Color(parent.getDisplay(), 0xff, 0xff, 0xff);
        contentText.setBackground(color);

        return composite;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Create OK button

        createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("LicenseWindow_licenseDetails", null));
    }

}
