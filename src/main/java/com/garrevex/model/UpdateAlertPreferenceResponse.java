/*
 * Reply to an alert preference update, carrying only the shared status.
 */
package com.garrevex.model;

public class UpdateAlertPreferenceResponse {
    public CommonResponse status;
}
