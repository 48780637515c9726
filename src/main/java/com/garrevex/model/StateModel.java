/*
 * Gson maps the getStates reply onto these nested classes: a status beside a list at
 * states.states, each entry holding a code and a display name.
 */
package com.garrevex.model;

import java.util.ArrayList;

/**
 * Reply of getStates: the states a card can be mailed to, under states.states.
 */
public class StateModel {
    public CommonResponse status;
    public StatesList states;

    public static class StatesList {
        public ArrayList<StatesData> states;

        public static class StatesData {
            public String code;
            public String name;

            public String getName() {
                return name;
            }

            public String getCode() {
                return code;
            }
        }
    }
}
