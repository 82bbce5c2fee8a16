/*
 * Holds the parsed command line: the first argument is the command name and the remaining ones are
 * stored as name-value pairs. Proxy fields are never filled by parsing; they only change through
 * the setters.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Settings implements ISettings {
	private String cmdName;
	private String[] cmdArgs;
	private Map<String, String> paramVals = new HashMap<String, String>();
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;

	/**
	 * Arguments after the command must alternate "-name value"; keyState is true while a name is
	 * expected. Example: ["verify","-tspath","/x","-debug","on"] gives command "verify", tspath=/x
	 * and debug=on. A repeated name keeps its last value, a value cannot begin with "-", and a
	 * trailing name with no value is dropped.
	 */
	public void parseArgs(String[] args) throws IllegalArgumentException {
		if (args.length < 1)
			throw new IllegalArgumentException();

		cmdName = args[0];
		cmdArgs = Arrays.copyOfRange(args, 1, args.length);

		boolean keyState = true;
		String key = null;

		for (String term : cmdArgs) {
			if (term.startsWith("-")) {
				if (keyState == false)
					throw new IllegalArgumentException(term + " is not argument name");
				key = term.substring(1);
				keyState = false;
			} else {
				if (keyState == true)
					throw new IllegalArgumentException(term + " is unexpected");
				keyState = true;
				paramVals.put(key, term);
			}
		}
	}

	public String getCommandName() {
		return cmdName;
	}

	public String[] getArgs() {
		return cmdArgs;
	}

	public String getLicenseDirectory() {
		// Reads the "-tspath" parameter; null when it was not given.
		return paramVals.get("tspath");
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	@Override
	public boolean isDebugModeOn() {
		// True only for the exact, case-sensitive value "on".
		if ((paramVals.containsKey("debug")) && paramVals.get("debug").equals("on"))
			return true;
		else
			return false;
	}

	@Override
	public String getParam(String name) {
		return paramVals.get(name);
	}

	@Override
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	@Override
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	@Override
	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;

	}

	@Override
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;

	}

	@Override
	public String getLicenseServerNameOrIP() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public int getServerPort() {
		throw new RuntimeException("Unimplemented");
	}

}
