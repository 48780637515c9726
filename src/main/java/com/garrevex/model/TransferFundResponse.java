/*
 * Fund transfer reply: status plus the deny reason type shared with MoneyEarnedModel.
 */
package com.garrevex.model;

import java.io.Serializable;

public class TransferFundResponse implements Serializable {
    public CommonResponse status;
    public MoneyEarnedModel.DenyReason denyReason;
}
