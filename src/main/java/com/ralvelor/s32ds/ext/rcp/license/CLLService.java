/*
 * Builds the license features from extension contributions and answers queries about them. The
 * constructor collects license.* system properties and the workbench proxy settings into one
 * parameter map and passes it to loadExtensions. That method first creates and initializes the
 * license models, then creates a feature for each license element, bound to a model through its
 * modelId. Models are kept by id in lmodels, and the new features replace licenseFeatures, which
 * the query methods search and reset.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

public class CLLService implements ILicenseService
{
	/**
	 * Maps a model id to its model. A model that failed is stored as a BrokenLicenseBackend, so
	 * features that refer to it still resolve.
	 */
	private HashMap<String, ILicenseModel> lmodels = new HashMap<String, ILicenseModel>();
	/**
	 * Starts empty, so getFeatures returns an empty array when the extension point or its
	 * extensions are absent.
	 */
	private LicenseFeature[] licenseFeatures = new LicenseFeature[0];
	private final ServiceTracker<IProxyService, IProxyService> proxyTracker = new ServiceTracker<IProxyService, IProxyService>(
			FrameworkUtil.getBundle(this.getClass()).getBundleContext(), IProxyService.class.getName(), null);

	public static final String PARAM_MODEL_HTTP_PROXY_PASSWORD = "http.proxyPassword";
	public static final String PARAM_MODEL_HTTP_PROXY_USER = "http.proxyUser";
	public static final String PARAM_MODEL_HTTP_PROXY_PORT = "http.proxyPort";
	public static final String PARAM_MODEL_HTTP_PROXY_HOST = "http.proxyHost";
	public static final String PARAM_MODEL_HTTP_PROXY_SET = "http.proxySet";

	private static final String PARAM_FEATURE_REQUIRED = "required";
	private static final String PARAM_FEATURE_PRODUCT_NAME = "productName";
	private static final String PARAM_FEATURE_ID = "featureId";
	private static final String PARAM_FEATURE_VERSION = "featureVersion";
	private static final String PARAM_FEATURE_LABEL = "featureLabel";
	private static final String PARAM_FEATURE_REFRESH = "refresh";
	private static final String PARAM_FEATURE_MODEL_ID = "modelId";
	private static final String PARAM_FEATURE_HOWTO_ACTIVATE = "howToActivate";
	private static final String PARAM_FEATURE_HOWTO_PROLONGE = "howToProlonge";

	public CLLService()
	{
		proxyTracker.open();
		IProxyService proxyService = proxyTracker.getService();
		IProxyData[] proxyDataForHost = proxyService.select(URI.create("https://google.com/"));
		Map<String, String> params = new HashMap<String, String>();
		// System properties whose key starts with "license." are passed unchanged to the models.
		for (Map.Entry<Object, Object> entry : System.getProperties().entrySet())
		{
			String key = (String) entry.getKey();
			if (key.startsWith("license."))
			{
				params.put(key, (String)entry.getValue());
			}
		}
		// Each proxy entry with a host sets the proxySet flag, the host and the port, plus the
		// user and password when present. A later entry overwrites values from an earlier one.
		for (IProxyData data : proxyDataForHost)
		{
			if (data.getHost() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_SET, "true");
				params.put(PARAM_MODEL_HTTP_PROXY_HOST, data.getHost());
			}
			if (data.getUserId() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_USER, data.getUserId());
			}
			if (data.getPassword() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_PASSWORD, data.getPassword());
			}
			if (data.getHost() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_PORT, String.valueOf(data.getPort()));
			}
		}
		loadExtensions(params);
	}

	@Override
	public LicenseFeature[] getFeatures()
	{
		return licenseFeatures;
	}

	public void loadExtensions(Map<String, String> params)
	{
		IExtensionPoint xep = Platform.getExtensionRegistry().getExtensionPoint("com.ralvelor.s32ds.ext.rcp.license.setup");
		// Without the extension point or any extensions the method returns early, leaving the
		// feature array as it was and skipping init.
		if (xep == null)
		{
			return;
		}
		IExtension[] extensions = xep.getExtensions();
		if (extensions == null || extensions.length == 0)
		{
			return;
		}
		// Collected in a HashSet, so the order of the resulting feature array follows set
		// iteration, not the order of contributions.
		Set<IConfigurationElement> licenseElements = new HashSet<IConfigurationElement>();
		for (IExtension ext : extensions)
		{
			for (IConfigurationElement el : ext.getConfigurationElements())
			{
				if (el.getName().equals("license"))
				{
					licenseElements.add(el);
				}
			}
		}
		// The names from all license elements are passed to each model's init as the product set.
		Set<String> productNames = new HashSet<String>();
		for (IConfigurationElement el : licenseElements)
		{
			productNames.add(el.getAttribute("productName"));
		}
		
		// Models are created in a pass of their own before any feature, because createFeature
		// looks models up by id. A failing model element is logged and the loop goes on.
		for (IExtension ext : extensions)
		{
			for (IConfigurationElement el : ext.getConfigurationElements())
			{
				if (el.getName().equals("licenseModel"))
				{
					try
					{
						createModel(el, params, productNames);
					} catch (Throwable e)
					{
						LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
					}
				}
			}
		}
		List<LicenseFeature> featureList = new LinkedList<LicenseFeature>();
		List<IFeatureId> disableFeature = new LinkedList<IFeatureId>();
		// A license element whose killerfeature attribute is "true" is not listed. Its id instead
		// marks features to remove in the next loop, which compares ids with equals. Any element
		// whose creation throws is logged and skipped.
		for (IConfigurationElement el : licenseElements)
		{
			try
			{
				LicenseFeature feature = createFeature(el);
				if("true".equals(el.getAttribute("killerfeature")))
				{
					disableFeature.add(feature.getFeatureId());
					continue;
				}
				featureList.add(feature);
			} catch (Throwable e)
			{
				LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
			}
		}
		Iterator<LicenseFeature> featureIterator = featureList.iterator();
		while (featureIterator.hasNext())
		{
			LicenseFeature feature = featureIterator.next();
			if(disableFeature.contains(feature.getFeatureId()))
			{
				featureIterator.remove();
			}
		}
		// Replaces the whole feature array, while lmodels keeps the models from earlier calls.
		licenseFeatures = featureList.toArray(new LicenseFeature[0]);
		init();
	}

	private void init()
	{}

	private void createModel(IConfigurationElement modelElement, Map<String, String> params, Set<String> products) throws Exception
	{
		String id = modelElement.getAttribute("id");
		// For a repeated id the first model is kept, and later elements with the same id are
		// ignored.
		if (lmodels.containsKey(id))
		{
			return;
		}
		try
		{
			ILicenseModel model = (ILicenseModel) modelElement.createExecutableExtension("class");
			IConfigurationElement[] settings = modelElement.getChildren();
			for (int j = 0; j < settings.length; j++)
			{
				if (settings[j].getName().equals("setting"))
				{
					// Settings go into the shared params map, so models created later also see
					// settings added for earlier ones.
					params.put(settings[j].getAttribute("name"), settings[j].getAttribute("value"));
				}
			}
			model.init(params, products);
			lmodels.put(id, model);
		} catch (Exception e)
		{
			LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
			// On failure the id is still registered, with a BrokenLicenseBackend that wraps the
			// exception.
			lmodels.put(id, new BrokenLicenseBackend(e));
		}
	}

	/**
	 * An absent attribute maps to a null value.
	 */
	private static Map<String, String> createParamMap(IConfigurationElement element, String... paramNames)
	{
		Map<String, String> result = new HashMap<String, String>();
		for (String name : paramNames)
		{
			result.put(name, element.getAttribute(name));
		}
		return result;
	}

	private LicenseFeature createFeature(IConfigurationElement element) throws Exception
	{
		String modelId = element.getAttribute(PARAM_FEATURE_MODEL_ID);
		// An unknown modelId is only logged here. loadExtensions catches anything this method
		// throws and skips the element.
		if (!lmodels.containsKey(modelId))
		{
			String message = String.format("Model with id %s missing", modelId);
			LicenseActivator.log(IStatus.ERROR, message, new Exception(message));
		}
		Map<String, String> params = createParamMap(element, PARAM_FEATURE_PRODUCT_NAME, PARAM_FEATURE_ID, PARAM_FEATURE_VERSION);
		ILicenseModel licenseModel = lmodels.get(modelId);
		IFeatureId fId = licenseModel.createFeatureId(params);
		LicenseFeature feature = new LicenseFeature(fId, licenseModel);
		feature.setLabel(element.getAttribute(PARAM_FEATURE_LABEL));
		// Refresh is set only when the attribute is present, otherwise the LicenseFeature default
		// of true stays. Required becomes true only for "true" in any letter case.
		if (element.getAttribute(PARAM_FEATURE_REFRESH) != null)
		{
			feature.setRefresh(Boolean.valueOf(element.getAttribute(PARAM_FEATURE_REFRESH)));
		}
		feature.setRequired(Boolean.valueOf(element.getAttribute(PARAM_FEATURE_REQUIRED)));
		// Only the first howToActivate child and the first howToProlonge child are used.
		IConfigurationElement howToActivateElements[] = element.getChildren(PARAM_FEATURE_HOWTO_ACTIVATE);
		if (howToActivateElements.length > 0)
		{
			feature.setHowToActivate(howToActivateElements[0].getValue());
		}
		IConfigurationElement howToProlongeElements[] = element.getChildren(PARAM_FEATURE_HOWTO_PROLONGE);
		if (howToProlongeElements.length > 0)
		{
			feature.setHowToProlonge(howToProlongeElements[0].getValue());
		}
		return feature;
	}

	@Override
	public LicenseStatus getFeatureStatus(IFeatureId featureId)
	{
		LicenseFeature feature = getFeature(featureId);
		if (feature != null)
		{
			return feature.getStatus();
		}
		// Returns null, not a status, for an id that matches no feature.
		return null;
	}

	@Override
	public LicenseFeature getFeature(IFeatureId featureId)
	{
		// Linear search that compares ids with equals. The first match wins, and null means no
		// match.
		for (LicenseFeature lf : licenseFeatures)
		{
			if (lf.getLicenseFeatureId().equals(featureId))
			{
				return lf;
			}
		}
		return null;
	}

	@Override
	public void resetCaches()
	{
		// Clears each feature's cached status, so the next getStatus asks its model again.
		for (LicenseFeature f : licenseFeatures)
		{
			f.resetCache();
		}

	}

}
