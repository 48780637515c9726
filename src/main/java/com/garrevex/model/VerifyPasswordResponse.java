/*
 * Password check reply: status, a verification token and pay card accounts, reusing
 * CardDetailsResponse.PayCardDetails for each entry.
 */
package com.garrevex.model;

import java.io.Serializable;
import java.util.List;

public class VerifyPasswordResponse implements Serializable {
    public CommonResponse status;
    public List<CardDetailsResponse.PayCardDetails> payrollCardAccount;
    public String verificationToken;
}
