/*
 * Uninstalls the licensing service for the product named by -prod, as the "uninstall" command. It
 * implements ICommand directly and keeps its own settings, library handle and parameter map.
 * execute turns a null reason from call into exit 0, and prints any other reason and exits with 1.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.util.HashMap;
import java.util.Map;

public class UninstallService implements ICommand {

	private static final String PARAM_PROD = "prod";
	private final ISettings settings;
	private final ICLL cll;
	private final Map<String, String> paramsDesc = new HashMap<>();

	public UninstallService(ISettings settings, ICLL cll) {
		this.settings = settings;
		this.cll = cll;
		getParamsDesc().put(PARAM_PROD, "Product name");
	}

	@Override
	public String getOneLineDesc() {
		return "Uninstall CLL service (Windows only)";
	}

	@Override
	public boolean canExecute() {
		if (getProblemDescription() == null) {
			return true;
		}
		return false;
	}

	@Override
	public String getProblemDescription() {
		// Requires exactly two arguments in all; -prod itself is not checked here.
		if (settings.getArgs().length != 2) {
			return "Wrong argument count";
		}
		return null;
	}

	@Override
	public int execute() {
		CLLReason result = call(cll, settings.getParam(PARAM_PROD));
		if (result == null) {
			return 0;
		}
		System.err.print(result);
		return 1;
	}

	/**
	 * The service call this command makes; InstallService overrides it.
	 */
	protected CLLReason call(ICLL cll, String productName) {
		return cll.uninstallService(productName);
	}

	@Override
	public String getName() {
		return "uninstall";
	}

	/**
	 * Both getters return the same mutable map, so the entry added in the constructor shows up
	 * through each.
	 */
	public Map<String, String> getParamsDesc() {
		return paramsDesc;
	}

	@Override
	public Map<String, String> getOneLineParamsDesc() {
		return paramsDesc;
	}
}
