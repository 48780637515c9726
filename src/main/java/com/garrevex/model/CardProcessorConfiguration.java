/*
 * Per-processor settings: program and bank names, support contacts, a base URL for policy pages, a
 * display message and one boolean per card feature.
 */
package com.garrevex.model;

public class CardProcessorConfiguration {
    public String payCardProcessor;

    public String garrevexCardProgramName;
    public String bankName;
    public String bankAddress;
    public String supportNumber;
    public String supportEmail;
    public String tncBaseUrl;
    public String displayMessage;

    /**
     * These are primitive booleans, so a key missing from the JSON leaves its flag false.
     */
    public boolean cardToAccountTransferAvailable;
    public boolean updateMobileAvailable;
    public boolean updateEmailAvailable;
    public boolean updateAddressAvailable;
    public boolean resetPINAvailable;
    public boolean updateTxnTextAlertsAvailable;
    public boolean atmFinderAvailable;
    public boolean blockUnblockCardAvailable;
    public boolean activateCardAvailable;
    public boolean replaceCardAvailable;
}
