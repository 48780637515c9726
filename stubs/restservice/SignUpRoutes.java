package restservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static restservice.RestService.denied;
import static restservice.RestService.fail;
import static restservice.RestService.obj;
import static restservice.RestService.ok;

/**
 * Stand-in for the service's sign-up calls: companies, users/profile, users/verify, disclaimer,
 * mobile_email/is_available, the sign-up code (POST /otps with employee_id), users/signup; and the
 * policy pages the app opens under tncBaseURL.
 */
class SignUpRoutes {

    static void register(RestService svc) {
        svc.openRoute("GET", "/companies", r -> searchCompanies(svc, r));
        svc.openRoute("GET", "/users/profile", r -> getUserProfile(svc, r));
        svc.openRoute("GET", "/disclaimer", r -> getDisclaimer(svc, r));
        svc.openRoute("POST", "/users/verify", r -> verifyUser(svc, r));
        svc.openRoute("GET", "/mobile_email/is_available", r -> checkEmailMobileAvailable(svc, r));
        svc.openRoute("POST", "/users/signup", r -> signUp(svc, r));
    }

    private static Map<String, Object> searchCompanies(RestService svc, RestService.Req r) {
        String q = r.p("searchQuery") == null ? "" : r.p("searchQuery").trim().toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Employer e : svc.store().employers) {
            if (e.name.toLowerCase().startsWith(q)) {
                list.add(obj("employer_id", e.id, "name", e.name, "address1", e.address1, "city", e.city, "state", e.state, "zip", e.zip));
            }
        }
        Map<String, Object> m = ok();
        m.put("forceUpgrade", "false");
        m.put("companies", list);
        return m;
    }

    private static Map<String, Object> getUserProfile(RestService svc, RestService.Req r) {
        Store.Employer er = svc.store().employerById(r.p("employer_id"));
        if (er == null) return denied("Invalid employer id.");
        Store.Processor p = svc.store().processor(er.payCardProcessor);
        Store.Employee ee = svc.store().employee(er, r.p("employee_id"));
        Map<String, Object> m;
        if (ee == null) {
            m = denied("User not found: " + r.p("employee_id"), "INVALID_EMPLOYEE_ID");
        } else if ("BLOCKED".equals(ee.status)) {
            m = denied("User is blocked.");
        } else if ("INACTIVE".equals(ee.status)) {
            m = denied("User is inactive: " + ee.employeeId);
        } else if ("TERMINATED".equals(ee.status)) {
            m = denied("Employee is not active.", "INACTIVE_EMPLOYEE");
        } else if (!er.enrollmentAvailable) {
            m = denied("App enrollment is not available for this employer.", "APP_ENROLLMENT_UNAVAILABLE");
        } else {
            m = ok();
            m.put("site", er.site);
            m.put("forceUpgrade", "false");
            m.put("tncVersion", er.tncVersion);
            m.put("tncBaseURL", svc.url());
            Store.User u = svc.store().user(er, ee);
            List<Map<String, Object>> methods = new ArrayList<>();
            if (u != null) {
                methods.add(obj("type", "MOBILE_PASSWORD", "location", u.mobile));
                m.put("mobileNumber", u.mobile);
            }
            m.put("authPolicy", obj("method", methods));
            m.put("cardProcessorConfig", svc.processorConfig(er.payCardProcessor));
            m.put("isDOBPresent", ee.dob != null && !ee.dob.isEmpty());
            m.put("isSSNPresent", ee.ssn != null && !ee.ssn.isEmpty());
        }
        m.put("customerSupportNumber", p.supportNumber);
        m.put("customerSupportEmail", p.supportEmail);
        return m;
    }

    private static Map<String, Object> getDisclaimer(RestService svc, RestService.Req r) {
        Store.Disclaimers d = svc.store().disclaimers;
        Map<String, Object> m = ok();
        m.put("disclaimer", obj("cardECA", d.cardECA, "moneyEarnedECA", d.moneyEarnedECA));
        return m;
    }

    /** The employee named by employee_id on the COMPANYID site, if active and matching dob and SSN. */
    private static Store.Employee checkEmployee(RestService svc, RestService.Req r, String ssnKey) {
        Store.Employee ee = svc.store().employee(svc.store().employerBySite(r.header("COMPANYID")), r.p("employee_id"));
        if (ee == null || !"ACTIVE".equals(ee.status)) return null;
        String ssn = r.p(ssnKey) == null ? "" : r.p(ssnKey).replace("-", "").trim();
        if (!ee.dob.equals(r.p("dob")) || ssn.length() < 4 || !ee.ssn.endsWith(ssn)) return null;
        return ee;
    }

    private static Map<String, Object> verifyUser(RestService svc, RestService.Req r) {
        if (checkEmployee(svc, r, "ssn") == null) return denied("The information you entered does not match our records.");
        return ok();
    }

    private static Map<String, Object> checkEmailMobileAvailable(RestService svc, RestService.Req r) {
        Map<String, Object> m = ok();
        String email = r.p("email"), mobile = r.p("mobile_number");
        m.put("emailIDAvailable", email != null && !email.trim().isEmpty() && svc.store().userByEmail(email.trim()) == null);
        m.put("mobileNumberAvailable", mobile != null && !mobile.trim().isEmpty() && svc.store().userByMobile(mobile.trim()) == null);
        return m;
    }

    /** POST /otps with employee_id: the sign-up code, sent by SMS to the mobile number entered. */
    static Map<String, Object> requestOtpForUser(RestService svc, RestService.Req r) {
        Store.Employee ee = checkEmployee(svc, r, "ssnLastFour");
        String mobile = r.p("mobile_number") == null ? "" : r.p("mobile_number").trim();
        if (ee == null) return denied("Invalid user.");
        if (mobile.isEmpty()) return fail("INVALID_ACTION", "Mobile number is required.");
        if (svc.store().userByMobile(mobile) != null) return denied("Mobile Number already in use.");
        svc.pendingCodes.put("signup:" + r.header("COMPANYID") + ":" + ee.employeeId + ":" + mobile, svc.sendCode("SMS", mobile));
        return ok();
    }

    private static Map<String, Object> signUp(RestService svc, RestService.Req r) {
        Store.Employer er = svc.store().employerBySite(r.header("COMPANYID"));
        Store.Employee ee = checkEmployee(svc, r, "ssnlastfour");
        if (ee == null) return denied("Invalid user.");
        String mobile = r.p("mobile_number") == null ? "" : r.p("mobile_number").trim();
        String key = "signup:" + er.site + ":" + ee.employeeId + ":" + mobile;
        String code = svc.pendingCodes.get(key);
        if (code == null || !code.equals(r.p("otp"))) return denied("Invalid OTP.");
        if (svc.store().user(er, ee) != null) return denied("You have already signed up with this account information.");
        String email = r.p("email") == null ? "" : r.p("email").trim();
        if (svc.store().userByMobile(mobile) != null) return denied("Mobile Number already in use.");
        if (!email.isEmpty() && svc.store().userByEmail(email) != null) return denied("Email already in use.");
        String password = RestService.decodePassword(r.p("mobile_password"));
        if (password == null || password.isEmpty()) return denied("Validation failed.");
        svc.pendingCodes.remove(key);
        Store.User u = svc.store().newUser(er, ee, mobile, email, password);
        if (er.moneyEarnedAvailable) u.earned = svc.store().newEarned(150.00);
        if (ee.existingCard) {
            Store.Card c = svc.store().newCard(u, null, null, "1", java.time.LocalDate.now().minusDays(60));
            c.balance = 125.40;
            u.cards.add(c);
            u.payCardCustomerNumber = "PC" + RestService.digits(6);
        }
        svc.store().users.add(u);
        RestService.Session s = svc.newSession(u, true);
        return AuthRoutes.sessionResponse(svc, u, s);
    }

    /** A plain sample page for each policy the app opens (AppUtils.buildPoliciesUrl). */
    static String policyPage(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "").replace('-', ' ');
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        boolean es = path.startsWith("/policiesonapp-es/");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + (es ? "Texto de ejemplo de esta politica." : "Sample text of this policy.") + "</p></body></html>";
    }
}
