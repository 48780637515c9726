/*
 * Pay cycle state for the ME service: service state, paycheck date, available balance, remaining
 * transactions, English and Spanish disable messages, minimum load amount, pay period bounds and
 * last-processed mark. Only the balance and the minimum load are numeric; the dates and the count
 * are strings.
 */
package com.garrevex.model;

import java.io.Serializable;

public class MECycleResponse implements Serializable {
    public CommonResponse status;
    public String mePayCardServiceState;
    public String paycheck_date;
    public MECycleResponse.AvailableBalance available_balance;
    public String remainingTxns;
    public String enMEDisableDisplayMsg;
    public String esMEDisableDisplayMsg;
    public double minLoadAmount;
    public String payPeriodStartDate;
    public String payPeriodEndDate;
    public String lastProcessed;

    public class AvailableBalance implements Serializable {
        public MECycleResponse.AmountDetails amount;
    }

    public class AmountDetails implements Serializable {
        public double value;
        public String currencyCode;
    }
}
