package restservice;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static restservice.RestService.amount;
import static restservice.RestService.denied;
import static restservice.RestService.fail;
import static restservice.RestService.obj;
import static restservice.RestService.ok;

/**
 * Stand-in for the service's money-earned calls: users/cycle, users/money_earned_fee,
 * users/money_earned (load earned pay onto the card) and users/transactions (load history).
 * Fee: 1.99 up to 100.00, 2.99 above. Limits per user: dailyLimit (deny code 199),
 * monthlyLimit (deny code 332), loadsPerPeriod.
 */
class MoneyRoutes {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter PROCESSED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");

    static void register(RestService svc) {
        svc.route("GET", "/users/cycle", MoneyRoutes::getCycle);
        svc.route("GET", "/users/money_earned_fee", MoneyRoutes::getMoneyEarnedFee);
        svc.route("POST", "/users/money_earned", MoneyRoutes::submitMoneyEarned);
        svc.route("GET", "/users/transactions", MoneyRoutes::getTransactions);
    }

    static double fee(double amount) {
        return amount <= 100 ? 1.99 : 2.99;
    }

    private static int loadsThisPeriod(Store.Earned e) {
        int n = 0;
        for (Store.Load l : e.history) if (!l.time.toLocalDate().isBefore(e.periodStart)) n++;
        return n;
    }

    private static Map<String, Object> getCycle(RestService.Req r) {
        Store.User u = r.session.user;
        Store.Earned e = u.earned;
        Map<String, Object> m = ok();
        if (e == null || !u.employer.moneyEarnedAvailable) {
            m.put("mePayCardServiceState", "DISABLED");
            m.put("enMEDisableDisplayMsg", "Earned pay is not available for your employer yet.");
            m.put("esMEDisableDisplayMsg", "El pago ganado aun no esta disponible para su empleador.");
            m.put("available_balance", obj("amount", amount(0)));
            m.put("minLoadAmount", 5);
            m.put("remainingTxns", "0");
            return m;
        }
        m.put("mePayCardServiceState", "ENABLED");
        m.put("available_balance", obj("amount", amount(e.available)));
        m.put("minLoadAmount", e.minLoadAmount);
        m.put("remainingTxns", String.valueOf(Math.max(0, e.loadsPerPeriod - loadsThisPeriod(e))));
        m.put("paycheck_date", e.paycheckDate.format(DATE));
        m.put("payPeriodStartDate", e.periodStart.format(DATE));
        m.put("payPeriodEndDate", e.periodEnd.format(DATE));
        m.put("lastProcessed", e.lastProcessed.format(PROCESSED));
        return m;
    }

    private static Map<String, Object> getMoneyEarnedFee(RestService.Req r) {
        double amount = RestService.money(r.p("transaction_amount"));
        if (Double.isNaN(amount) || amount <= 0) return fail("ERROR", "Invalid amount.");
        String rrn = RestService.digits(12);
        double fee = fee(amount);
        r.session.quotes.put(rrn, new double[]{amount, fee});
        Map<String, Object> m = ok();
        m.put("fee", fee);
        m.put("RRN", rrn);
        return m;
    }

    private static Map<String, Object> submitMoneyEarned(RestService.Req r) {
        Store.User u = r.session.user;
        Store.Earned e = u.earned;
        Store.Card c = u.card(null, r.p("card_last_four"));
        if (c == null || !"1".equals(c.status)) return fail("INVALID_ACTION", "No active card found.");
        if (e == null) return denied("Earned pay is not available.");
        double[] quote = r.session.quotes.get(r.p("rrn"));
        double amount = RestService.money(r.p("transaction_amount"));
        if (quote == null || Double.isNaN(amount) || Math.abs(quote[0] - amount) > 0.001) return denied("The request does not match the fee quote.");
        double fee = quote[1];
        if (amount + fee > e.available + 0.001) return denied("Requested Amount is greater than the Available Balance. ");
        if (loadsThisPeriod(e) >= e.loadsPerPeriod) return denied("No loads left for this pay period.");
        LocalDate today = LocalDate.now();
        double day = 0, month = 0;
        for (Store.Load l : e.history) {
            LocalDate d = l.time.toLocalDate();
            if (d.equals(today)) day += l.amount;
            if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) month += l.amount;
        }
        if (day + amount > e.dailyLimit + 0.001) return denied("Daily load limit reached.", "199");
        if (month + amount > e.monthlyLimit + 0.001) return denied("Monthly load limit reached.", "332");
        r.session.quotes.remove(r.p("rrn"));
        boolean first = loadsThisPeriod(e) == 0;
        Store.Load l = new Store.Load();
        l.id = "ME" + RestService.digits(8);
        l.time = LocalDateTime.now();
        l.amount = amount;
        l.fee = fee;
        e.history.add(l);
        e.available = RestService.round(e.available - amount - fee);
        c.balance = RestService.round(c.balance + amount);
        CardRoutes.addActivity(c, "C", amount, "Earned Pay Load", "Money earned to card");
        Map<String, Object> m = ok();
        m.put("RRN", r.p("rrn"));
        m.put("sessionID", r.session.id);
        m.put("transaction", obj("type", "MEPAYCARD", "requestedAmount", obj("value", String.format("%.2f", amount), "currencyCode", "USD")));
        m.put("promptAppReview", first);
        return m;
    }

    private static Map<String, Object> getTransactions(RestService.Req r) {
        Store.Earned e = r.session.user.earned;
        List<Map<String, Object>> items = new ArrayList<>();
        if (e != null) {
            for (Store.Load l : e.history) {
                items.add(obj("transId", l.id, "transTime", l.time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                        "type", "MEPAYCARD", "disposition", l.disposition, "amount", amount(l.amount), "fee", amount(l.fee),
                        "meFee", amount(l.fee)));
            }
        }
        Map<String, Object> m = ok();
        m.put("transHistory", obj("item", items));
        return m;
    }
}
