/*
 * One question with its type and answer strings; CreatePayCardModel carries a list of these.
 */
package com.garrevex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
    public String question;
    public String type;
    public ArrayList<String> answer;
}
