/*
 * Reply to unlinking an account: status plus a deny reason with a code and description.
 */
package com.garrevex.model;

import java.io.Serializable;

public class UnlinkAccountResponse implements Serializable {
    public CommonResponse status;
    public DenyReason denyReason;

    public class DenyReason {
        public String code;
        public String codeDescription;
    }
}
