/*
 * Reply to adding an account: the shared status plus a deny reason carrying a code and its
 * description.
 */
package com.garrevex.model;

import java.io.Serializable;

public class AddAccountResponse implements Serializable {
    public CommonResponse status;
    public DenyReason denyReason;

    public class DenyReason {
        public String code;
        public String codeDescription;
    }

}
