/*
 * One pay card activity row. Every field is kept as the text the service sent, including date,
 * time, amount and balance, so callers must parse numbers and dates themselves.
 */
package com.garrevex.model;

import java.io.Serializable;

public class CardTransaction implements Serializable{
    public String transactionDate;
    public String transactionStatus;
    public String transactionType;
    public String transactionDescription;
    public String transactionDetail;
    public String transactionTime;
    public String transactionBalance;
    public String transactionAmount;
    public String debitCreditIndicator;
    public String utcOffset;
    public String merchantCity;
    public String merchantName;
    public String systemTimestamp;
}
