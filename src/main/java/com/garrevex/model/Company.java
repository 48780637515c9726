/*
 * A Gson-mapped employer record, Serializable so it can be put into an Intent extra or a Bundle;
 * the remaining fields map by their own names.
 */
package com.garrevex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Company implements Serializable {
    /**
     * The employer id, read from JSON key "employer_id".
     */
    @SerializedName("employer_id")
    public String id;
    public String name;
    public String address1;
    public String city;
    public String state;
    public String zip;
}
