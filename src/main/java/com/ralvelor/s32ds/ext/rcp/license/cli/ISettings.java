/*
 * Settings seen by commands: the command name and its raw arguments, named parameters looked up by
 * key, and proxy values that can be read and also written back.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli;

public interface ISettings {
	public String getCommandName();

	public String[] getArgs();

	public String getLicenseDirectory();

	public String getLicenseServerNameOrIP();

	public int getServerPort();

	public String getProxyHost();

	public void setProxyHost(String proxyHost);

	public int getProxyPort();

	public void setProxyPort(int proxyPort);

	public String getProxyUser();

	public void setProxyUser(String proxyUser);

	public String getProxyPassword();

	public void setProxyPassword(String proxyPassword);

	public boolean isDebugModeOn();

	public String getParam(String name);
}
