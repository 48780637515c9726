/*
 * Fee reply with a status, an RRN string and a numeric fee. Unlike the other models, its fields
 * are private and reached through getters and setters.
 */
package com.garrevex.model;

import java.io.Serializable;

public class MEFeeResponse implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private CommonResponse status;

    private String RRN;

    private double fee;

    public CommonResponse getStatus() {
        return status;
    }

    public void setStatus(CommonResponse status) {
        this.status = status;
    }

    public String getRRN() {
        return RRN;
    }

    public void setRRN(String RRN) {
        this.RRN = RRN;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }
}
