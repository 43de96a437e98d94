package com.telmeno.naosdk.api.external;

/**
 * Rules that fire an alert; OnExist is the rule for leaving a fence.
 */
public enum TALERTRULE {
    OnEnter,
    OnExist
}
