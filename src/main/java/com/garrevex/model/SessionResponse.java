/*
 * Session reply after login: status, session id, site, the user's contact and personal details,
 * force-upgrade and terms fields, feature availability flags, and processor and card-upgrade
 * configurations. The support contacts and the policy base URL appear here directly as well as
 * inside the processor configuration.
 */
package com.garrevex.model;

public class SessionResponse {
    public CommonResponse status;
    public String session_id;
    public String site;
    public String siteName;
    public String emailContact;
    public String mobileNumber;
    public String firstName;
    public String lastName;
    public String dob;
    public String address1;
    public String address2;
    public String zip;
    public String city;
    public String state;
    public String employeeID;
    public String employeeState;
    public String forceUpgrade;
    public String forceUpgradeTo;
    public String tncVersion;
    public boolean instantCardIssuanceAvailable;
    public String payCardCustomerNumber;
    public boolean moneyEarnedAvailable;
    public CardProcessorConfiguration cardProcessorConfig;
    public CardUpgradeConfiguration cardUpgradeConfiguration;
    public String tncBaseURL;
    public String customerSupportNumber;
    public String customerSupportEmail;

    public boolean isCIPEnabled;
}
