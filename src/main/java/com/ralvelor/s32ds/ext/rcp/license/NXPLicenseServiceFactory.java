/*
 * Creates one CLLService when the factory is built and returns that same instance for every
 * ILicenseService request. Any other interface gets null.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class NXPLicenseServiceFactory extends AbstractServiceFactory
{
	private final ILicenseService licenseService = new CLLService();

	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator)
	{
		if (serviceInterface.equals(ILicenseService.class))
		{
			return licenseService;
		}
		return null;
	}
}
