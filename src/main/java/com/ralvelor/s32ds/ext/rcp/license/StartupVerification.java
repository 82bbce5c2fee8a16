package com.ralvelor.s32ds.ext.rcp.license;

import com.ralvelor.s32ds.ext.rcp.license.ui.LicenseWindow;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class is launched on eclipse start-up. it verifies the license status which corresponds to
 * the installed feature (ex: invalid, evaluation, not started...).
 * It also verifies the remaining days of the license evaluation and warn (by a dialog) if necessary.
 * In case of invalid license, it immediately open his GUI to allow to activate it.
 */
public class StartupVerification implements IStartup {

	/**
	 * Also used as the job family, so other code can find or join this job through the job manager
	 * by this name.
	 */
	public static final String JOB_NAME = "Licenses verification";

	@Override
	public void earlyStartup() {
		  // The checks run in a background job so that earlyStartup returns at once; any UI work
		  // is handed back to the display thread.
		  Job job = new Job(JOB_NAME) {
		    @Override
		    protected IStatus run(IProgressMonitor monitor) {
				execute(monitor);
		      return Status.OK_STATUS;
		    }

		    @Override
		    public boolean belongsTo(Object family) {
				if ((family.equals(JOB_NAME)) || (super.belongsTo(family)))
		    		return true;
		    	else
		    		return false;
		    }
		  };
		  job.schedule();
	}


	/**
	 * Any feature that is not enabled wins over evaluation warnings: the license window opens and
	 * the ending dialog is not shown.
	 */
	public void execute(IProgressMonitor monitor) {
		ILicenseService licenseService = (ILicenseService) PlatformUI.getWorkbench().getService(ILicenseService.class);
		IPreferenceStore store = LicenseActivator.getDefault().getPreferenceStore();

		boolean displayWarningWindow = store.getBoolean("booleanDisplayWarningWindow");
		String delayType = store.getString("choiceDelayType");
		int numberOfDays = store.getInt("intNumberOfDays");
		boolean licenseSubStandard = false;
		boolean licenseEndingSoon = false;
		LicenseFeature features[] = licenseService.getFeatures();
		for (LicenseFeature feature : features) {
			LicenseStatus status = feature.getStatus();
			if (feature.isEnabled() == false) {
				// standard or invalid license is detected, so immediately popup the license window
				licenseSubStandard = true;
			}
			else if (status == LicenseStatus.EVALUATION) {
              int days = feature.getEvaluationDays();
				// Warning threshold in days comes from the license model unless the preference
				// asks for a custom value. Example: 10 days left with a threshold of 14 warns; 14
				// days left does not.
				int tril = feature.getLicenseModel().getEvaluationWarningDays();
              if(delayType.equals("custom"))
              {
				tril =  numberOfDays;
              }
              
			   if (days < tril) {
				licenseEndingSoon = true;
			   }
			}
			}
		// The window is also shown when the activator flags it, and the flag is then cleared so
		// the window opens only once for it.
		if (licenseSubStandard || LicenseActivator.isNeedWindow()) {
			LicenseWindow.show();
			// clear the boolean because it is a warning not too verify for more than one time.
			LicenseActivator.setWindowNeeded(false);
        } else if (licenseEndingSoon && displayWarningWindow) {
			displayEndingDialog();
       }

		}


	private void runInUI(Runnable runnable)
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		// After shutdown has disposed the display, syncExec cannot run, so the runnable is
		// silently dropped.
		if (workbench.getDisplay().isDisposed()) return;
		workbench.getDisplay().syncExec(runnable);
	}


	private void displayEndingDialog()
	{
		runInUI(new Runnable() {

			@Override
			public void run() {

				String[] dialogButtonLabels = { Messages.getString("StartupVerification_Yes", null),
						Messages.getString("StartupVerification_No", null) };
				// The dialog's checkbox is bound to the same preference read in execute, so
				// unticking it turns off later warnings. Index 0 is "Yes" and opens the license
				// window.
				MessageDialog message = new WarningMessageDialog(
						"booleanDisplayWarningWindow",
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.getString("StartupVerification_licensedProd", null), null,
						Messages.getString("StartupVerification_licenseEnding", null), MessageDialog.QUESTION, dialogButtonLabels,
						0);
				if (message.open() == 0) {
					LicenseWindow.show();
				}
			}
		});
	}
}
