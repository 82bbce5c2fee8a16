package com.ralvelor.s32ds.ext.rcp.license.handlers;

import com.ralvelor.s32ds.ext.rcp.license.LicenseActivator;
import com.ralvelor.s32ds.ext.rcp.license.StartupVerification;
import com.ralvelor.s32ds.ext.rcp.license.ui.LicenseWindow;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;

public class NXPLicenseHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// set the license window needed so that the license dialog is opened after
		// the license verification job ends.
		Job[] jobs = Job.getJobManager().find(StartupVerification.JOB_NAME);
		// While verification is still running, the window is only flagged and shown after the job
		// finishes, so two license dialogs never open at once.
		if (jobs.length > 0) {
			LicenseActivator.setWindowNeeded(true);
		} else {
			LicenseWindow.show();
		}
		return null;
	}

}
