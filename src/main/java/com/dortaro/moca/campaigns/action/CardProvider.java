/*
 * Lists two wallet card providers as enum constants.
 */
package com.dortaro.moca.campaigns.action;

public enum CardProvider {
    ApplePassbook,
    GoogleWallet
}
