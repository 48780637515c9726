/*
 * Reply to a money-earned request: status, deny reason, RRN, session id, transaction type with the
 * requested amount, and a promptAppReview flag.
 */
package com.garrevex.model;

import java.io.Serializable;

public class MoneyEarnedModel {
    public CommonResponse status;
    public MoneyEarnedModel.DenyReason denyReason;
    public String RRN;
    public String sessionID;
    public MoneyEarnedModel.TransactionDetails transaction;
    public boolean promptAppReview;



    public class TransactionDetails {
        public String type;
        public MoneyEarnedModel.RequestedAmount requestedAmount;
    }

    public class RequestedAmount {
        /**
         * Kept as text, unlike the double amounts in the other models.
         */
        public String value;
        public String currencyCode;
    }

    /**
     * Also reused by TransferFundResponse, so it is Serializable as that class is.
     */
    public static class DenyReason implements Serializable {
        public String code;
        public String codeDescription;
    }
}
