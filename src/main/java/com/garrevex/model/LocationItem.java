/*
 * One generic location from a search: distance, type and display names, coordinates, postal
 * address, name and id. Its Coordinates and Address types have the same fields as those nested in
 * AMTItem, but they are separate classes, so values cannot be passed between them.
 */
package com.garrevex.model;

import java.io.Serializable;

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
         * Kept as text, so leading zeros and ZIP+4 codes stay as sent: "02134", "78701-1234".
         */
        public String postalCode;
    }
}
