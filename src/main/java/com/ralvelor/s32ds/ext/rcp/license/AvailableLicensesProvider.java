/*
 * Publishes a workbench source variable whose value is "empty" when the license service lists no
 * features and "notEmpty" otherwise. updateRights recomputes the value and notifies listeners, so
 * expressions that use the variable are evaluated again.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;

public class AvailableLicensesProvider extends AbstractSourceProvider
{
	public static final String VARIABLE_NAME = "com.ralvelor.s32ds.ext.rcp.license.availableLicenses";
	/**
	 * Static, so every provider instance fills and returns this same map.
	 */
	private static final Map<String, String> stateMap = new HashMap<String, String>();
	
	@Override
	public Map<String, String> getCurrentState()
	{
		ILicenseService ls = PlatformUI.getWorkbench().getService(ILicenseService.class);
		stateMap.put(VARIABLE_NAME, ls.getFeatures().length == 0 ? "empty" : "notEmpty");
		return stateMap;
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public String[] getProvidedSourceNames()
	{
		return new String[] { VARIABLE_NAME };
	}
	
	public void updateRights()
	{
		fireSourceChanged(ISources.WORKBENCH, getCurrentState());
	}

}
