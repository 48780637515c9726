package restservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the REST service's data: the in-memory state of the replacement, seeded from the
 * JSON files in data/. Public fields are for the routes and for tests (read access).
 */
public class Store {

    public static class Employer {
        public String id, name, address1, city, state, zip, site, siteName, payCardProcessor, tncVersion;
        public boolean instantCardIssuanceAvailable, moneyEarnedAvailable, isCIPEnabled, enrollmentAvailable;
        public List<Employee> employees = new ArrayList<>();
    }

    public static class Employee {
        /** status: ACTIVE, BLOCKED, INACTIVE or TERMINATED. existingCard: a card is issued at sign-up. */
        public String employeeId, firstName, lastName, dob, ssn, address1, address2, city, state, zip, status;
        public boolean existingCard;
    }

    public static class Processor {
        public String payCardProcessor, garrevexCardProgramName, bankName, bankAddress, supportNumber, supportEmail,
                tncBaseUrl, displayMessage;
        public boolean cardToAccountTransferAvailable, updateMobileAvailable, updateEmailAvailable, updateAddressAvailable,
                resetPINAvailable, updateTxnTextAlertsAvailable, atmFinderAvailable, blockUnblockCardAvailable,
                activateCardAvailable, replaceCardAvailable;
    }

    public static class User {
        public Employer employer;
        public Employee employee;
        public String mobile, email, password, payCardCustomerNumber = "";
        public String address1, address2, city, state, zip;
        public boolean blocked;
        public int failedLogins;
        public long lockedUntil;
        /** Upgrade offer: target processor and messages; null when not eligible. */
        public Upgrade upgrade;
        public List<Card> cards = new ArrayList<>();
        public Earned earned;
        public int failedIdentityChecks;

        public String ssnLastFour() {
            return employee.ssn.substring(employee.ssn.length() - 4);
        }

        public Card card() {
            for (Card c : cards) if (!"9".equals(c.status)) return c;
            return null;
        }

        public Card card(String id, String lastFour) {
            for (Card c : cards) {
                if ((id == null || id.isEmpty() || id.equals(c.id)) && (lastFour == null || lastFour.equals(c.lastFour))) return c;
            }
            return null;
        }
    }

    public static class Upgrade {
        public String processor, en, es;
    }

    public static class Card {
        /** status: "1" active, "4" blocked, "7" awaiting activation, "9" closed. */
        public String id, lastFour, status, accountNumber, routingNumber, expirationDate, nameOnCard, mailedDate, pin, processor;
        public double balance;
        public boolean transactionAlerts, balanceAlerts, highRiskAlerts;
        /** Newest first. */
        public List<Activity> activity = new ArrayList<>();
        public List<BankAccount> bankAccounts = new ArrayList<>();
    }

    public static class Activity {
        public LocalDateTime time;
        public String dc, merchant, description, detail, status = "C";
        public double amount;
    }

    public static class BankAccount {
        /** status: "02" awaiting the two deposits, "03" approved, "05" locked, "08" deleted. */
        public String id, accountNumber, routing, type, status, institution, expirationDate;
        public double deposit1, deposit2;
        public int failedConfirmations;

        public String lastFour() {
            return accountNumber.substring(Math.max(0, accountNumber.length() - 4));
        }
    }

    public static class Earned {
        public double available, minLoadAmount, dailyLimit, monthlyLimit;
        public int loadsPerPeriod;
        public LocalDate periodStart, periodEnd, paycheckDate;
        public LocalDateTime lastProcessed;
        public List<Load> history = new ArrayList<>();
    }

    public static class Load {
        public String id;
        public LocalDateTime time;
        public double amount, fee;
        public String disposition = "APPROVED";
    }

    public static class State {
        public String code, name;
    }

    public static class Atm {
        public String id, name, locationDescription, street, city, state, postalCode;
        public double latitude, longitude;
        public boolean isAvailable24Hours, isDepositAvailable;
    }

    public static class Zip {
        public String zip, city, state;
        /** Null for a code the geocoder knows without a position (the reply then has no coordinates). */
        public Double latitude, longitude;
    }

    public static class Bank {
        public String routing, name;
    }

    public static class Locations {
        public List<Zip> zips;
        public List<Atm> atms;
        public List<Bank> banks;
    }

    public static class Text {
        public String en, es;
    }

    public static class Disclaimers {
        public Text cardECA, moneyEarnedECA;
    }

    // --- seed file shapes (only what differs from the classes above) ---
    static class SeedUser {
        String site, employeeId, mobile, email, password, payCardCustomerNumber;
        boolean blocked;
        Upgrade upgrade;
        List<SeedCard> cards;
        SeedEarned earned;
    }

    static class SeedCard {
        String id, lastFour, status, accountNumber, routingNumber, expirationDate;
        double balance;
        boolean transactionAlerts;
        int mailedDaysAgo;
        List<SeedActivity> activity;
        List<SeedAccount> bankAccounts;
    }

    static class SeedActivity {
        int daysAgo;
        String time, dc, merchant, description, detail;
        double amount;
    }

    static class SeedAccount {
        String id, accountNumber, routing, type, status;
    }

    static class SeedEarned {
        double available, minLoadAmount, dailyLimit, monthlyLimit;
        int loadsPerPeriod;
        List<SeedLoad> history;
    }

    static class SeedLoad {
        int daysAgo;
        double amount, fee;
    }

    public final List<Employer> employers;
    public final List<Processor> processors;
    public final List<State> states;
    public final Locations locations;
    public final Disclaimers disclaimers;
    public final List<User> users = new ArrayList<>();
    /** Set by tests to answer every call with MAINTENANCE_MODE. */
    public volatile boolean maintenance;
    /** Set by tests to answer address_validation with "Service is disabled.". */
    public volatile boolean addressServiceDisabled;
    final Map<String, RestService.Session> sessions = new ConcurrentHashMap<>();

    Store() {
        employers = load("employers.json", new TypeToken<List<Employer>>() { }.getType());
        processors = load("processors.json", new TypeToken<List<Processor>>() { }.getType());
        states = load("states.json", new TypeToken<List<State>>() { }.getType());
        locations = load("locations.json", Locations.class);
        disclaimers = load("disclaimers.json", Disclaimers.class);
        List<SeedUser> seeds = load("users.json", new TypeToken<List<SeedUser>>() { }.getType());
        for (SeedUser s : seeds) users.add(fromSeed(s));
    }

    private static <T> T load(String name, Type type) {
        try (InputStream in = RestService.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource restservice/data/" + name);
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private User fromSeed(SeedUser s) {
        User u = newUser(employerBySite(s.site), null, s.mobile, s.email, s.password);
        u.employee = employee(u.employer, s.employeeId);
        copyAddress(u);
        u.blocked = s.blocked;
        u.payCardCustomerNumber = s.payCardCustomerNumber == null ? "" : s.payCardCustomerNumber;
        LocalDate today = LocalDate.now();
        if (s.cards != null) {
            for (SeedCard sc : s.cards) {
                Card c = newCard(u, sc.id, sc.lastFour, sc.status, today.minusDays(sc.mailedDaysAgo));
                c.balance = sc.balance;
                c.accountNumber = sc.accountNumber;
                c.routingNumber = sc.routingNumber;
                c.expirationDate = sc.expirationDate;
                c.transactionAlerts = sc.transactionAlerts;
                for (SeedActivity sa : sc.activity) {
                    Activity a = new Activity();
                    a.time = LocalDateTime.of(today.minusDays(sa.daysAgo), LocalTime.parse(sa.time));
                    a.dc = sa.dc;
                    a.amount = sa.amount;
                    a.merchant = sa.merchant;
                    a.description = sa.description;
                    a.detail = sa.detail;
                    c.activity.add(a);
                }
                c.activity.sort((a, b) -> b.time.compareTo(a.time));
                for (SeedAccount sa : sc.bankAccounts) {
                    BankAccount b = new BankAccount();
                    b.id = sa.id;
                    b.accountNumber = sa.accountNumber;
                    b.routing = sa.routing;
                    b.type = sa.type;
                    b.status = sa.status;
                    b.institution = bankName(sa.routing);
                    b.expirationDate = today.plusYears(2).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
                    c.bankAccounts.add(b);
                }
                u.cards.add(c);
            }
        }
        if (s.earned != null) {
            Earned e = newEarned(s.earned.available);
            e.minLoadAmount = s.earned.minLoadAmount;
            e.loadsPerPeriod = s.earned.loadsPerPeriod;
            e.dailyLimit = s.earned.dailyLimit;
            e.monthlyLimit = s.earned.monthlyLimit;
            for (SeedLoad sl : s.earned.history) {
                Load l = new Load();
                l.id = "ME" + RestService.digits(8);
                l.time = LocalDateTime.of(today.minusDays(sl.daysAgo), LocalTime.of(11, 11, 11));
                l.amount = sl.amount;
                l.fee = sl.fee;
                e.history.add(l);
            }
            u.earned = e;
        }
        u.upgrade = s.upgrade; // after the seeded cards, which keep the employer's processor
        return u;
    }

    User newUser(Employer employer, Employee employee, String mobile, String email, String password) {
        User u = new User();
        u.employer = employer;
        u.employee = employee;
        u.mobile = mobile;
        u.email = email;
        u.password = password;
        if (employee != null) copyAddress(u);
        return u;
    }

    private static void copyAddress(User u) {
        u.address1 = u.employee.address1;
        u.address2 = u.employee.address2;
        u.city = u.employee.city;
        u.state = u.employee.state;
        u.zip = u.employee.zip;
    }

    Card newCard(User u, String id, String lastFour, String status, LocalDate mailed) {
        Card c = new Card();
        c.id = id != null ? id : "C" + RestService.digits(6);
        c.lastFour = lastFour != null ? lastFour : RestService.digits(4);
        c.status = status;
        c.accountNumber = "98765" + RestService.digits(5);
        c.routingNumber = "111000025";
        c.expirationDate = mailed.plusYears(3).format(java.time.format.DateTimeFormatter.ofPattern("MM/yy"));
        c.nameOnCard = (u.employee.firstName + " " + u.employee.lastName).toUpperCase();
        c.mailedDate = mailed.toString();
        c.processor = u.upgrade != null ? u.upgrade.processor : u.employer.payCardProcessor;
        return c;
    }

    Earned newEarned(double available) {
        Earned e = new Earned();
        LocalDate today = LocalDate.now();
        e.available = available;
        e.minLoadAmount = 5;
        e.loadsPerPeriod = 3;
        e.dailyLimit = 200;
        e.monthlyLimit = 500;
        e.periodStart = today.minusDays(6);
        e.periodEnd = today.plusDays(7);
        e.paycheckDate = today.plusDays(12);
        e.lastProcessed = LocalDateTime.now(java.time.ZoneOffset.UTC).minusHours(2);
        return e;
    }

    // --- look-ups (minimal getters for the routes and tests) ---

    public Employer employerBySite(String site) {
        for (Employer e : employers) if (e.site.equals(site)) return e;
        return null;
    }

    public Employer employerById(String id) {
        for (Employer e : employers) if (e.id.equals(id)) return e;
        return null;
    }

    public Employee employee(Employer employer, String employeeId) {
        if (employer == null || employeeId == null) return null;
        for (Employee e : employer.employees) if (e.employeeId.equalsIgnoreCase(employeeId.trim())) return e;
        return null;
    }

    public Processor processor(String name) {
        for (Processor p : processors) if (p.payCardProcessor.equals(name)) return p;
        return processors.get(0);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized User user(Employer employer, Employee employee) {
        for (User u : users) if (u.employer == employer && u.employee == employee) return u;
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    String bankName(String routing) {
        for (Bank b : locations.banks) if (b.routing.equals(routing)) return b.name;
        return "Community Bank";
    }
}
