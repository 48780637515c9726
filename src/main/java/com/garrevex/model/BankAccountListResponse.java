/*
 * Reply listing the user's linked external funding accounts with the shared status.
 */
package com.garrevex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BankAccountListResponse implements Serializable {
    public CommonResponse status;
    public ArrayList<BankAccount> extFundAccountList;
}
