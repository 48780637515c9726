package com.garrevex.model;

import java.io.Serializable;

/**
 * Unlike its nested classes, this class is not Serializable.
 */
public class LocationItem {
    public double distance;
    public String typeName;
    public String displayName;
    public LocationItem.Coordinates coordinates;
    public LocationItem.Address address;
    public String name;
    public String id;

    public class Coordinates implements Serializable {
        public double latitude;
        public double longitude;
    }

    public class Address implements Serializable {
        public String street;
        public String city;
        public String state;
        public String country;
        /**
         * An int loses leading zeros: "02134" becomes 2134.
         */
        public int postalCode;
    }
}
