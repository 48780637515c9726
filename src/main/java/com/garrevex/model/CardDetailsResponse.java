/*
 * Pay card details reply: status, a fund-transfer flag, bank name and address, the card accounts
 * with their balances, a separate available balance and the processor feature configuration. Two
 * JSON keys differ from the Java field names, so Gson annotations map them. The balance types nest
 * a double value with a currency code.
 */
package com.garrevex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CardDetailsResponse implements Serializable {
    public CommonResponse status;
    public boolean fundTransferEnabled;
    public String bankAddress;
    public String bankName;
    /**
     * Gson fills this list from the JSON key "payrollCardAccount", the same key
     * VerifyPasswordResponse uses as its field name.
     */
    @SerializedName("payrollCardAccount")
    public ArrayList<CardDetailsResponse.PayCardDetails> payCardAccount;
    /**
     * Read from the key "moneyearned_balance", not "available_balance".
     */
    @SerializedName("moneyearned_balance")
    public CardDetailsResponse.AvailableBalance available_balance;
    public CardProcessorConfiguration cardProcessorConfig;


    public class AvailableBalance implements Serializable {
        public CardDetailsResponse.AmountDetails amount;
    }

    public class AmountDetails implements Serializable {
        public double value;
        public String currencyCode;
    }

    public class PayCardDetails implements Serializable {
        /**
         * Filled from the JSON key "id".
         */
        @SerializedName("id")
        public String cardId;
        public String accountNumber;
        public String routingNumber;
        public BalanceDetails balance;
        public boolean transactionAlerts;
        public String expirationDate;
        public String nameOnCard;
        public String cardLastFour;
        public String ssnLastFour;
        public String cardMailedDate;
        public String cardStatusCode;
    }

    public class BalanceDetails implements Serializable {
        public double value;
        public String currencyCode;
    }
}
