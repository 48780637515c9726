package com.garrevex.model;

import java.io.Serializable;

/**
 * One entry of ATMLocationsResponse.atmLocations.
 */
public class AMTItem {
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
             * Stored as int, so leading zeros are lost: "02134" becomes 2134. Text ZIP+4 values
             * cannot be parsed here.
             */
            public int postalCode;
        }

        public class Coordinates implements Serializable {
            public double latitude;
            public double longitude;
        }
    }

}
