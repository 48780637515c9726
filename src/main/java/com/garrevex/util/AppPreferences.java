/*
 * Stores the app's login, session, profile and card-feature settings in the default
 * SharedPreferences, through one cached static handle and a few typed put/get helpers that every
 * public accessor goes through. saveSession takes a server session response and spreads it over
 * many flat keys, including the card processor and card upgrade settings, while
 * saveCardProcessorConfig rewrites the same processor keys from a card details response. The
 * password and unlock PIN pass through SecureStorage encryption on write and decryption on read;
 * every other value is plain text or a boolean. Text and flag getters fall back to "" or a fixed
 * boolean when a key was never written, and clearPreferences wipes every key except the sign-up
 * flag.
 */
package com.garrevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garrevex.model.CardDetailsResponse;
import com.garrevex.model.CardProcessorConfiguration;
import com.garrevex.model.CardProcessorDisplayConfig;
import com.garrevex.model.CardUpgradeConfiguration;
import com.garrevex.model.SessionResponse;
import com.zendesk.util.StringUtils;

/**
 * Every member is static, so there is no instance to create; callers pass a Context on each call
 * only so the handle can be fetched the first time.
 */
public class AppPreferences {
    /**
     * Shared handle set on the first call and never replaced, so later calls read and write the
     * same default preferences file whatever Context they pass.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            // getDefaultSharedPreferences returns the app-wide file named after the package, so
            // any Context of the app reaches the same data.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value but a failed disk write is not reported.
        editor.apply();
    }

    private static String getString(Context context, String key, String defaultValue) {
        // Each key must keep one type: reading a key stored as a boolean through getString throws
        // ClassCastException.
        return getPreferences(context).getString(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    private static void putEncryptedString(Context context, String key, String value) {
        // Null and empty values are stored as they are, without encryption; passing null to
        // putString removes the key, so a later read gets the default.
        if (value == null || value.length() == 0) {
            putString(context, key, value);
            return;
        }
        // SecureStorage encrypts with a symmetric key it keeps in its own store and creates on
        // first use; the resulting ciphertext string is what lands in preferences.
        putString(context, key, SecureStorage.getInstance(context).encrypt(value));
    }

    private static String getEncryptedString(Context context, String key) {
        // A missing key reads as the empty default, which is returned at once with no decryption
        // attempt.
        String stored = getString(context, key, "");
        if (stored == null || stored.length() == 0) {
            return stored;
        }
        String value = SecureStorage.getInstance(context).decrypt(stored);
        // SecureStorage.decrypt returns an empty string when decryption throws, so when decryption
        // fails or yields nothing the raw stored text is handed back instead of an empty value.
        return value != null && value.length() > 0 ? value : stored;
    }

    public static String getAuthPassword(Context context) {
        // Stored encrypted; the getter returns plain text, or the empty string if none was saved.
        return getEncryptedString(context, "AUTH_PASSWORD_KEY");
    }

    public static void setAuthPassword(Context context, String value) {
        putEncryptedString(context, "AUTH_PASSWORD_KEY", value);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return getBoolean(context, "IS_FINGERPRINT_ENABLED", false);
    }

    public static void enableFingerprint(Context context) {
        putBoolean(context, "IS_FINGERPRINT_ENABLED", true);
    }

    public static void disableFingerprint(Context context) {
        putBoolean(context, "IS_FINGERPRINT_ENABLED", false);
    }

    public static boolean hasUnlockPin(Context context) {
        String pin = getString(context, "AUTH_UNLOCK_PIN_KEY", "");
        // Checks the stored ciphertext without decrypting it, so it needs no key access; a PIN
        // saved as empty or null counts as absent.
        return pin.length() > 0;
    }

    public static String getUnlockPin(Context context) {
        // Returns the decrypted PIN, falling back to the stored text if decryption fails, as for
        // the password.
        return getEncryptedString(context, "AUTH_UNLOCK_PIN_KEY");
    }

    public static void setUnlockPin(Context context, String value) {
        putEncryptedString(context, "AUTH_UNLOCK_PIN_KEY", value);
    }

    public static boolean hasUserSignedUp(Context context) {
        return getBoolean(context, "HAS_USER_SIGNED_UP", false);
    }

    /**
     * The only key that clearPreferences writes back after wiping the file.
     */
    public static void setHasUserSignedUp(Context context, boolean value) {
        putBoolean(context, "HAS_USER_SIGNED_UP", value);
    }

    //Employee cycle details
    public static void saveEmployeeCycleDetails(Context context, CardDetailsResponse value) {
        // The whole response goes under one key as a JSON string; reading it back needs
        // Gson.fromJson with CardDetailsResponse.
        putString(context, "EMPLOYEE_CYCLE_DETAILS", new Gson().toJson(value));
    }

    //Session response
    public static void saveSession(Context context, SessionResponse value) {
        // Spreads each response field over its own key. value and value.cardProcessorConfig must
        // be non-null: a NullPointerException part way through leaves the keys written so far in
        // place, since each put is applied on its own.
        setSessionId(context, value.session_id);
        setSite(context, value.site);
        setSiteName(context, value.siteName);
        setEmployeeId(context, value.employeeID);
        setEmployeeFirstName(context, value.firstName);
        setEmployeeLastName(context, value.lastName);
        setEmployeeDob(context, value.dob);
        setEmployeeEmail(context, value.emailContact);
        setMobileNumber(context, value.mobileNumber);
        setEmployeeEmploymentState(context, value.employeeState);
        setEmployeeAddress1(context, value.address1);
        setEmployeeAddress2(context, value.address2);
        setEmployeeCity(context, value.city);
        setEmployeeState(context, value.state);
        setEmployeeZip(context, value.zip);
        setLatestTncVersion(context, value.tncVersion);
        setTncBaseUrl(context, value.tncBaseURL);
        setMoneyEarnAvailable(context, value.moneyEarnedAvailable);
        setInstantCardIssuanceAvailable(context, value.instantCardIssuanceAvailable);
        setCustomerSupportNumber(context, value.customerSupportNumber);
        setCustomerSupportEmail(context, value.customerSupportEmail);
        setEmployeeCipFlag(context, value.isCIPEnabled);
        setPayCardCustomerNumber(context, value.payCardCustomerNumber);
        setSessionId(context, value.session_id);

        // These processor keys are the same set saveCardProcessorConfig writes, so whichever of
        // the two ran last decides what the card feature getters report.
        putString(context, "PAY_CARD_PROCESSOR", value.cardProcessorConfig.payCardProcessor);
        putString(context, "GARREVEX_CARD_PROGRAM_NAME", value.cardProcessorConfig.garrevexCardProgramName);
        putBoolean(context, "ACTIVATE_CARD_AVAILABLE", value.cardProcessorConfig.activateCardAvailable);
        putBoolean(context, "BLOCK_UNBLOCK_CARD_AVAILABLE", value.cardProcessorConfig.blockUnblockCardAvailable);
        putBoolean(context, "RESET_PIN_AVAILABLE", value.cardProcessorConfig.resetPINAvailable);
        putBoolean(context, "UPDATE_TXN_TEXT_ALERTS_AVAILABLE", value.cardProcessorConfig.updateTxnTextAlertsAvailable);
        putBoolean(context, "REPLACE_CARD_AVAILABLE", value.cardProcessorConfig.replaceCardAvailable);
        putBoolean(context, "CARD_TO_ACCOUNT_TRANSFER_AVAILABLE", value.cardProcessorConfig.cardToAccountTransferAvailable);
        putBoolean(context, "ATM_FINDER_AVAILABLE", value.cardProcessorConfig.atmFinderAvailable);
        putBoolean(context, "UPDATE_MOBILE_AVAILABLE", value.cardProcessorConfig.updateMobileAvailable);
        putBoolean(context, "UPDATE_EMAIL_AVAILABLE", value.cardProcessorConfig.updateEmailAvailable);
        putBoolean(context, "UPDATE_ADDRESS_AVAILABLE", value.cardProcessorConfig.updateAddressAvailable);
        putString(context, "SUPPORT_NUMBER", value.cardProcessorConfig.supportNumber);
        putString(context, "SUPPORT_EMAIL", value.cardProcessorConfig.supportEmail);
        putString(context, "BANK_NAME", value.cardProcessorConfig.bankName);
        putString(context, "BANK_ADDRESS", value.cardProcessorConfig.bankAddress);
        putString(context, "DISPLAY_MESSAGE", value.cardProcessorConfig.displayMessage);

        // Upgrade settings come last and are handled in a separate method because that part of the
        // response may be null.
        saveCardUpgradeConfiguration(context, value);
    }

    private static void saveCardUpgradeConfiguration(Context context, SessionResponse value) {
        CardUpgradeConfiguration cardUpgradeConfiguration = value.cardUpgradeConfiguration;
        // When the upgrade section is missing only the eligibility flag is reset; the stored
        // messages and site processor JSON keep their earlier values.
        if (cardUpgradeConfiguration != null) {
            putBoolean(context, "ELIGIBLE_FOR_CARD_UPGRADE", cardUpgradeConfiguration.eligibleForCardUpgrade);
            putString(context, "EN_CARD_UPGRADE_DISPLAY_MSG", cardUpgradeConfiguration.enCardUpgradeDisplayMsg);
            putString(context, "ES_CARD_UPGRADE_DISPLAY_MSG", cardUpgradeConfiguration.esCardUpgradeDisplayMsg);
            if (cardUpgradeConfiguration.eligibleForCardUpgrade) {
                // The site processor config is serialized only for eligible sites, so this key
                // holds whatever the last eligible session wrote, or nothing.
                putString(context, "SITE_CARD_PROCESSOR_CONFIG", new Gson().toJson(cardUpgradeConfiguration.siteCardProcessorConfig));
            }
        } else {
            // Without an upgrade section the site is treated as not eligible, so
            // isEligibleForCardUpgrade reads false.
            putBoolean(context, "ELIGIBLE_FOR_CARD_UPGRADE", false);
        }
    }

    public static CardProcessorConfiguration getCardProcessorConfiguration(Context context) {
        // Reads the JSON written by saveCardUpgradeConfiguration; Gson returns null for the empty
        // default, so the result is null when no eligible session has been saved.
        return new Gson().fromJson(getString(context, "SITE_CARD_PROCESSOR_CONFIG", ""), CardProcessorConfiguration.class);
    }

    public static void saveCardProcessorConfig(Context context, CardDetailsResponse value) {
        // Refreshes the processor keys from a card details response; value and its
        // cardProcessorConfig must be non-null. Unlike saveSession, it also updates the terms base
        // URL from the config.
        CardProcessorConfiguration config = value.cardProcessorConfig;

        putString(context, "PAY_CARD_PROCESSOR", config.payCardProcessor);
        putString(context, "GARREVEX_CARD_PROGRAM_NAME", config.garrevexCardProgramName);
        putBoolean(context, "ACTIVATE_CARD_AVAILABLE", config.activateCardAvailable);
        putBoolean(context, "BLOCK_UNBLOCK_CARD_AVAILABLE", config.blockUnblockCardAvailable);
        putBoolean(context, "RESET_PIN_AVAILABLE", config.resetPINAvailable);
        putBoolean(context, "UPDATE_TXN_TEXT_ALERTS_AVAILABLE", config.updateTxnTextAlertsAvailable);
        putBoolean(context, "REPLACE_CARD_AVAILABLE", config.replaceCardAvailable);
        putBoolean(context, "CARD_TO_ACCOUNT_TRANSFER_AVAILABLE", config.cardToAccountTransferAvailable);
        putBoolean(context, "ATM_FINDER_AVAILABLE", config.atmFinderAvailable);
        putBoolean(context, "UPDATE_EMAIL_AVAILABLE", config.updateEmailAvailable);
        putBoolean(context, "UPDATE_MOBILE_AVAILABLE", config.updateMobileAvailable);
        putBoolean(context, "UPDATE_ADDRESS_AVAILABLE", config.updateAddressAvailable);
        putString(context, "SUPPORT_NUMBER", config.supportNumber);
        putString(context, "SUPPORT_EMAIL", config.supportEmail);
        putString(context, "BANK_NAME", config.bankName);
        putString(context, "BANK_ADDRESS", config.bankAddress);
        putString(context, "DISPLAY_MESSAGE", config.displayMessage);
        setTncBaseUrl(context, config.tncBaseUrl);
    }

    /**
     * Text getters default to the empty string, and a null put removes the key, so none of them
     * returns null.
     */
    public static String getSessionId(Context context) {
        return getString(context, "SESSION_ID", "");
    }

    /**
     * Private setters such as this one are called only from saveSession, so these values change
     * only when a whole session is saved; the public setters let single profile fields be updated.
     */
    private static void setSessionId(Context context, String value) {
        putString(context, "SESSION_ID", value);
    }

    public static String getSite(Context context) {
        return getString(context, "SITE", "");
    }

    private static void setSite(Context context, String value) {
        putString(context, "SITE", value);
    }

    public static String getSiteName(Context context) {
        return getString(context, "SITE_NAME", "");
    }

    private static void setSiteName(Context context, String value) {
        putString(context, "SITE_NAME", value);
    }

    public static String getEmployeeId(Context context) {
        return getString(context, "EMPLOYEE_ID", "");
    }

    public static String getEmployeeFirstName(Context context) {
        return getString(context, "EMPLOYEE_FIRST_NAME", "");
    }

    private static void setEmployeeFirstName(Context context, String value) {
        putString(context, "EMPLOYEE_FIRST_NAME", value);
    }

    public static String getEmployeeLastName(Context context) {
        return getString(context, "EMPLOYEE_LAST_NAME", "");
    }

    private static void setEmployeeLastName(Context context, String value) {
        putString(context, "EMPLOYEE_LAST_NAME", value);
    }

    private static void setEmployeeId(Context context, String value) {
        putString(context, "EMPLOYEE_ID", value);
    }

    public static String getEmployeeDob(Context context) {
        return getString(context, "EMPLOYEE_DOB", "");
    }

    private static void setEmployeeDob(Context context, String value) {
        putString(context, "EMPLOYEE_DOB", value);
    }

    public static String getEmployeeEmail(Context context) {
        return getString(context, "EMPLOYEE_EMAIL", "");
    }

    public static void setEmployeeEmail(Context context, String value) {
        putString(context, "EMPLOYEE_EMAIL", value);
    }

    public static String getMobileNumber(Context context) {
        return getString(context, "MOBILE_NUMBER", "");
    }

    public static void setMobileNumber(Context context, String value) {
        putString(context, "MOBILE_NUMBER", value);
    }

    public static String getEmployeeEmploymentState(Context context) {
        return getString(context, "EMPLOYEE_EMPLOYMENT_STATE", "");
    }

    private static void setEmployeeEmploymentState(Context context, String value) {
        putString(context, "EMPLOYEE_EMPLOYMENT_STATE", value);
    }

    public static String getEmployeeAddress1(Context context) {
        return getString(context, "EMPLOYEE_ADDRESS1", "");
    }

    public static void setEmployeeAddress1(Context context, String value) {
        putString(context, "EMPLOYEE_ADDRESS1", value);
    }

    public static String getEmployeeAddress2(Context context) {
        return getString(context, "EMPLOYEE_ADDRESS2", "");
    }

    public static void setEmployeeAddress2(Context context, String value) {
        putString(context, "EMPLOYEE_ADDRESS2", value);
    }

    public static String getEmployeeCity(Context context) {
        return getString(context, "EMPLOYEE_CITY", "");
    }

    public static void setEmployeeCity(Context context, String value) {
        putString(context, "EMPLOYEE_CITY", value);
    }

    public static String getEmployeeState(Context context) {
        return getString(context, "EMPLOYEE_STATE", "");
    }

    public static void setEmployeeState(Context context, String value) {
        putString(context, "EMPLOYEE_STATE", value);
    }

    public static String getEmployeeZip(Context context) {
        return getString(context, "EMPLOYEE_ZIP", "");
    }

    public static void setEmployeeZip(Context context, String value) {
        putString(context, "EMPLOYEE_ZIP", value);
    }

    private static void setLatestTncVersion(Context context, String value) {
        putString(context, "LATEST_TNC_VERSION", value);
    }

    /**
     * Public because both saveSession and saveCardProcessorConfig write this key, each from a
     * different source.
     */
    public static void setTncBaseUrl(Context context, String value) {
        putString(context, "TNC_BASE_URL", value);
    }

    public static String getTncBaseUrl(Context context) {
        return getString(context, "TNC_BASE_URL", "");
    }

    private static void setMoneyEarnAvailable(Context context, boolean value) {
        putBoolean(context, "MONEY_EARN_AVAILABLE", value);
    }

    public static boolean isMoneyEarnAvailable(Context context) {
        // Session flags such as this one default to false when no session has been saved.
        return getBoolean(context, "MONEY_EARN_AVAILABLE", false);
    }

    private static void setInstantCardIssuanceAvailable(Context context, boolean value) {
        putBoolean(context, "INSTANT_CARD_ISSUANCE_AVAILABLE", value);
    }

    public static boolean isInstantCardIssuanceAvailable(Context context) {
        return getBoolean(context, "INSTANT_CARD_ISSUANCE_AVAILABLE", false);
    }

    public static void setCustomerSupportNumber(Context context, String value) {
        putString(context, "CUSTOMER_SUPPORT_NUMBER", value);
    }

    public static String getCustomerSupportEmail(Context context) {
        return getString(context, "CUSTOMER_SUPPORT_EMAIL", "");
    }

    public static void setCustomerSupportEmail(Context context, String value) {
        putString(context, "CUSTOMER_SUPPORT_EMAIL", value);
    }

    public static String getPayCardCustomerNumber(Context context) {
        return getString(context, "PAY_CARD_CUSTOMER_NUMBER", "");
    }

    private static void setPayCardCustomerNumber(Context context, String value) {
        putString(context, "PAY_CARD_CUSTOMER_NUMBER", value);
    }

    private static void setEmployeeCipFlag(Context context, boolean value) {
        putBoolean(context, "EMPLOYEE_CIP_FLAG", value);
    }

    public static boolean isEmployeeCipFlag(Context context) {
        return getBoolean(context, "EMPLOYEE_CIP_FLAG", false);
    }

    public static boolean isAtmFinderAvailable(Context context) {
        // Card feature flags default to true, so before any processor config is saved every card
        // feature reports as available.
        return getBoolean(context, "ATM_FINDER_AVAILABLE", true);
    }

    public static boolean isBlockUnblockCardAvailable(Context context) {
        return getBoolean(context, "BLOCK_UNBLOCK_CARD_AVAILABLE", true);
    }


    public static boolean isResetPinAvailable(Context context) {
        return getBoolean(context, "RESET_PIN_AVAILABLE", true);
    }

    public static boolean isUpdateTxnTextAlertsAvailable(Context context) {
        return getBoolean(context, "UPDATE_TXN_TEXT_ALERTS_AVAILABLE", true);
    }

    public static boolean isReplaceCardAvailable(Context context) {
        return getBoolean(context, "REPLACE_CARD_AVAILABLE", true);
    }

    public static boolean isActivateCardAvailable(Context context) {
        return getBoolean(context, "ACTIVATE_CARD_AVAILABLE", true);
    }

    public static boolean isCardToAccountTransferAvailable(Context context) {
        return getBoolean(context, "CARD_TO_ACCOUNT_TRANSFER_AVAILABLE", true);
    }

    public static boolean isDirectDepositEnabled(Context context) {
        return getBoolean(context, "DIRECT_DEPOSIT_AVAILABLE", true);
    }

    public static boolean hasAnyCardFeature(Context context) {
        // The display config is parsed before the flags are checked, even when a flag alone
        // settles the result.
        CardProcessorDisplayConfig config = getCardProcessorDisplayConfig(context);

        // True if any of the six card action flags is true, each counting as true when never
        // written, or if the parsed display config holds an entry for any of the six. Example: all
        // six flags saved false but a display config with resetPIN set gives true; only all six
        // false plus a config that is null or has none of the six entries gives false. The ATM
        // finder and profile update flags play no part.
        return getBoolean(context, "ACTIVATE_CARD_AVAILABLE", true) ||
               getBoolean(context, "BLOCK_UNBLOCK_CARD_AVAILABLE", true) ||
               getBoolean(context, "RESET_PIN_AVAILABLE", true) ||
               getBoolean(context, "UPDATE_TXN_TEXT_ALERTS_AVAILABLE", true) ||
               getBoolean(context, "REPLACE_CARD_AVAILABLE", true) ||
               getBoolean(context, "CARD_TO_ACCOUNT_TRANSFER_AVAILABLE", true) ||
               config != null && (config.activateCard != null ||
                                  config.blockUnblock != null ||
                                  config.resetPIN != null ||
                                  config.updateTxnTextAlerts != null ||
                                  config.replaceCard != null ||
                                  config.cardToAccountTransfer != null);
    }

    public static boolean isUpdateMobileAvailable(Context context) {
        return getBoolean(context, "UPDATE_MOBILE_AVAILABLE", true);
    }

    public static boolean isUpdateEmailAvailable(Context context) {
        return getBoolean(context, "UPDATE_EMAIL_AVAILABLE", true);
    }

    public static boolean isUpdateAddressAvailable(Context context) {
        return getBoolean(context, "UPDATE_ADDRESS_AVAILABLE", true);
    }

    public static String getSupportNumber(Context context) {
        return getString(context, "SUPPORT_NUMBER", "");
    }

    public static void setSupportNumber(Context context, String value) {
        putString(context, "SUPPORT_NUMBER", value);
    }

    public static void setSupportEmail(Context context, String value) {
        putString(context, "SUPPORT_EMAIL", value);
    }

    public static String getBankName(Context context) {
        return getString(context, "BANK_NAME", "");
    }

    public static String getBankAddress(Context context) {
        return getString(context, "BANK_ADDRESS", "");
    }

    public static CardProcessorDisplayConfig getCardProcessorDisplayConfig(Context context) {
        // The stored display message text is parsed by AppUtils.parseDisplayConfig on every call
        // rather than cached.
        return AppUtils.parseDisplayConfig(getString(context, "DISPLAY_MESSAGE", ""));
    }

    public static String getPayCardProcessor(Context context) {
        return getString(context, "PAY_CARD_PROCESSOR", "");
    }

    public static String getGarrevexCardProgramName(Context context) {
        return getString(context, "GARREVEX_CARD_PROGRAM_NAME", "");
    }

    public static boolean isEligibleForCardUpgrade(Context context) {
        return getBoolean(context, "ELIGIBLE_FOR_CARD_UPGRADE", false);
    }

    public static void resetEligibleForCardUpgrade(Context context) {
        // Clears only the flag; the upgrade messages and site processor JSON stay stored.
        putBoolean(context, "ELIGIBLE_FOR_CARD_UPGRADE", false);
    }

    public static String getEnCardUpgradeDisplayMsg(Context context) {
        return getString(context, "EN_CARD_UPGRADE_DISPLAY_MSG", "");
    }

    public static String getEsCardUpgradeDisplayMsg(Context context) {
        return getString(context, "ES_CARD_UPGRADE_DISPLAY_MSG", "");
    }

    public static boolean isPaySignProcessor(Context context, boolean useCardProcessorConfiguration) {
        String payCardProcessor = getPayCardProcessor(context);
        // When the flag is set, the processor name comes from the stored site upgrade config
        // instead of the current PAY_CARD_PROCESSOR value, so the caller must be sure that config
        // has been saved.
        if (useCardProcessorConfiguration) {
            payCardProcessor = getCardProcessorConfiguration(context).payCardProcessor;
        }
        // Only an exact, case-sensitive match with the literal counts; null, empty, or a value
        // differing only in letter case gives false.
        return payCardProcessor != null && !StringUtils.isEmpty(payCardProcessor) && "PAYSIGN".equals(payCardProcessor);
    }

    public static void clearPreferences(Context context) {
        // The sign-up flag is read before the wipe and written back after it, so it is the one
        // value that survives; the password, PIN, session and profile keys are all removed.
        boolean hasUserSignedUp = hasUserSignedUp(context);
        getPreferences(context).edit().clear().apply();
        // Both edits are applied in order, so the clear does not undo the restored flag.
        setHasUserSignedUp(context, hasUserSignedUp);
    }
}
