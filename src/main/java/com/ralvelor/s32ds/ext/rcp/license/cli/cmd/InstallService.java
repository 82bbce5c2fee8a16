/*
 * Registers the product with the CLL service by reusing UninstallService's command and replacing
 * only the library call, the description and the name.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

/**
 * Command "install", the twin of UninstallService: registers the product with the CLL service.
 */
public class InstallService extends UninstallService {

	public InstallService(ISettings settings, ICLL cll) {
		super(settings, cll);
	}

	@Override
	public String getOneLineDesc() {
		return "Install CLL service (Windows only)";
	}

	@Override
	protected CLLReason call(ICLL cll, String productName) {
		return cll.installService(productName);
	}

	/**
	 * Commands are registered by name, so this must differ from the parent's "uninstall".
	 */
	@Override
	public String getName() {
		return "install";
	}
}
