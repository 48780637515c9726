/*
 * One transaction history entry: id, numeric time, type, disposition, and separate amount, fee and
 * ME fee values.
 */
package com.garrevex.model;

public class Transaction {
    public String transId;
    public long transTime;
    public String type;
    public String disposition;
    public AmountDetails amount;
    public AmountDetails fee;
    public AmountDetails meFee;


    public class AmountDetails {
        public double value;
        public String currencyCode;
    }
}
