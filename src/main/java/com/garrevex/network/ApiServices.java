/*
 * Declares the REST endpoints as two Retrofit interfaces, which ApiClient.createService turns into
 * implementations. Each method describes one HTTP call and returns an unstarted Call that runs
 * once, through execute or enqueue; Gson parses its JSON reply into the named model. QueryApi
 * passes its arguments in the URL query and in headers, while every MutatingApi method is
 * form-encoded and sends its @Field arguments in the body. Most methods identify the caller with
 * USERSESSIONID and COMPANYID headers, and ApiClient adds the Authorization header. Paths begin
 * with a slash, so Retrofit resolves them against the host of the base URL and drops any path the
 * base URL has.
 */
package com.garrevex.network;

import com.garrevex.model.ATMLocationsResponse;
import com.garrevex.model.AddAccountResponse;
import com.garrevex.model.BankAccountListResponse;
import com.garrevex.model.BlockCardResponse;
import com.garrevex.model.CardDetailsResponse;
import com.garrevex.model.CardTransactionResponse;
import com.garrevex.model.CompanyListResponse;
import com.garrevex.model.CreatePayCardModel;
import com.garrevex.model.DisclaimerResponse;
import com.garrevex.model.EmailMobileAvailableResponse;
import com.garrevex.model.MECycleResponse;
import com.garrevex.model.MEFeeResponse;
import com.garrevex.model.MoneyEarnedModel;
import com.garrevex.model.OTPGenerationModel;
import com.garrevex.model.SessionResponse;
import com.garrevex.model.StateModel;
import com.garrevex.model.TransactionListResponse;
import com.garrevex.model.TransferFundResponse;
import com.garrevex.model.USPSAddressModel;
import com.garrevex.model.UnlinkAccountResponse;
import com.garrevex.model.UpdateAlertPreferenceResponse;
import com.garrevex.model.UserProfileResponse;
import com.garrevex.model.VerifyPasswordResponse;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * All the statically defined api are grouped into interfaces.
 */
public class ApiServices {

    /**
     * Services that pass their parameters as query strings and headers.
     */
    public interface QueryApi {

        /**
         * Sends no session or company header; payCardProcessor is the only argument, and Retrofit
         * leaves the query out when it is null.
         */
        @GET("/disclaimer")
        Call<DisclaimerResponse> getDisclaimer(@Query("payCardProcessor") String payCardProcessor);

        /**
         * Sends headers only, no query; in every method that has the header, the siteID argument
         * is sent under the name COMPANYID.
         */
        @GET("/users/transactions")
        Call<TransactionListResponse> getTransactions(@Header("USERSESSIONID") String sessionId,
                                                      @Header("COMPANYID") String siteID);

        /**
         * get_paycard_accounts is a plain string query sent as given; getCardDetails sends a query
         * with the same name.
         */
        @GET("/users/cycle")
        Call<MECycleResponse> getCycle(@Header("USERSESSIONID") String sessionId,
                                       @Header("COMPANYID") String siteID,
                                       @Query("get_paycard_accounts") String payCardAccounts);

        /**
         * Sends COMPANYID but no session header; employee_id, email and mobile_number are
         * URL-encoded by Retrofit, and any null one is dropped.
         */
        @GET("/mobile_email/is_available")
        Call<EmailMobileAvailableResponse> checkEmailMobileAvailable(@Query("employee_id") String empID,
                                                                     @Query("email") String email,
                                                                     @Query("mobile_number") String mobile,
                                                                     @Header("COMPANYID") String siteID);

        /**
         * Sends seven query values plus both headers, each a String the caller formats; Retrofit
         * omits any null one, so the URL holds only the values that are set.
         */
        @GET("/users/cardactivity")
        Call<CardTransactionResponse> getCardActivity(@Query("card_account_id") String cardAccountID,
                                                      @Query("card_last_four") String cardLastFour,
                                                      @Query("reposition_date_complement") String repositionDateComplement,
                                                      @Query("reposition_date") String repDate,
                                                      @Query("reposition_time") String repTime,
                                                      @Query("reposition_timestamp") String repTimestamp,
                                                      @Query("lastHistory_balance") String lastHistBalance,
                                                      @Header("USERSESSIONID") String sessionId,
                                                      @Header("COMPANYID") String siteID);

        /**
         * Shares the /session path with createSession but uses DELETE with no body;
         * SessionManager.logout calls it and ignores the reply's content.
         */
        @DELETE("/session")
        Call<UserProfileResponse> deleteSession(@Header("USERSESSIONID") String sessionId,
                                                @Header("COMPANYID") String siteID);

        /**
         * Same path as the two payroll card create methods in MutatingApi; only the GET method
         * tells this call apart from them.
         */
        @GET("/users/payrollcard")
        Call<CardDetailsResponse> getCardDetails(@Header("USERSESSIONID") String sessionId,
                                                 @Header("COMPANYID") String siteID,
                                                 @Query("get_paycard_accounts") String getPaycardAccounts);

        /**
         * Coordinates travel as strings, so their precision and format are whatever the caller's
         * text holds.
         */
        @GET("/atm_locations")
        Call<ATMLocationsResponse> getAtmLocations(@Query("latitude") String latitude,
                                                   @Query("longitude") String longitude,
                                                   @Header("USERSESSIONID") String sessionId,
                                                   @Header("COMPANYID") String siteID);

        /**
         * Sends headers only and parses the reply into StateModel.
         */
        @GET("/paycard/states")
        Call<StateModel> getStates(@Header("USERSESSIONID") String sessionId,
                                   @Header("COMPANYID") String siteID);


        /**
         * Sends postal_code and parses the reply into ATMLocationsResponse, the same type
         * getAtmLocations uses.
         */
        @GET("/location_coordinates")
        Call<ATMLocationsResponse> getLocationCoordinates(@Query("postal_code") String zipCode,
                                                          @Header("USERSESSIONID") String sessionId,
                                                          @Header("COMPANYID") String siteID);

        /**
         * The path ends in extfndaccts, while the add, confirm and unlink methods in MutatingApi
         * use extfndacct; the card is named by account id and last four in the query.
         */
        @GET("/users/payrollcard/extfndaccts")
        Call<BankAccountListResponse> getLinkedAccounts(@Query("card_account_id") String cardAccountID,
                                                        @Query("card_last_four") String cardLastFour,
                                                        @Header("USERSESSIONID") String sessionID,
                                                        @Header("COMPANYID") String siteID);

        /**
         * Sends only employer_id and employee_id, with neither a session header nor a company
         * header.
         */
        @GET("/users/profile")
        Call<UserProfileResponse> getUserProfile(@Query("employer_id") String employerId,
                                                 @Query("employee_id") String employeeId);

        /**
         * The amount goes into the query as the caller's text, so 25.00 appears in the URL as
         * transaction_amount=25.00.
         */
        @GET("/users/money_earned_fee")
        Call<MEFeeResponse> getMoneyEarnedFee(@Query("transaction_amount") String transactionAmount,
                                              @Header("USERSESSIONID") String sessionID,
                                              @Header("COMPANYID") String siteID);

        /**
         * Sends no headers; Retrofit URL-encodes searchQuery, so a space or other reserved
         * character in it is escaped in the URL.
         */
        @GET("/companies")
        Call<CompanyListResponse> searchCompanies(@Query("searchQuery") String searchQuery,
                                                  @Query("searchType") String searchType);
    }

    /**
     * Services that send their parameters as form fields.
     */
    public interface MutatingApi {

        /**
         * Sends the otp field with both session headers; validateOtpWithRequest posts to the same
         * path with identifying fields instead of headers.
         */
        @FormUrlEncoded
        @POST("/validate_otp")
        Call<OTPGenerationModel> validateOtp(@Field("otp") String code,
                                             @Header("USERSESSIONID") String sessionID,
                                             @Header("COMPANYID") String siteID);

        /**
         * Sends employee_id, dob and ssn as form fields with COMPANYID only, and parses the reply
         * into SessionResponse, as createSession and signUp do.
         */
        @FormUrlEncoded
        @POST("/users/verify")
        Call<SessionResponse> verifyUser(@Field("employee_id") String employeeId,
                                         @Field("dob") String enteredDOB,
                                         @Field("ssn") String enteredSSN,
                                         @Header("COMPANYID") String siteID);

        /**
         * Sends no headers; the fields request_type, ssnLastFour, mobile_number, email_id and
         * language match requestEmailOtpForUser, and with otp added they match
         * validateOtpWithRequest.
         */
        @FormUrlEncoded
        @POST("/otps")
        Call<OTPGenerationModel> requestOtp(@Field("request_type") String requestType,
                                            @Field("ssnLastFour") String ssn4,
                                            @Field("mobile_number") String mobileNumber,
                                            @Field("email_id") String emailId,
                                            @Field("language") String language);

        /**
         * Same /otps path as requestOtp, with a different field set and a COMPANYID header; body
         * fields follow parameter order, so language comes last even though the header parameter
         * sits before it.
         */
        @FormUrlEncoded
        @POST("/otps")
        Call<OTPGenerationModel> requestOtpForUser(@Field("employee_id") String employeeId,
                                                   @Field("mobile_number") String mobileNumber,
                                                   @Field("dob") String dob,
                                                   @Field("ssnLastFour") String ssn4,
                                                   @Header("COMPANYID") String siteID,
                                                   @Field("language") String language);

        /**
         * Posts the five address fields with both headers; an empty address2 is sent as an empty
         * field, while a null one is left out.
         */
        @FormUrlEncoded
        @POST("/address_validation")
        Call<USPSAddressModel> validateAddress(@Field("address1") String address1,
                                               @Field("address2") String address2,
                                               @Field("city") String city,
                                               @Field("state") String state,
                                               @Field("zip") String zip,
                                               @Header("USERSESSIONID") String sessionID,
                                               @Header("COMPANYID") String siteID);

        /**
         * The cardNumber argument is sent as card_last_four and refNum as rrn; the amount and fees
         * are strings sent as given.
         */
        @FormUrlEncoded
        @POST("/users/money_earned")
        Call<MoneyEarnedModel> submitMoneyEarned(@Field("transaction_type") String transactionType,
                                                 @Field("rrn") String refNum,
                                                 @Field("transaction_amount") String amount,
                                                 @Field("fees") String fees,
                                                 @Field("account_number") String account,
                                                 @Field("card_last_four") String cardNumber,
                                                 @Header("USERSESSIONID") String sessionID,
                                                 @Header("COMPANYID") String siteID);

        /**
         * Posts to /session with no headers; the mobile number goes in username and the password
         * in auth_data, alongside the device and app details the caller passes.
         */
        @FormUrlEncoded
        @POST("/session")
        Call<SessionResponse> createSession(@Field("username") String mobileNumber,
                                            @Field("auth_data") String mobilePassword,
                                            @Field("twoFactorAuth") String twoFactorAuth,
                                            @Field("language") String language,
                                            @Field("mobilePlatform") String mobilePlatform,
                                            @Field("mobileDeviceId") String deviceId,
                                            @Field("mobileBrand") String manufacturer,
                                            @Field("mobileModel") String model,
                                            @Field("mobileLanguage") String mobileLanguage,
                                            @Field("mobileOSVersion") String mobileOSVersion,
                                            @Field("garrevexAppVersion") String garrevexAppVersion);

        /**
         * PUT to /user, singular; it shares update_type, mobile_number and email_id with
         * requestUpdateOtp and adds address fields, verification_token and otp.
         */
        @FormUrlEncoded
        @PUT("/user")
        Call<OTPGenerationModel> updateUser(@Field("update_type") String updateType,
                                            @Field("mobile_number") String mobile,
                                            @Field("email_id") String email,
                                            @Field("address1") String address1,
                                            @Field("address2") String address2,
                                            @Field("city") String city,
                                            @Field("zip") String zip,
                                            @Field("state") String state,
                                            @Field("verification_token") String verificationToken,
                                            @Field("otp") String otp,
                                            @Header("USERSESSIONID") String sessionID,
                                            @Header("COMPANYID") String siteID);

        /**
         * Shares its path with createPayrollCardWithSecurityQuestions; this variant sends only the
         * base fields, with dob and ssn in the form body.
         */
        @FormUrlEncoded
        @POST("/users/payrollcard")
        Call<CreatePayCardModel> createPayrollCard(@Field("mobile_number") String mobile,
                                                   @Field("first_name") String firstName,
                                                   @Field("last_name") String lastName,
                                                   @Field("address1") String address1,
                                                   @Field("address2") String address2,
                                                   @Field("state") String state,
                                                   @Field("city") String city,
                                                   @Field("zip") String zip,
                                                   @Field("dob") String dob,
                                                   @Field("ssn") String ssn,
                                                   @Field("email_id") String email,
                                                   @Field("ipAddress") String ipAddress,
                                                   @Field("deviceID") String deviceID,
                                                   @Header("USERSESSIONID") String sessionID,
                                                   @Header("COMPANYID") String siteID,
                                                   @Field("language") String language);

        /**
         * Adds txn_id_number, three question type and answer pairs, and rrn to the fields of
         * createPayrollCard, all posted to the same path.
         */
        @FormUrlEncoded
        @POST("/users/payrollcard")
        Call<CreatePayCardModel> createPayrollCardWithSecurityQuestions(@Field("mobile_number") String mobile,
                                                                        @Field("first_name") String firstName,
                                                                        @Field("last_name") String lastName,
                                                                        @Field("address1") String address1,
                                                                        @Field("address2") String address2,
                                                                        @Field("state") String state,
                                                                        @Field("city") String city,
                                                                        @Field("zip") String zip,
                                                                        @Field("dob") String dob,
                                                                        @Field("ssn") String ssn,
                                                                        @Field("email_id") String email,
                                                                        @Field("ipAddress") String ipAddress,
                                                                        @Field("txn_id_number") String transactionId,
                                                                        @Field("question1_type") String question1Type,
                                                                        @Field("question1_answer") String question1Answer,
                                                                        @Field("question2_type") String question2Type,
                                                                        @Field("question2_answer") String question2Answer,
                                                                        @Field("question3_type") String question3Type,
                                                                        @Field("question3_answer") String question3Answer,
                                                                        @Field("rrn") String refNum,
                                                                        @Field("deviceID") String deviceID,
                                                                        @Header("USERSESSIONID") String sessionID,
                                                                        @Header("COMPANYID") String siteID,
                                                                        @Field("language") String language);

        /**
         * The three flags are primitive booleans, so they are never omitted; Retrofit sends each
         * one as the text true or false.
         */
        @FormUrlEncoded
        @PUT("/users/payrollcard/alert_preference")
        Call<UpdateAlertPreferenceResponse> updateAlertPreference(@Field("card_last_four") String cardLastFour,
                                                                  @Field("balance_alerts") boolean isEnabled,
                                                                  @Field("transaction_alerts") boolean isTxnEnabled,
                                                                  @Field("high_risk_transaction_alerts") boolean isHighRiskEnabled,
                                                                  @Header("USERSESSIONID") String sessionID,
                                                                  @Header("COMPANYID") String siteID);

        /**
         * The newPassword argument is sent under auth_data, the same field name createSession uses
         * for the password.
         */
        @FormUrlEncoded
        @POST("/verify_password")
        Call<VerifyPasswordResponse> verifyPassword(@Field("auth_data") String newPassword,
                                                    @Header("USERSESSIONID") String sessionID,
                                                    @Header("COMPANYID") String siteID);

        /**
         * Sends both session headers plus request_type and language.
         */
        @FormUrlEncoded
        @POST("/email/otps")
        Call<OTPGenerationModel> requestEmailOtp(@Field("request_type") String requestType,
                                                 @Header("USERSESSIONID") String sessionID,
                                                 @Header("COMPANYID") String siteID,
                                                 @Field("language") String language);


        /**
         * Same path as requestEmailOtp but with no headers; it sends the same identifying fields
         * requestOtp does.
         */
        @FormUrlEncoded
        @POST("/email/otps")
        Call<OTPGenerationModel> requestEmailOtpForUser(@Field("request_type") String requestType,
                                                        @Field("ssnLastFour") String ssn4,
                                                        @Field("mobile_number") String mobileNumber,
                                                        @Field("email_id") String emailId,
                                                        @Field("language") String language);


        /**
         * Posts to /otps/update with both headers; language is the last field in the body.
         */
        @FormUrlEncoded
        @POST("/otps/update")
        Call<OTPGenerationModel> requestUpdateOtp(@Field("update_type") String updateType,
                                                  @Field("mobile_number") String mobileNumber,
                                                  @Field("email_id") String emailId,
                                                  @Header("USERSESSIONID") String sessionID,
                                                  @Header("COMPANYID") String siteID,
                                                  @Field("language") String language);


        /**
         * POST on extfndacct; confirmExternalAccount uses PUT and unlinkExternalAccount uses
         * DELETE on the same path, so the HTTP method alone picks the operation.
         */
        @FormUrlEncoded
        @POST("/users/payrollcard/extfndacct")
        Call<AddAccountResponse> addExternalAccount(@Field("card_account_id") String cardAccountID,
                                                    @Field("card_last_four") String cardLastFour,
                                                    @Field("account_type") String acType,
                                                    @Field("account_number") String acNum,
                                                    @Field("aba_routing_number") String acRouting,
                                                    @Header("USERSESSIONID") String sessionID,
                                                    @Header("COMPANYID") String siteID);

        /**
         * Field names here are spelled mobile_password and ssnlastfour, unlike auth_data and
         * ssnLastFour in other methods; form names go out exactly as written.
         */
        @FormUrlEncoded
        @POST("/users/signup")
        Call<SessionResponse> signUp(@Field("mobile_number") String mobileNumber,
                                     @Field("otp") String otp,
                                     @Field("mobile_password") String password,
                                     @Field("employee_id") String employeeId,
                                     @Field("email") String email,
                                     @Field("dob") String dob,
                                     @Field("ssnlastfour") String ssn4,
                                     @Header("COMPANYID") String siteID);

        /**
         * PUT with the card account id and last four; unblockCard sends the same fields to
         * /unblock and also parses into BlockCardResponse.
         */
        @FormUrlEncoded
        @PUT("/users/payrollcard/block")
        Call<BlockCardResponse> blockCard(@Field("card_account_id") String cardAccountID,
                                          @Field("card_last_four") String cardLastFour,
                                          @Header("USERSESSIONID") String sessionID,
                                          @Header("COMPANYID") String siteID);

        /**
         * Sends ssn_last_four, with underscores, alongside the card fields, and reuses
         * VerifyPasswordResponse for the reply.
         */
        @FormUrlEncoded
        @POST("/cardholder/validate")
        Call<VerifyPasswordResponse> validateCardholder(@Field("card_account_id") String cardAccountID,
                                                        @Field("card_last_four") String cardLastFour,
                                                        @Field("ssn_last_four") String ssn4,
                                                        @Header("USERSESSIONID") String sessionID,
                                                        @Header("COMPANYID") String siteID);

        /**
         * Sends no headers: the user is identified by the same fields requestOtp sends, with otp
         * placed before language.
         */
        @FormUrlEncoded
        @POST("/validate_otp")
        Call<OTPGenerationModel> validateOtpWithRequest(@Field("request_type") String requestType,
                                                        @Field("ssnLastFour") String ssn4,
                                                        @Field("mobile_number") String mobileNumber,
                                                        @Field("email_id") String emailId,
                                                        @Field("otp") String otp,
                                                        @Field("language") String language);

        /**
         * Names both ends of the transfer: the card by account id and last four, the account by
         * account_id and account_last_four; transfer_amount is text sent as given.
         */
        @FormUrlEncoded
        @POST("/users/payrollcard/cardtoaccount")
        Call<TransferFundResponse> transferCardToAccount(@Field("card_account_id") String cardAccountID,
                                                         @Field("card_last_four") String cardLastFour,
                                                         @Field("account_id") String accountID,
                                                         @Field("account_last_four") String accountLastFour,
                                                         @Field("transfer_amount") String amount,
                                                         @Header("USERSESSIONID") String sessionID,
                                                         @Header("COMPANYID") String siteID);

        /**
         * The secondaryID argument is sent as account_id; the two deposited amounts are sent as
         * separate string fields.
         */
        @FormUrlEncoded
        @PUT("/users/payrollcard/extfndacct")
        Call<AddAccountResponse> confirmExternalAccount(@Field("card_account_id") String cardAccountID,
                                                        @Field("card_last_four") String cardLastFour,
                                                        @Field("account_id") String secondaryID,
                                                        @Field("account_last_four") String accountLastFour,
                                                        @Field("deposited_amount1") String amt1,
                                                        @Field("deposited_amount2") String amt2,
                                                        @Header("USERSESSIONID") String sessionID,
                                                        @Header("COMPANYID") String siteID);

        /**
         * Same fields and reply type as blockCard, on the /unblock path.
         */
        @FormUrlEncoded
        @PUT("/users/payrollcard/unblock")
        Call<BlockCardResponse> unblockCard(@Field("card_account_id") String cardAccountID,
                                            @Field("card_last_four") String cardLastFour,
                                            @Header("USERSESSIONID") String sessionID,
                                            @Header("COMPANYID") String siteID);

        /**
         * Takes the same six parameters as activateCard and differs only in path; card_pin travels
         * in the form body, not the URL.
         */
        @FormUrlEncoded
        @PUT("/users/payrollcard/pin")
        Call<VerifyPasswordResponse> setCardPin(@Field("verification_token") String token,
                                                @Field("card_pin") String cardPin,
                                                @Field("card_last_four") String cardLastFour,
                                                @Field("card_account_id") String accountID,
                                                @Header("USERSESSIONID") String sessionID,
                                                @Header("COMPANYID") String siteID);

        @FormUrlEncoded
        @PUT("/users/payrollcard/activate")
        Call<VerifyPasswordResponse> activateCard(@Field("verification_token") String token,
                                                  @Field("card_pin") String cardPin,
                                                  @Field("card_last_four") String cardLastFour,
                                                  @Field("card_account_id") String accountID,
                                                  @Header("USERSESSIONID") String sessionID,
                                                  @Header("COMPANYID") String siteID);

        @FormUrlEncoded
        @HTTP(method = "DELETE", path = "/users/payrollcard/extfndacct", hasBody = true)
        Call<UnlinkAccountResponse> unlinkExternalAccount(@Field("card_account_id") String cardAccountID,
                                                          @Field("card_last_four") String cardLastFour,
                                                          @Field("account_id") String accountID,
                                                          @Field("account_last_four") String acLastFour,
                                                          @Header("USERSESSIONID") String sessionID,
                                                          @Header("COMPANYID") String siteID);


    }
}
