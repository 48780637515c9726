/*
 * ATM search reply with the shared status, a total count, and two result lists: generic locations
 * and ATM entries.
 */
package com.garrevex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ATMLocationsResponse implements Serializable {
    public CommonResponse status;
    public int totalFound;
    public ArrayList<LocationItem> locationCoordinates;
    public ArrayList<AMTItem> atmLocations;
}
