/*
 * Card upgrade offer: an eligibility flag, the target processor configuration, and English and
 * Spanish messages.
 */
package com.garrevex.model;

public class CardUpgradeConfiguration {
    public CardProcessorConfiguration siteCardProcessorConfig;
    public boolean eligibleForCardUpgrade;
    public String esCardUpgradeDisplayMsg;
    public String enCardUpgradeDisplayMsg;
}
