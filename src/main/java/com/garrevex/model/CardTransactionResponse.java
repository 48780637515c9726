/*
 * One page of pay card activity: status, reposition date, time and timestamp markers, a
 * more-records indicator, last balance and record count, all as text.
 */
package com.garrevex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CardTransactionResponse implements Serializable {
    public CommonResponse status;
    public String repositionDate;
    public String repositionTime;
    public String repositionDateComplement;
    public String repositionTimestamp;
    public String moreIndicator;
    public String lastHistoryBalance;
    public String numberOfRecords;
    public ArrayList<CardTransaction> payCardActivity;
}
