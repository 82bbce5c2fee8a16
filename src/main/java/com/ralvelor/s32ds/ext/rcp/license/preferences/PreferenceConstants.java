package com.ralvelor.s32ds.ext.rcp.license.preferences;

/**
 * Constant definitions for plug-in preferences.
 */

public class PreferenceConstants {

    /**
     * Option to display warning window before license expiration.
     */
    public static final String P_DISPLAY_WARNING_WINDOW = "booleanDisplayWarningWindow"; //$NON-NLS-1$

    /**
     * Type of delay time before license expiration to start warning the user.
     * Valid values: P_DELAY_TYPE_LICENSE_DEFAULT and P_DELAY_TYPE_CUSTOM.
     */
    public static final String P_DELAY_TYPE = "choiceDelayType"; //$NON-NLS-1$

    /**
     * Custom number of days before license expiration to start warning the
     * user.
     */
    public static final String P_NUMBER_OF_DAYS = "intNumberOfDays"; //$NON-NLS-1$

    /**
     * Valid value for {@code P_DELAY_TYPE}: use the license's default warning
     * delay time.
     */
    public static final String P_DELAY_TYPE_LICENSE_DEFAULT = "licenceDefault"; //$NON-NLS-1$

    /**
     * Valid value for {@code P_DELAY_TYPE}: use custom warning delay time from
     * the {@code P_NUMBER_OF_DAYS} preference.
     */
    public static final String P_DELAY_TYPE_CUSTOM = "custom"; //$NON-NLS-1$

    /**
     * Defines time when license features has been refreshed last time
     */
    public static final String P_LAST_REFRESH_TIME = "lastRefreshTime"; //$NON-NLS-1$
}
