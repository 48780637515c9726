/*
 * Status block embedded in the reply models here: success flag, message and code.
 */
package com.garrevex.model;

import java.io.Serializable;

public class CommonResponse implements Serializable {
    public boolean success;
    public String message;
    public String code;
}
