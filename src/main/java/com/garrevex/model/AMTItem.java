/*
 * Holds one ATM search result: its distance and a nested location record. The record has a street
 * address, a latitude and longitude pair, an id, a name, a logo name, a description and service
 * flags for 24-hour access, deposits, off-premise siting, seasonal use and handicapped access.
 */
package com.garrevex.model;

import java.io.Serializable;

public class AMTItem {
    /**
     * No unit is fixed here; the number is stored as the service sends it.
     */
    public double distance;
    public AMTItem.ATMLocation atmLocation;

    public class ATMLocation implements Serializable {
        public AMTItem.ATMLocation.Address address;
        public AMTItem.ATMLocation.Coordinates coordinates;
        public String id;
        public String name;
        public String logoName;
        public boolean isAvailable24Hours;
        public boolean isDepositAvailable;
        public boolean isOffPremise;
        public String locationDescription;
        public boolean isHandicappedAccessible;
        public boolean isSeasonal;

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

        public class Coordinates implements Serializable {
            public double latitude;
            public double longitude;
        }
    }

}
