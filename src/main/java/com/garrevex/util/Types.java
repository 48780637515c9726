/*
 * Groups the app's shared enums; two of them carry fixed string codes that toString returns, and
 * the rest are plain constants.
 */
package com.garrevex.util;

public class Types {
    public enum CardStatus {
        CARD_ACTIVE("1"),
        CARD_HOT("2"),
        CARD_WARM("4"),
        CARD_WAITING_FOR_ACTIVATION("7"),
        CARD_COMPROMISED("8"),
        CARD_CLOSED("9");

        final String code;

        CardStatus(String newCode) {
            code = newCode;
        }

        @Override
        public String toString() {
            // toString returns the code, not the name: for example CARD_HOT prints as "2", so
            // string concatenation yields the code.
            return code;
        }
    };
    public enum ContactType {URL, PHONE};

    public enum ApplicationStatus {
        ADDED("01"),
        SUBMITTED("02"),
        APPROVED("03"),
        FAILED("04"),
        LOCKED("05"),
        RESUBMITTED("06"),
        INACTIVE("07"),
        DELETED("08"),
        EXPIRED("09");

        final String code;

        ApplicationStatus(String newCode) {
            code = newCode;
        }

        @Override
        public String toString() {
            // Same pattern with two-digit codes: SUBMITTED prints as "02", while valueOf still
            // expects the constant name, not the code.
            return code;
        }
    }

    public enum Choice {D, S}
    public enum Category {C, D}

    public enum UpdateAction {MOBILE_UPDATE, EMAIL_UPDATE, ADDRESS_UPDATE, RESEND_OTP}
    public enum AuthResult {SUCCESS, DENIED, SESSION_EXPIRED, MAINTENANCE_MODE, ERROR, EXCEPTION, INVALID_ACTION}
    public enum AccountState {ACTIVE, TERMINATED }
    public enum ToggleState {ENABLED, DISABLED }
    public enum Outcome {SUCCEEDED, FAILED }
    public enum MessageLevel {WARNING, ERROR, INFORMATION}
}
