/*
 * Pairs each activation type with a fixed integer code; getValue returns that code and get maps a
 * code back to its constant.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

public enum CLLActivationType {
    CLL_ACTIVATION_TYPE_FNO(0), // FNO, Online
    CLL_ACTIVATION_TYPE_LOCAL_SERVER(1), CLL_ACTIVATION_TYPE_OFFLINE_FNO(2); // Offline

    private int value;

    CLLActivationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns null for a code no constant carries,
     * e.g. get(5).
     */
    public static CLLActivationType get(int i) {
        for (CLLActivationType t : CLLActivationType.values()) {
            if (t.value == i)
                return t;
        }
        return null;
    }
}
