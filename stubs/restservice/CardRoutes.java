package restservice;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static restservice.RestService.amount;
import static restservice.RestService.denied;
import static restservice.RestService.fail;
import static restservice.RestService.obj;
import static restservice.RestService.ok;

/**
 * Stand-in for the service's card calls: users/payrollcard (details, order with or without
 * identity answers, block, unblock, pin, activate, alerts), cardholder/validate, cardactivity,
 * states, address_validation, atm_locations, location_coordinates.
 */
class CardRoutes {

    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss");

    static void register(RestService svc) {
        svc.route("GET", "/users/payrollcard", r -> getCardDetails(svc, r));
        svc.route("POST", "/users/payrollcard", r -> createPayrollCard(svc, r));
        svc.route("PUT", "/users/payrollcard/block", r -> setStatus(r, "1", "4"));
        svc.route("PUT", "/users/payrollcard/unblock", r -> setStatus(r, "4", "1"));
        svc.route("PUT", "/users/payrollcard/alert_preference", CardRoutes::updateAlertPreference);
        svc.route("POST", "/cardholder/validate", CardRoutes::validateCardholder);
        svc.route("PUT", "/users/payrollcard/pin", r -> setPin(r, false));
        svc.route("PUT", "/users/payrollcard/activate", r -> setPin(r, true));
        svc.route("GET", "/users/cardactivity", CardRoutes::getCardActivity);
        svc.route("GET", "/paycard/states", r -> {
            Map<String, Object> m = ok();
            m.put("states", obj("states", svc.store().states));
            return m;
        });
        svc.route("POST", "/address_validation", r -> validateAddress(svc, r));
        svc.route("GET", "/atm_locations", r -> getAtmLocations(svc, r));
        svc.route("GET", "/location_coordinates", r -> getLocationCoordinates(svc, r));
    }

    static Map<String, Object> cardJson(Store.User u, Store.Card c) {
        return obj("id", c.id, "cardLastFour", c.lastFour, "cardStatusCode", c.status, "balance", amount(c.balance),
                "accountNumber", c.accountNumber, "routingNumber", c.routingNumber, "expirationDate", c.expirationDate,
                "nameOnCard", c.nameOnCard, "transactionAlerts", c.transactionAlerts, "cardMailedDate", c.mailedDate,
                "ssnLastFour", u.ssnLastFour());
    }

    private static Map<String, Object> getCardDetails(RestService svc, RestService.Req r) {
        Store.User u = r.session.user;
        Store.Card c = u.card();
        Store.Processor p = svc.store().processor(c != null ? c.processor : u.employer.payCardProcessor);
        List<Map<String, Object>> cards = new ArrayList<>();
        if (c != null) cards.add(cardJson(u, c));
        Map<String, Object> m = ok();
        m.put("payrollCardAccount", cards);
        m.put("moneyearned_balance", obj("amount", amount(u.earned != null ? u.earned.available : 0)));
        m.put("bankName", p.bankName);
        m.put("bankAddress", p.bankAddress);
        m.put("fundTransferEnabled", p.cardToAccountTransferAvailable);
        m.put("cardProcessorConfig", svc.processorConfig(p.payCardProcessor));
        return m;
    }

    /** The session user's card named by card_account_id / card_last_four ("-1": any id, the actions tab's activate row). */
    static Store.Card card(RestService.Req r) {
        String id = "-1".equals(r.p("card_account_id")) ? null : r.p("card_account_id");
        return r.session.user.card(id, r.p("card_last_four"));
    }

    private static Map<String, Object> setStatus(RestService.Req r, String from, String to) {
        Store.Card c = card(r);
        if (c == null || !from.equals(c.status)) return fail("INVALID_ACTION", "No active card found.");
        c.status = to;
        return ok();
    }

    private static Map<String, Object> updateAlertPreference(RestService.Req r) {
        Store.Card c = card(r);
        if (c == null) return fail("INVALID_ACTION", "No active card found.");
        c.balanceAlerts = "true".equals(r.p("balance_alerts"));
        c.transactionAlerts = "true".equals(r.p("transaction_alerts"));
        c.highRiskAlerts = "true".equals(r.p("high_risk_transaction_alerts"));
        return ok();
    }

    private static Map<String, Object> validateCardholder(RestService.Req r) {
        Store.Card c = card(r);
        if (c == null) return fail("INVALID_ACTION", "No active card found.");
        if (!r.session.user.ssnLastFour().equals(r.p("ssn_last_four"))) return denied("The information you entered does not match our records.");
        String token = "VT" + RestService.digits(12);
        r.session.tokens.add(token);
        Map<String, Object> m = ok();
        m.put("payrollCardAccount", List.of(obj("id", c.id, "cardLastFour", c.lastFour, "cardStatusCode", c.status)));
        m.put("verificationToken", token);
        return m;
    }

    private static Map<String, Object> setPin(RestService.Req r, boolean activate) {
        Store.Card c = card(r);
        String token = r.p("verification_token");
        if (token == null || !r.session.tokens.contains(token)) return denied("Validation failed.");
        if (c == null || (activate ? !"7".equals(c.status) : !("1".equals(c.status) || "4".equals(c.status)))) {
            return fail("INVALID_ACTION", activate ? "The card is not awaiting activation." : "No active card found.");
        }
        String pin = r.p("card_pin");
        if (pin == null || !pin.matches("\\d{4}")) return denied("Invalid PIN.");
        r.session.tokens.remove(token);
        c.pin = pin;
        if (activate) c.status = "1";
        return ok();
    }

    /** Pages of PAGE_SIZE rows, newest first; repositionDateComplement carries the offset. */
    private static Map<String, Object> getCardActivity(RestService.Req r) {
        Store.Card c = card(r);
        if (c == null) return fail("INVALID_ACTION", "No active card found.");
        int from = 0;
        try {
            if (r.p("reposition_date_complement") != null && !r.p("reposition_date_complement").isEmpty()) {
                from = Integer.parseInt(r.p("reposition_date_complement"));
            }
        } catch (NumberFormatException ignored) {
        }
        List<Store.Activity> rows = c.activity;
        double balance = c.balance;
        double[] balances = new double[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            balances[i] = balance;
            Store.Activity a = rows.get(i);
            balance -= "C".equals(a.dc) ? a.amount : -a.amount;
        }
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Store.Activity a = rows.get(i);
            Map<String, Object> row = obj("transactionDate", a.time.format(DATE), "transactionTime", a.time.format(TIME),
                    "systemTimestamp", a.time.format(STAMP), "debitCreditIndicator", a.dc,
                    "transactionAmount", String.format("%.2f", a.amount), "transactionBalance", String.format("%.2f", balances[i]),
                    "transactionStatus", a.status, "transactionType", "C".equals(a.dc) ? "CREDIT" : "DEBIT",
                    "transactionDescription", a.description, "transactionDetail", a.detail);
            if (a.merchant != null && !a.merchant.isEmpty()) row.put("merchantName", a.merchant);
            page.add(row);
        }
        Map<String, Object> m = ok();
        m.put("payCardActivity", page);
        m.put("numberOfRecords", String.valueOf(page.size()));
        boolean more = to < rows.size();
        m.put("moreIndicator", more ? "Y" : "N");
        if (more) {
            Store.Activity last = rows.get(to - 1);
            m.put("repositionDateComplement", String.valueOf(to));
            m.put("repositionDate", last.time.format(DATE));
            m.put("repositionTime", last.time.format(TIME));
            m.put("repositionTimestamp", last.time.format(STAMP));
            m.put("lastHistoryBalance", String.format("%.2f", balances[to - 1]));
        }
        return m;
    }

    static void addActivity(Store.Card c, String dc, double amount, String description, String detail) {
        Store.Activity a = new Store.Activity();
        a.time = LocalDateTime.now().withNano(0);
        a.dc = dc;
        a.amount = RestService.round(amount);
        a.description = description;
        a.detail = detail;
        c.activity.add(0, a);
    }

    // --- ordering a card (new or upgrade), with identity questions ---

    private static final String SKIP = "Skip this question";

    private static String norm(String s) {
        return s == null ? "" : s.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private static Map<String, Object> createPayrollCard(RestService svc, RestService.Req r) {
        Store.User u = r.session.user;
        Store.Employee ee = u.employee;
        Store.Card current = u.card();
        if (current != null && u.upgrade == null) return denied("A card has already been issued for this account.");
        if (u.failedIdentityChecks >= 3) return denied("USER_BLOCKED");
        String ssn = r.p("ssn") == null ? "" : r.p("ssn").replace("-", "");
        String dob = r.p("dob") == null ? "" : r.p("dob").replace("/", "");
        if (!ssn.equals(ee.ssn) || !dob.equals(ee.dob.replace("/", ""))) return denied("Identity could not be verified.");
        for (String k : List.of("address1", "city", "state", "zip")) {
            if (r.p(k) == null || r.p(k).trim().isEmpty()) return fail("ERROR", "Address is incomplete.");
        }
        String txn = r.p("txn_id_number");
        if (txn != null) {
            Map<String, String> quiz = r.session.quizzes.remove(txn);
            int right = 0;
            if (quiz != null) {
                for (int i = 1; i <= 3; i++) {
                    String expected = quiz.get(r.p("question" + i + "_type"));
                    if (expected != null && expected.equals(r.p("question" + i + "_answer"))) right++;
                }
            }
            // three answers are sent; with four questions one may be skipped
            if (quiz == null || right < Math.min(3, quiz.size())) {
                u.failedIdentityChecks++;
                return denied(u.failedIdentityChecks >= 3 ? "TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS" : "Identity verification failed.");
            }
        } else if (!norm(r.p("address1")).equals(norm(ee.address1)) || !norm(r.p("zip")).startsWith(norm(ee.zip))) {
            return questions(svc, r, u, !norm(r.p("state")).equals(norm(ee.state)));
        }
        return issueCard(svc, r, u, current);
    }

    /**
     * Three questions made from the employee's record; the right answers stay in the session. An
     * address in another state than the one on file gets a fourth question, and any one may be
     * skipped.
     */
    private static Map<String, Object> questions(RestService svc, RestService.Req r, Store.User u, boolean fourth) {
        Store.Employee ee = u.employee;
        Map<String, String> quiz = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();

        String year = ee.dob.substring(ee.dob.length() - 4);
        List<String> years = new ArrayList<>(List.of(year));
        int y = Integer.parseInt(year);
        for (int d : new int[]{-3, 2, 5}) years.add(String.valueOf(y + d));
        list.add(question(quiz, "birth.year", "In which year were you born?", year, years));

        List<String> employers = new ArrayList<>(List.of(u.employer.name));
        for (Store.Employer e : svc.store().employers) if (e != u.employer && employers.size() < 3) employers.add(e.name);
        employers.add("Riverside Textiles");
        list.add(question(quiz, "employer.name", "Which of these companies have you worked for?", u.employer.name, employers));

        List<String> zips = new ArrayList<>(List.of(ee.zip));
        while (zips.size() < 4) {
            String z = String.format("%05d", (Integer.parseInt(ee.zip) + 37 * zips.size() + RestService.random(30)) % 100000);
            if (!zips.contains(z)) zips.add(z);
        }
        list.add(question(quiz, "zip.on.file", "Which of these ZIP codes has been part of your address?", ee.zip, zips));

        if (fourth) {
            List<String> cities = new ArrayList<>(List.of(ee.city));
            for (String c : List.of("Springfield", "Riverton", "Fairview")) if (!cities.contains(c)) cities.add(c);
            list.add(question(quiz, "city.on.file", "In which of these cities have you lived?", ee.city, cities));
            for (Map<String, Object> q : list) ((List<String>) q.get("answer")).add(SKIP);
        }

        String txn = "IDV" + RestService.digits(9);
        r.session.quizzes.put(txn, quiz);
        Map<String, Object> m = fail("DENIED", "Identity questions required.");
        m.put("idologyQuestion", list);
        m.put("idologyTxnIDNumber", txn);
        m.put("RRN", RestService.digits(12));
        return m;
    }

    private static Map<String, Object> question(Map<String, String> quiz, String type, String text, String right, List<String> choices) {
        quiz.put(type, right);
        Collections.shuffle(choices);
        choices.add("None of the above");
        return obj("type", type, "question", text, "answer", choices);
    }

    private static Map<String, Object> issueCard(RestService svc, RestService.Req r, Store.User u, Store.Card current) {
        Store.Card c = svc.store().newCard(u, null, null, "7", LocalDate.now());
        if (current != null) {
            // card upgrade: the balance and the linked accounts move to the new card
            c.balance = current.balance;
            c.bankAccounts.addAll(current.bankAccounts);
            if (current.balance > 0) addActivity(c, "C", current.balance, "Balance Transfer", "From card ending " + current.lastFour);
            current.balance = 0;
            current.status = "9";
            u.upgrade = null;
        }
        u.cards.add(0, c);
        if (u.payCardCustomerNumber == null || u.payCardCustomerNumber.isEmpty()) u.payCardCustomerNumber = "PC" + RestService.digits(6);
        u.address1 = r.p("address1").trim();
        u.address2 = r.p("address2") == null ? "" : r.p("address2").trim();
        u.city = r.p("city").trim();
        u.state = r.p("state").trim();
        u.zip = r.p("zip").trim();
        u.failedIdentityChecks = 0;
        Map<String, Object> m = ok();
        m.put("cardLastFour", c.lastFour);
        m.put("accountNumber", c.accountNumber);
        m.put("RRN", r.p("rrn") != null ? r.p("rrn") : RestService.digits(12));
        return m;
    }

    // --- address, states, ATMs ---

    private static final String[][] SUFFIXES = {{"STREET", "ST"}, {"AVENUE", "AVE"}, {"ROAD", "RD"}, {"DRIVE", "DR"},
            {"LANE", "LN"}, {"BOULEVARD", "BLVD"}, {"COURT", "CT"}, {"PLACE", "PL"}, {"APARTMENT", "APT"}, {"SUITE", "STE"},
            {"NORTH", "N"}, {"SOUTH", "S"}, {"EAST", "E"}, {"WEST", "W"}};

    private static String standard(String line) {
        String s = line == null ? "" : line.trim().toUpperCase().replaceAll("[.,#]", " ").replaceAll("\\s+", " ").trim();
        for (String[] p : SUFFIXES) s = s.replaceAll("\\b" + p[0] + "\\b", p[1]);
        return s;
    }

    private static Map<String, Object> validateAddress(RestService svc, RestService.Req r) {
        if (svc.store().addressServiceDisabled) return denied("Service is disabled.");
        String state = r.p("state") == null ? "" : r.p("state").trim().toUpperCase();
        String zip = r.p("zip") == null ? "" : r.p("zip").trim();
        String stateName = null;
        for (Store.State s : svc.store().states) if (s.code.equals(state)) stateName = s.name;
        boolean zipMatches = true;
        for (Store.Zip z : svc.store().locations.zips) if (zip.startsWith(z.zip) && !z.state.equals(state)) zipMatches = false;
        if (stateName == null || !zip.matches("\\d{5}(-?\\d{4})?") || standard(r.p("address1")).isEmpty()
                || standard(r.p("city")).isEmpty() || !zipMatches) {
            return denied("Address not found.");
        }
        Map<String, Object> m = ok();
        m.put("address1", standard(r.p("address1")));
        m.put("address2", standard(r.p("address2")));
        m.put("city", standard(r.p("city")));
        m.put("state", state);
        m.put("stateName", stateName);
        m.put("zip", zip.substring(0, 5));
        return m;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> getAtmLocations(RestService svc, RestService.Req r) {
        double lat = RestService.money(r.p("latitude")), lon = RestService.money(r.p("longitude"));
        List<Map<String, Object>> list = new ArrayList<>();
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            List<Store.Atm> atms = new ArrayList<>(svc.store().locations.atms);
            atms.sort((a, b) -> Double.compare(miles(lat, lon, a.latitude, a.longitude), miles(lat, lon, b.latitude, b.longitude)));
            for (Store.Atm a : atms) {
                double d = miles(lat, lon, a.latitude, a.longitude);
                if (d > 50) continue;
                list.add(obj("distance", RestService.round(d), "atmLocation", obj("id", a.id, "name", a.name,
                        "locationDescription", a.locationDescription, "isAvailable24Hours", a.isAvailable24Hours,
                        "isDepositAvailable", a.isDepositAvailable,
                        "coordinates", obj("latitude", a.latitude, "longitude", a.longitude),
                        "address", obj("street", a.street, "city", a.city, "state", a.state, "country", "US", "postalCode", a.postalCode))));
            }
        }
        Map<String, Object> m = ok();
        m.put("totalFound", list.size());
        m.put("atmLocations", list);
        return m;
    }

    private static Map<String, Object> getLocationCoordinates(RestService svc, RestService.Req r) {
        String zip = r.p("postal_code") == null ? "" : r.p("postal_code").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Zip z : svc.store().locations.zips) {
            if (z.zip.equals(zip)) {
                list.add(obj("id", z.zip, "name", z.zip, "typeName", "PostalCode", "displayName", z.city + ", " + z.state + " " + z.zip,
                        "coordinates", z.latitude == null ? null : obj("latitude", z.latitude, "longitude", z.longitude),
                        "address", obj("city", z.city, "state", z.state, "country", "US", "postalCode", z.zip)));
            }
        }
        Map<String, Object> m = ok();
        m.put("totalFound", list.size());
        m.put("locationCoordinates", list);
        return m;
    }
}
