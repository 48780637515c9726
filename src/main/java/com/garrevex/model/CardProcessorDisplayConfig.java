/*
 * Per-feature display messages, each in English and Spanish, named after the processor feature
 * flags. AppUtils.parseDisplayConfig builds this object from a JSON string with Gson.
 */
package com.garrevex.model;

public class CardProcessorDisplayConfig {
    public AppDisplayMessage updateEmail;
    public AppDisplayMessage updateMobile;
    public AppDisplayMessage updateAddress;
    public AppDisplayMessage resetPIN;
    public AppDisplayMessage updateTxnTextAlerts;
    public AppDisplayMessage blockUnblock;
    public AppDisplayMessage replaceCard;
    public AppDisplayMessage activateCard;
    public AppDisplayMessage atmFinder;
    public AppDisplayMessage cardToAccountTransfer;

    public class AppDisplayMessage {
        public String english;
        public String spanish;
    }
}
