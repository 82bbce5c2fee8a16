/*
 * Registers the license plug-in's default preference values: the expiration warning window on, the
 * license's own default delay, and 30 custom days. These are the defaults that
 * LicensePreferencePage.performDefaults reads back, and the store returns them for any key never
 * set explicitly.
 */
package com.ralvelor.s32ds.ext.rcp.license.preferences;

import com.ralvelor.s32ds.ext.rcp.license.LicenseActivator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer
        extends AbstractPreferenceInitializer {
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.preferences.
     * AbstractPreferenceInitializer#initializeDefaultPreferences
     * ()
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = LicenseActivator.getDefault()
                .getPreferenceStore();
        store.setDefault(PreferenceConstants.P_DISPLAY_WARNING_WINDOW, true);
        store.setDefault(PreferenceConstants.P_DELAY_TYPE,
                PreferenceConstants.P_DELAY_TYPE_LICENSE_DEFAULT);
        store.setDefault(PreferenceConstants.P_NUMBER_OF_DAYS, 30);
    }
}
