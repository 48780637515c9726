/*
 * User profile reply: status, site, upgrade and terms fields, support contacts, mobile number,
 * allowed login methods, processor configuration, a login token, a deny reason, and flags for
 * whether a date of birth and an SSN are on file.
 */
package com.garrevex.model;

import java.util.ArrayList;

public class UserProfileResponse {
    public CommonResponse status;
    public String site;
    public String forceUpgrade;
    public String forceUpgradeTo;
    public String tncVersion;
    public String tncBaseURL;
    public String customerSupportNumber;
    public String customerSupportEmail;
    public String mobileNumber;
    public UserProfileResponse.AuthPolicy authPolicy;
    public CardProcessorConfiguration cardProcessorConfig;
    /**
     * Held as an int, while VerifyPasswordResponse keeps its token as a string.
     */
    public int loginToken;
    public UserProfileResponse.DenyReason denyReason;
    public boolean isDOBPresent;
    public boolean isSSNPresent;

    public class AuthPolicy {
        public ArrayList<UserProfileResponse.LoginMethod> method;
    }

    public class LoginMethod {
        /**
         * Each login method pairs a type with a location string.
         */
        public String type;
        public String location;
    }

    public class DenyReason {
        public String code;
        public String codeDescription;
    }
}
