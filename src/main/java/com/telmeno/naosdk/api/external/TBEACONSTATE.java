package com.telmeno.naosdk.api.external;

/**
 * Beacon proximity states; callers match FAR and NEAR by ordinal() (3 and 4).
 */
public enum TBEACONSTATE {
    FIRST_UNKNOWN,
    NO_CHANGE,
    UNSEEN,
    FAR,
    NEAR
}
