package com.ralvelor.s32ds.ext.rcp.license.cll;

/**
 * Enumeration of license location types (type of license certificate presented to CLL) and activation types.
 *
**/
public enum CLLLocationType {

    /**
     * Signifies an FNO license location or an online FNO activation.
     */
    CLL_LOCATION_TYPE_FNO(0),

    /**
     * Signifies a local server license location or a local server activation.
     */
    CLL_LOCATION_TYPE_LOCAL_SERVER(1),
    /**
     * Signifies a certificate license file or a certificate based activation.
     */
    CLL_LOCATION_TYPE_CERTIFICATE(2),
    /** Signifies a trial version. */
    CLL_LOCATION_TYPE_TRIAL(3),
    /**
     * Signifies that the caller is unsure of the location type / activation type, and wishes CLL to try and figure it
     * out.
     */
    CLL_LOCATION_TYPE_UNKNOWN(4);

    /**
     * The numeric value is what getValue exposes; the constants' order and values must not drift.
     */
    private final int value;

    CLLLocationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown value instead of throwing.
     */
    public static CLLLocationType get(int i) {
        for (CLLLocationType t : CLLLocationType.values()) {
            if (t.value == i)
                return t;
        }
        return null;
    }
}
