/*
 * Transaction history reply; the entries sit one level down, in transHistory.item.
 */
package com.garrevex.model;

import java.util.ArrayList;

public class TransactionListResponse {
    public CommonResponse status;
    public TransactionHistory transHistory;

    public class TransactionHistory {
        public ArrayList<Transaction> item;
    }
}
