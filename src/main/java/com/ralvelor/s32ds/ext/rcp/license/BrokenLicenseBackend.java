/*
 * Serves as the license model when a real backend fails to instantiate or initialize. Every
 * feature reports INITIALIZATION_ERROR and zero evaluation days, and the failure is exposed
 * through the detail texts. Activation, initialization, refresh and return do nothing.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import com.ralvelor.s32ds.ext.rcp.license.cll.LicenseException;

import java.util.Map;
import java.util.Set;

/**
 * This class is returned in case the license engine fails to initialize 
 */
public class BrokenLicenseBackend implements ILicenseModel
{
	private final Exception exception;

	public BrokenLicenseBackend(Exception exception)
	{
		this.exception = exception;
	}

	@Override
	public LicenseStatus getStatus(IFeatureId licenseFeatureId)
	{
		return LicenseStatus.INITIALIZATION_ERROR;
	}

	@Override
	public int getEvaluationDays(IFeatureId licenseFeatureId)
	{
		return 0;
	}

	@Override
	public int getEvaluationWarningDays()
	{
		return 0;
	}

	@Override
	public String getModelDetails()
	{
		StringBuilder sb = new StringBuilder();
		reverseExceptionCauses(exception, sb);
		return "Faild to initialize license backend: " + sb.toString();
	}
	
	/**
	 * Recurses to the deepest cause before appending, so the root cause comes first. For A caused
	 * by B, the text is B's message and stack trace, a blank line, then A's.
	 */
	private static void reverseExceptionCauses(Throwable throwable, StringBuilder sb)
	{
		if(throwable.getCause() != null)
		{
			reverseExceptionCauses(throwable.getCause(), sb);
		}
		
		sb.append(throwable.getMessage());
		sb.append("\n");
		sb.append("\n");
		for(StackTraceElement st : throwable.getStackTrace())
		{
			sb.append(st.toString());
			sb.append("\n");
		}
		sb.append("\n");
		
	}

	/**
	 * Uses the exception's toString, not the cause chain that getModelDetails builds.
	 */
	@Override
	public String getFeatureDetails(IFeatureId licenseFeatureId)
	{
		return "Faild to initialize license backend: " + exception;
	}

	@Override
	public void activate(String id, Map<String, String> params) throws LicenseException
	{
	}

	@Override
	public void init(Map<String, String> params, Set<String> products) throws LicenseException
	{
	}

	@Override
	public String getActivationId(IFeatureId licenseFeatureId)
	{
		return "";
	}

	@Override
	public IFeatureId createFeatureId(Map<String, String> params)
	{
		// Each call returns a new anonymous id that has no equals of its own, so two ids created
		// from the same params are never equal.
		return new IFeatureId()
		{
			@Override
			public String getVersion()
			{
				return "n/a";
			}
		};
	}

	@Override
	public boolean isTestMode()
	{
		return false;
	}

	@Override
	public void refreshFeature(IFeatureId id)
	{
		// ignore
	}

	@Override
	public void returnFeature(String id, Map<String, String> params) throws LicenseException
	{
		// ignore
	}
}
