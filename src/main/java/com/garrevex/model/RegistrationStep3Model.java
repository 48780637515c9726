/*
 * Third registration step input: SSN plus a postal address with both state name and code.
 */
package com.garrevex.model;

public class RegistrationStep3Model {
    public String ssn;

    public String streetAddress;
    public String aptOrSuite;
    public String city;
    public String stateName;
    public String stateCode;
    public String postalCode;
}
