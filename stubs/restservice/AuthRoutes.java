package restservice;

import java.util.List;
import java.util.Map;

import static restservice.RestService.denied;
import static restservice.RestService.fail;
import static restservice.RestService.obj;
import static restservice.RestService.ok;

/**
 * Stand-in for the service's log-in calls: session, one-time codes (login, resend, email, reset
 * password), validate_otp, verify_password and the profile update (PUT /user).
 */
class AuthRoutes {

    static final int MAX_FAILED_LOGINS = 3;
    static final int LOCK_SECONDS = 1800;

    static void register(RestService svc) {
        svc.openRoute("POST", "/session", r -> createSession(svc, r));
        svc.route("DELETE", "/session", r -> {
            svc.endSession(r.session.id);
            return ok();
        });
        svc.openRoute("POST", "/validate_otp", r -> r.has("request_type") ? validateResetOtp(svc, r) : validateLoginOtp(svc, r));
        svc.openRoute("POST", "/otps", r -> r.has("employee_id") ? SignUpRoutes.requestOtpForUser(svc, r) : requestResetOtp(svc, r, "SMS"));
        svc.openRoute("POST", "/email/otps", r -> "EMAIL_LOGIN_OTP".equals(r.p("request_type")) ? requestEmailLoginOtp(svc, r) : requestResetOtp(svc, r, "EMAIL"));
        svc.openRoute("POST", "/otps/update", r -> requestUpdateOtp(svc, r));
        svc.route("POST", "/verify_password", r -> verifyPassword(svc, r));
        svc.route("PUT", "/user", r -> updateUser(svc, r));
    }

    /** The SessionResponse fields AppPreferences.saveSession reads. */
    static Map<String, Object> sessionResponse(RestService svc, Store.User u, RestService.Session s) {
        Store.Employer er = u.employer;
        Store.Employee ee = u.employee;
        Map<String, Object> m = ok();
        m.put("session_id", s.id);
        m.put("site", er.site);
        m.put("siteName", er.siteName);
        m.put("emailContact", u.email);
        m.put("mobileNumber", u.mobile);
        m.put("firstName", ee.firstName);
        m.put("lastName", ee.lastName);
        m.put("dob", ee.dob);
        m.put("address1", u.address1);
        m.put("address2", u.address2);
        m.put("zip", u.zip);
        m.put("city", u.city);
        m.put("state", u.state);
        m.put("employeeID", ee.employeeId);
        m.put("employeeState", "ACTIVE");
        m.put("forceUpgrade", "false");
        m.put("tncVersion", er.tncVersion);
        m.put("instantCardIssuanceAvailable", er.instantCardIssuanceAvailable);
        m.put("payCardCustomerNumber", u.payCardCustomerNumber);
        m.put("moneyEarnedAvailable", er.moneyEarnedAvailable && u.earned != null);
        Store.Card card = u.card();
        m.put("cardProcessorConfig", svc.processorConfig(card != null ? card.processor : er.payCardProcessor));
        if (u.upgrade != null) {
            m.put("cardUpgradeConfiguration", obj("eligibleForCardUpgrade", true,
                    "enCardUpgradeDisplayMsg", u.upgrade.en, "esCardUpgradeDisplayMsg", u.upgrade.es,
                    "siteCardProcessorConfig", svc.processorConfig(u.upgrade.processor)));
        } else {
            m.put("cardUpgradeConfiguration", obj("eligibleForCardUpgrade", false));
        }
        m.put("tncBaseURL", svc.url());
        Store.Processor p = svc.store().processor(er.payCardProcessor);
        m.put("customerSupportNumber", p.supportNumber);
        m.put("customerSupportEmail", p.supportEmail);
        m.put("isCIPEnabled", er.isCIPEnabled);
        return m;
    }

    private static Map<String, Object> createSession(RestService svc, RestService.Req r) {
        boolean twoFactor = !"false".equalsIgnoreCase(r.p("twoFactorAuth"));
        String password = RestService.decodePassword(r.p("auth_data"));
        if (!twoFactor && (password == null || password.isEmpty())) {
            return fail("SESSION_EXPIRED", "Invalid or missing login token.");
        }
        Store.User u = svc.store().userByMobile(r.p("username") == null ? "" : r.p("username").trim());
        if (u == null) return denied("Invalid username or password.");
        if (u.blocked) {
            Map<String, Object> m = denied("User is blocked.");
            m.put("customerSupportEmail", svc.store().processor(u.employer.payCardProcessor).supportEmail);
            return m;
        }
        long now = System.currentTimeMillis();
        if (u.lockedUntil > now) return locked(u, now);
        if (!u.password.equals(password)) {
            u.failedLogins++;
            if (u.failedLogins >= MAX_FAILED_LOGINS) {
                u.lockedUntil = now + LOCK_SECONDS * 1000L;
                u.failedLogins = 0;
                return locked(u, now);
            }
            return twoFactor ? denied("Incorrect Password.") : fail("SESSION_EXPIRED", "Invalid or missing login token.");
        }
        u.failedLogins = 0;
        RestService.Session s = svc.newSession(u, !twoFactor);
        if (twoFactor) {
            s.code = svc.sendCode("SMS", u.mobile);
            s.codeFor = "LOGIN";
        }
        return sessionResponse(svc, u, s);
    }

    /** "Account temporarily locked..." with the remaining seconds after the ':' (AccountLockedActivity). */
    private static Map<String, Object> locked(Store.User u, long now) {
        long seconds = Math.max(60, (u.lockedUntil - now) / 1000);
        return denied("Account temporarily locked. Remaining lock time in seconds:" + seconds);
    }

    private static Map<String, Object> validateLoginOtp(RestService svc, RestService.Req r) {
        RestService.Session s = svc.anySession(r);
        if (s == null) return fail("SESSION_EXPIRED", "No user in session.");
        if (s.code == null || !s.code.equals(r.p("otp"))) return denied("Invalid OTP.");
        s.code = null;
        s.verified = true;
        return ok();
    }

    private static Map<String, Object> requestEmailLoginOtp(RestService svc, RestService.Req r) {
        RestService.Session s = svc.anySession(r);
        if (s == null) return fail("SESSION_EXPIRED", "No user in session.");
        s.code = svc.sendCode("EMAIL", s.user.email);
        s.codeFor = "LOGIN";
        return ok();
    }

    /** Forgot password: the user is found by mobile, email and SSN last four. */
    private static Store.User resetUser(RestService svc, RestService.Req r) {
        Store.User u = svc.store().userByMobile(r.p("mobile_number") == null ? "" : r.p("mobile_number").trim());
        if (u == null || r.p("email_id") == null || !u.email.equalsIgnoreCase(r.p("email_id").trim())
                || !u.ssnLastFour().equals(r.p("ssnLastFour"))) return null;
        return u;
    }

    private static Map<String, Object> requestResetOtp(RestService svc, RestService.Req r, String channel) {
        Store.User u = resetUser(svc, r);
        if (u == null) return denied("Invalid user.");
        if (u.blocked) return denied("User is blocked.");
        svc.pendingCodes.put("reset:" + u.mobile, svc.sendCode(channel, channel.equals("SMS") ? u.mobile : u.email));
        return ok();
    }

    /** A right code resets the password to a temporary one, "sent" by email, and lifts a lock. */
    private static Map<String, Object> validateResetOtp(RestService svc, RestService.Req r) {
        Store.User u = resetUser(svc, r);
        if (u == null) return denied("Invalid user.");
        String code = svc.pendingCodes.get("reset:" + u.mobile);
        if (code == null || !code.equals(r.p("otp"))) return denied("Invalid OTP.");
        svc.pendingCodes.remove("reset:" + u.mobile);
        u.password = "Temp" + RestService.digits(6);
        u.failedLogins = 0;
        u.lockedUntil = 0;
        svc.post("EMAIL " + u.email + " PASSWORD " + u.password);
        return ok();
    }

    private static Map<String, Object> requestUpdateOtp(RestService svc, RestService.Req r) {
        String type = r.p("update_type");
        RestService.Session s = svc.anySession(r);
        if (s == null || (!s.verified && !"RESEND_OTP".equals(type))) return fail("SESSION_EXPIRED", "No user in session.");
        Store.User u = s.user;
        if ("RESEND_OTP".equals(type)) {
            s.code = svc.sendCode("SMS", u.mobile);
            s.codeFor = s.verified && s.codeFor != null ? s.codeFor : "LOGIN";
        } else if ("MOBILE_UPDATE".equals(type)) {
            String mobile = r.p("mobile_number") == null ? "" : r.p("mobile_number").trim();
            if (mobile.isEmpty()) return fail("INVALID_ACTION", "Mobile number is required.");
            if (svc.store().userByMobile(mobile) != null) return denied("Mobile Number already in use.");
            s.pendingMobile = mobile;
            s.code = svc.sendCode("SMS", mobile);
            s.codeFor = type;
        } else if ("EMAIL_UPDATE".equals(type)) {
            String email = r.p("email_id") == null ? "" : r.p("email_id").trim();
            if (email.isEmpty()) return fail("INVALID_ACTION", "Email is required.");
            if (svc.store().userByEmail(email) != null) return denied("Email already in use.");
            s.pendingEmail = email;
            s.code = svc.sendCode("SMS", u.mobile);
            s.codeFor = type;
        } else if ("ADDRESS_UPDATE".equals(type)) {
            s.code = svc.sendCode("SMS", u.mobile);
            s.codeFor = type;
        } else {
            return fail("INVALID_ACTION", "Unknown update type.");
        }
        return ok();
    }

    private static Map<String, Object> verifyPassword(RestService svc, RestService.Req r) {
        if (!r.session.user.password.equals(RestService.decodePassword(r.p("auth_data")))) return denied("Incorrect Password.");
        String token = "VT" + RestService.digits(12);
        r.session.tokens.add(token);
        Map<String, Object> m = ok();
        m.put("verificationToken", token);
        return m;
    }

    private static Map<String, Object> updateUser(RestService svc, RestService.Req r) {
        RestService.Session s = r.session;
        Store.User u = s.user;
        String type = r.p("update_type");
        // only the mobile change comes through the password check (VerifyPassword); email and
        // address send no token, but a token that is sent must be one the session was given
        String token = r.p("verification_token");
        if (token == null ? "MOBILE_UPDATE".equals(type) : !s.tokens.contains(token)) return denied("Validation failed.");
        if (s.code == null || !type.equals(s.codeFor) || !s.code.equals(r.p("otp"))) return denied("Invalid OTP.");
        if ("MOBILE_UPDATE".equals(type)) {
            String mobile = r.p("mobile_number") != null && !r.p("mobile_number").isEmpty() ? r.p("mobile_number").trim() : s.pendingMobile;
            if (!mobile.equals(s.pendingMobile)) return denied("Validation failed.");
            if (svc.store().userByMobile(mobile) != null) return denied("Mobile Number already in use.");
            u.mobile = mobile;
        } else if ("EMAIL_UPDATE".equals(type)) {
            String email = r.p("email_id") != null && !r.p("email_id").isEmpty() ? r.p("email_id").trim() : s.pendingEmail;
            if (!email.equalsIgnoreCase(s.pendingEmail)) return denied("Validation failed.");
            if (svc.store().userByEmail(email) != null) return denied("Email already in use.");
            u.email = email;
        } else if ("ADDRESS_UPDATE".equals(type)) {
            for (String k : List.of("address1", "city", "state", "zip")) {
                if (r.p(k) == null || r.p(k).trim().isEmpty()) return denied("Validation failed.");
            }
            u.address1 = r.p("address1").trim();
            u.address2 = r.p("address2") == null ? "" : r.p("address2").trim();
            u.city = r.p("city").trim();
            u.state = r.p("state").trim();
            u.zip = r.p("zip").trim();
        } else {
            return fail("INVALID_ACTION", "Unknown update type.");
        }
        s.code = null;
        if (token != null) s.tokens.remove(token);
        return ok();
    }
}
