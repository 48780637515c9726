/*
 * One linked external bank account: institution name, last four digits, type, validation status,
 * expiry and renewal eligibility, all as text.
 */
package com.garrevex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankAccount implements Serializable {
    public String abaInstitutionName;
    public String accountLastFour;
    public String accountType;
    public String validationAccountStatus;
    public String accountExpirationDate;
    public String accountEligibleForRenewal;
    /**
     * Gson reads and writes this field under the JSON key "id".
     */
    @SerializedName("id")
    public String accountId;
}
