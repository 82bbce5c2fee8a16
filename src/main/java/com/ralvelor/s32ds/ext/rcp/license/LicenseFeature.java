/*
 * Binds one feature id to the license model that judges it and adds display data read from the
 * feature's contribution: a label, the required and refresh flags, and hints on how to activate
 * and prolong. The status is fetched from the model once and cached. activate, refresh,
 * returnLicense and resetCache clear the cache, so the next getStatus asks the model again.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import com.ralvelor.s32ds.ext.rcp.license.cll.LicenseException;

import java.util.Map;

public class LicenseFeature
{
	private final IFeatureId licenseFeatureId;

	private String label;
	private boolean required;
	/**
	 * Defaults to true. CLLService overrides it only when the refresh attribute is given.
	 */
	private boolean refresh = true;

	/**
	 * Null means the status has not been fetched yet. getStatus fills it on demand.
	 */
	private LicenseStatus cachedStatus = null;

	private final ILicenseModel licenseModel;

	private String howToActivate;

	private String howToProlonge;

	public LicenseFeature(IFeatureId licenseFeatureId, ILicenseModel licenseModel)
	{
		this.licenseFeatureId = licenseFeatureId;
		this.licenseModel = licenseModel;
	}

	public ILicenseModel getLicenseModel()
	{
		return licenseModel;
	}

	public String getLabel()
	{
		// In test mode the label gains a suffix, e.g. "Foo" becomes "Foo (TEST MODE!)".
		return licenseModel.isTestMode() ? label + " (TEST MODE!)" : label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		// Returns the details of the whole model, which every feature of that model shares.
		return getLicenseModel().getModelDetails();
	}

	public boolean isEnabled()
	{
		// Both checks read the cached status, so the model is asked at most once.
		return getStatus() == LicenseStatus.ACTIVATED || getStatus() == LicenseStatus.EVALUATION;
	}

	public IFeatureId getFeatureId()
	{
		return licenseFeatureId;
	}

	public String getStatusText()
	{
		switch (getStatus())
		{
		case ACTIVATED:
			return Messages.getString("Extension_activated", null); //$NON-NLS-1$
		case EVALUATION:
			// A negative day count during evaluation discards the cached status and asks the model
			// again. If the model still says EVALUATION, the init-error text is shown. Otherwise
			// the method recurses once to render the new status, e.g. EXPIRED gives the expired
			// text.
			int daysLeft = getDaysLeft();
			if (daysLeft < 0)
			{
				resetCache();
				if (getStatus() == LicenseStatus.EVALUATION)
				{
					return Messages.getString("Extension_initError", new Object[] { "unknown error" }); //$NON-NLS-1$ //$NON-NLS-2$
				} else
				{
					return getStatusText();
				}
			} else
			{
				return Messages.getString("Extension_licenseExpiring", new Object[] { daysLeft }); //$NON-NLS-1$
			}
		case EXPIRED:
			return Messages.getString("Extension_licenseExpired", null); //$NON-NLS-1$
		case MISSED:
			return Messages.getString("Extension_licenseMissing", null); //$NON-NLS-1$
		case INITIALIZATION_ERROR:
			return Messages.getString("Extension_initError", new Object[] { "unknown error" }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ""; //$NON-NLS-1$
	}

	public int getEvaluationDays()
	{
		return getDaysLeft();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("LicenseFeature [id=");
		builder.append(licenseFeatureId);
		builder.append(", label=");
		builder.append(label);
		builder.append(", licenseModel=");
		builder.append(licenseModel);
		builder.append("]");
		return builder.toString();
	}

	private int getDaysLeft()
	{
		if (licenseModel == null)
		{
			return -1;
		}
		return licenseModel.getEvaluationDays(licenseFeatureId);
	}

	public LicenseStatus getStatus()
	{
		if (licenseModel == null)
		{
			// Without a model the status is INITIALIZATION_ERROR and nothing is cached.
			return LicenseStatus.INITIALIZATION_ERROR;
		}
		if (cachedStatus == null)
		{
			cachedStatus = licenseModel.getStatus(licenseFeatureId);
		}
		return cachedStatus;
	}

	public String getActivationId()
	{
		if (licenseModel == null)
		{
			return "ERROR"; //$NON-NLS-1$
		}
		return licenseModel.getActivationId(licenseFeatureId);
	}

	public IFeatureId getLicenseFeatureId()
	{
		return licenseFeatureId;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public String getVersion()
	{
		return getFeatureId().getVersion();
	}

	public void activate(String id, Map<String, String> params) throws LicenseException
	{
		// The cache is cleared before the model is called, so it stays cleared even if the model
		// throws.
		cachedStatus = null;
		licenseModel.activate(id, params);
	}

	public void refresh()
	{
		cachedStatus = null;
		licenseModel.refreshFeature(licenseFeatureId);
	}

	public void returnLicense(String id, Map<String, String> params) throws LicenseException
	{
		cachedStatus = null;
		licenseModel.returnFeature(id, params);
	}

	public String getHowToActivate()
	{
		return howToActivate;
	}

	public void setHowToActivate(String howToActivate)
	{
		this.howToActivate = howToActivate;
	}

	public String getHowToProlonge()
	{
		return howToProlonge;
	}

	public void setHowToProlonge(String howToProlonge)
	{
		this.howToProlonge = howToProlonge;
	}

	public boolean isRefresh()
	{
		return refresh;
	}

	public void setRefresh(boolean refresh)
	{
		this.refresh = refresh;
	}

	public void resetCache()
	{
		cachedStatus = null;
	}
}
