package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;
import com.ralvelor.s32ds.ext.rcp.license.cll.LicenseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the commands that share the common parameters: the license directory, debug output and
 * the test server switch.
 */
public abstract class AbstractCommand implements ICommand {

	public static final String PARAM_TSPATH = "tspath";
	public static final String PARAM_DEBUG = "debug";
	public static final String PARAM_TEST = "test";

	private final ICLL cll;
	private final ISettings settings;
	/**
	 * Parameter names without the leading dash, mapped to their help text. Any "-name" not present
	 * here makes getProblemDescription fail. Being a HashMap, it gives help no fixed order.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	public AbstractCommand(ICLL cll, ISettings settings) {
		this.cll = cll;
		this.settings = settings;
		params.put(PARAM_TSPATH, "License directory");
		params.put(PARAM_DEBUG, "Set to \"on\" for debug output");
		params.put(PARAM_TEST, "Set to \"true\" to use the test license server");
	}

	public ICLL getCll() {
		return cll;
	}

	public ISettings getSettings() {
		return settings;
	}

	/**
	 * The parameters this command accepts; subclasses add their own in their constructors.
	 */
	public Map<String, String> getParams() {
		// Returns the live map, so a subclass's put both accepts the parameter and lists it in
		// help.
		return params;
	}

	@Override
	public Map<String, String> getOneLineParamsDesc() {
		return params;
	}

	@Override
	public boolean canExecute() {
		return getProblemDescription() == null;
	}

	/**
	 * Reports the first given parameter that this command does not accept.
	 */
	@Override
	public String getProblemDescription() {
		// Only terms starting with "-" are checked, so values such as "ABC-123" pass. For example,
		// "-resp" given to activate yields "Unknown parameter -resp".
		for (String term : settings.getArgs()) {
			if (term.startsWith("-") && !params.containsKey(term.substring(1)))
				return String.format("Unknown parameter %s", term);
		}
		return null;
	}

	/**
	 * Hands -tspath to the library when it is given; the license server settings are not used by
	 * the command line.
	 */
	protected void initLicenseLocation() throws LicenseException {
		String directory = settings.getLicenseDirectory();
		if (directory == null)
			return;
		// Only the directory is set; the null and 0 leave the server part empty. A non-null result
		// that is not an error is ignored.
		CLLReason result = cll.setLicenseLocation(directory, null, 0);
		if (result != null && result.isError())
			throw new LicenseException(result.toString());
	}

	/**
	 * Takes the proxy from the JVM's http.proxy* properties, the same keys the plug-in passes to
	 * its license models.
	 */
	protected void setupProxy() {
		settings.setProxyHost(System.getProperty("http.proxyHost"));
		// Falls back to 0 when http.proxyPort is absent or not a number.
		settings.setProxyPort(Integer.getInteger("http.proxyPort", 0));
		settings.setProxyUser(System.getProperty("http.proxyUser", ""));
		settings.setProxyPassword(System.getProperty("http.proxyPassword", ""));
		// The proxy is configured only when http.proxyHost is set. User and password are then ""
		// rather than null when unset.
		if (settings.getProxyHost() != null)
			cll.configureProxy(settings.getProxyHost(), settings.getProxyPort(), settings.getProxyUser(),
					settings.getProxyPassword());
	}

	/**
	 * True for "-test true", in any case, as license.cll.test selects the test server for the
	 * plug-in.
	 */
	protected boolean isTestFNO() {
		return "true".equalsIgnoreCase(settings.getParam(PARAM_TEST));
	}

	/**
	 * The exit code for a library call's result: 0 for none, otherwise 1 with the reason on
	 * stderr.
	 */
	protected static int exitCode(CLLReason result) {
		// A null result means the library call succeeded.
		if (result == null)
			return 0;
		System.err.println(result);
		return 1;
	}

	/**
	 * The steps every license command takes first: license location, proxy and server.
	 */
	protected void initCll() throws LicenseException {
		// The location is set before the proxy and server choice. A LicenseException from it skips
		// both and reaches the command's catch, which exits with 1.
		initLicenseLocation();
		setupProxy();
		if (isTestFNO()) {
			if (settings.isDebugModeOn()) {
				System.out.println("use test FNO");
			}
			cll.setFNOUrlForTesting(true);
		}
	}
}
