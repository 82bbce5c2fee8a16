/*
 * Plugin activator that keeps a static reference to the most recently constructed instance. When
 * the bundle starts it opens a configuration-scope preference store. It also offers logging, image
 * lookup and a process-wide window flag.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

public class LicenseActivator extends AbstractUIPlugin
{
	/**
	 * Null until start runs. The store is keyed by the bundle's symbolic name.
	 */
	private IPersistentPreferenceStore configurationStore;
	/**
	 * Volatile, so a value set on one thread is seen by readers on other threads.
	 */
	private static volatile boolean needWindow = false;

	public static final String PLUGIN_ID = "com.ralvelor.s32ds.ext.rcp.license";

	public static void setWindowNeeded(boolean need)
	{
		needWindow = need;
	}

	public static boolean isNeedWindow()
	{
		return needWindow;
	}

	private static LicenseActivator plugin;

	public LicenseActivator()
	{
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		configurationStore = new ScopedPreferenceStore(ConfigurationScope.INSTANCE, getBundle().getSymbolicName());
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before stopping, so getDefault returns null afterwards.
		plugin = null;
		super.stop(context);
	}

	public IPersistentPreferenceStore getConfigurationStore()
	{
		return configurationStore;
	}

	public static LicenseActivator getDefault()
	{
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static void log(int severity, String message, Throwable exception)
	{
		// Goes through getDefault, so it works only after the activator has been constructed and
		// before it stops.
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, exception));
	}
}
