/*
 * Reply holding two disclaimer texts, each in English and Spanish, with the shared status.
 */
package com.garrevex.model;

public class DisclaimerResponse {
    public CommonResponse status;
    public Disclaimer disclaimer;

    public class Disclaimer {
        public ECA moneyEarnedECA;
        public ECA cardECA;
    }

    public class ECA {
        public String en;
        public String es;
    }
}
