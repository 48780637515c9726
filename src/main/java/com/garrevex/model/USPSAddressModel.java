/*
 * Address reply with status, two address lines, city, state code and name, and ZIP, all as text.
 */
package com.garrevex.model;

import java.io.Serializable;

public class USPSAddressModel implements Serializable {
    public CommonResponse status;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public String stateName;
}
