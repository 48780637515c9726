/*
 * Reply to a one-time-password generation call, carrying only the shared status.
 */
package com.garrevex.model;

public class OTPGenerationModel {
    public CommonResponse status;
}
