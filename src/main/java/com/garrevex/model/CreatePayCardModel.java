/*
 * Reply to pay card creation: status, card and account numbers, last four digits, response code
 * and text, RRN, and the idology transaction id with its questions.
 */
package com.garrevex.model;

import java.util.ArrayList;

public class CreatePayCardModel {
    public CommonResponse status;
    public String pan;
    public String accountNumber;
    public String cardLastFour;
    public String responseCode;
    public String responseDescription;
    public String RRN;
    public String idologyTxnIDNumber;
    public ArrayList<Question> idologyQuestion;
}
