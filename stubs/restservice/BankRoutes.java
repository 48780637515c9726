package restservice;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static restservice.RestService.denied;
import static restservice.RestService.fail;
import static restservice.RestService.obj;
import static restservice.RestService.ok;

/**
 * Stand-in for the service's bank-account calls on a card: users/payrollcard/extfndaccts (list),
 * extfndacct POST (link: two small deposits, "sent" to the outbox), PUT (confirm the deposits),
 * DELETE (unlink) and cardtoaccount (transfer from the card; over TRANSFER_LIMIT a day -> 01027).
 */
class BankRoutes {

    static final double TRANSFER_LIMIT = 500.00;

    static void register(RestService svc) {
        svc.route("GET", "/users/payrollcard/extfndaccts", BankRoutes::getLinkedAccounts);
        svc.route("POST", "/users/payrollcard/extfndacct", r -> addExternalAccount(svc, r));
        svc.route("PUT", "/users/payrollcard/extfndacct", BankRoutes::confirmExternalAccount);
        svc.route("DELETE", "/users/payrollcard/extfndacct", BankRoutes::unlinkExternalAccount);
        svc.route("POST", "/users/payrollcard/cardtoaccount", BankRoutes::transferCardToAccount);
    }

    private static Store.BankAccount account(Store.Card c, RestService.Req r) {
        for (Store.BankAccount b : c.bankAccounts) {
            if (b.id.equals(r.p("account_id")) && !"08".equals(b.status)
                    && (r.p("account_last_four") == null || r.p("account_last_four").equals(b.lastFour()))) return b;
        }
        return null;
    }

    static boolean validRouting(String s) {
        if (s == null || !s.matches("\\d{9}")) return false;
        int[] d = new int[9];
        for (int i = 0; i < 9; i++) d[i] = s.charAt(i) - '0';
        return (3 * (d[0] + d[3] + d[6]) + 7 * (d[1] + d[4] + d[7]) + d[2] + d[5] + d[8]) % 10 == 0;
    }

    private static Map<String, Object> getLinkedAccounts(RestService.Req r) {
        Store.Card c = CardRoutes.card(r);
        if (c == null) return fail("INVALID_ACTION", "No active card found.");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.BankAccount b : c.bankAccounts) {
            if ("08".equals(b.status)) continue;
            list.add(obj("id", b.id, "accountLastFour", b.lastFour(), "accountType", b.type, "abaInstitutionName", b.institution,
                    "accountExpirationDate", b.expirationDate, "validationAccountStatus", b.status, "accountEligibleForRenewal", "false"));
        }
        Map<String, Object> m = ok();
        m.put("extFundAccountList", list);
        return m;
    }

    private static Map<String, Object> addExternalAccount(RestService svc, RestService.Req r) {
        Store.Card c = CardRoutes.card(r);
        if (c == null || !"1".equals(c.status)) return fail("INVALID_ACTION", "No active card found.");
        String number = r.p("account_number") == null ? "" : r.p("account_number").trim();
        String routing = r.p("aba_routing_number") == null ? "" : r.p("aba_routing_number").trim();
        String type = r.p("account_type");
        if (!validRouting(routing)) return denied("Invalid routing number.", "INVALID_ROUTING_NUMBER");
        if (!number.matches("\\d{4,17}")) return denied("Invalid account number.", "INVALID_ACCOUNT_NUMBER");
        if (!"D".equals(type) && !"S".equals(type)) return denied("Invalid account type.", "INVALID_ACCOUNT_TYPE");
        for (Store.BankAccount b : c.bankAccounts) {
            if (!"08".equals(b.status) && b.accountNumber.equals(number) && b.routing.equals(routing)) {
                return denied("This account is already linked.", "DUPLICATE_ACCOUNT");
            }
        }
        Store.BankAccount b = new Store.BankAccount();
        b.id = "A" + RestService.digits(6);
        b.accountNumber = number;
        b.routing = routing;
        b.type = type;
        b.institution = svc.store().bankName(routing);
        b.status = "02";
        b.expirationDate = LocalDate.now().plusYears(2).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        b.deposit1 = (1 + RestService.random(99)) / 100.0;
        b.deposit2 = (1 + RestService.random(99)) / 100.0;
        c.bankAccounts.add(b);
        svc.post(String.format("DEPOSITS %s %.2f %.2f", b.lastFour(), b.deposit1, b.deposit2));
        return ok();
    }

    private static Map<String, Object> confirmExternalAccount(RestService.Req r) {
        Store.Card c = CardRoutes.card(r);
        if (c == null) return fail("INVALID_ACTION", "No active card found.");
        Store.BankAccount b = account(c, r);
        if (b == null) return denied("Account not found.", "ACCOUNT_NOT_FOUND");
        if (!"02".equals(b.status) && !"06".equals(b.status)) return denied("This account cannot be verified.", "INVALID_ACCOUNT_STATUS");
        double a1 = RestService.money(r.p("deposited_amount1")), a2 = RestService.money(r.p("deposited_amount2"));
        boolean match = (same(a1, b.deposit1) && same(a2, b.deposit2)) || (same(a1, b.deposit2) && same(a2, b.deposit1));
        if (!match) {
            b.failedConfirmations++;
            if (b.failedConfirmations >= 3) {
                b.status = "05";
                return denied("Too many incorrect attempts. The account is locked.", "ACCOUNT_LOCKED");
            }
            return denied("The amounts do not match the deposits.", "AMOUNT_MISMATCH");
        }
        b.status = "03";
        return ok();
    }

    private static boolean same(double a, double b) {
        return !Double.isNaN(a) && Math.abs(a - b) < 0.001;
    }

    private static Map<String, Object> unlinkExternalAccount(RestService.Req r) {
        Store.Card c = CardRoutes.card(r);
        if (c == null) return fail("INVALID_ACTION", "No active card found.");
        Store.BankAccount b = account(c, r);
        if (b == null) return denied("Account not found.", "ACCOUNT_NOT_FOUND");
        c.bankAccounts.remove(b);
        return ok();
    }

    private static Map<String, Object> transferCardToAccount(RestService.Req r) {
        Store.Card c = CardRoutes.card(r);
        if (c == null || !"1".equals(c.status)) return fail("INVALID_ACTION", "No active card found.");
        Store.BankAccount b = account(c, r);
        if (b == null || !"03".equals(b.status)) return denied("The account is not approved for transfers.", "01020");
        double amount = RestService.money(r.p("transfer_amount"));
        if (Double.isNaN(amount) || amount <= 0) return denied("Invalid amount.", "01021");
        if (amount > c.balance + 0.001) return denied("Insufficient funds.", "01026");
        double today = 0;
        LocalDate now = LocalDate.now();
        for (Store.Activity a : c.activity) {
            if ("Transfer to Bank".equals(a.description) && a.time.toLocalDate().equals(now)) today += a.amount;
        }
        if (today + amount > TRANSFER_LIMIT + 0.001) return denied("Transfer limit exceeded.", "01027");
        c.balance = RestService.round(c.balance - amount);
        CardRoutes.addActivity(c, "D", amount, "Transfer to Bank", b.institution + " account ending " + b.lastFour());
        return ok();
    }
}
