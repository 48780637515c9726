/*
 * Reply saying separately whether an email address and a mobile number are available.
 */
package com.garrevex.model;

import java.io.Serializable;

public class EmailMobileAvailableResponse implements Serializable{
    public CommonResponse status;
    public boolean emailIDAvailable;
    public boolean mobileNumberAvailable;
}
