// Stand-in for the bank's server: the bank's state (customers, devices, accounts and cards with
// balances, beneficiaries, billers, sessions, one-time codes, postings), read from the seed file
// at start and changed by the calls while the server runs.
package stubs.bank;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Bank {
    /** A refusal the app shows: REASON code and WARNING text. */
    static class Fail extends Exception {
        final String reason;

        Fail(String reason, String warning) {
            super(warning);
            this.reason = reason;
        }
    }

    static final class User {
        final Map<String, Object> info;          // the seed entry: ids, name, contacts, password, ...
        final List<Account> accounts = new ArrayList<>();
        final List<Map<String, Object>> beneficiaries = new ArrayList<>();
        final List<String> devices = new ArrayList<>();
        String lastLogin = "";                   // "yyyy-MM-dd HH:mm:ss" of the previous login

        User(Map<String, Object> info) { this.info = info; }

        String get(String key) { return str(info.get(key)); }

        String id() { return get("userId"); }

        /** Has internet banking (a seed customer with "registered": false gets it through the app's registration). */
        boolean registered() { return !Boolean.FALSE.equals(info.get("registered")); }
    }

    static final class Account {
        final Map<String, Object> info;          // accNo, accId, type, accTypeCode, accType, currency, ...
        final User owner;
        BigDecimal balance;
        BigDecimal usdBalance;                   // cards only: the USD side
        final List<Map<String, Object>> postings = new ArrayList<>();

        Account(Map<String, Object> info, User owner) {
            this.info = info;
            this.owner = owner;
            this.balance = money(info.get("balance"));
            this.usdBalance = money(info.get("usdBalance"));
        }

        String get(String key) { return str(info.get(key)); }

        String no() { return get("accNo"); }

        boolean isCard() { return get("type").endsWith("_card"); }
    }

    static final class Session {
        final User user;
        final String identifier;
        String token = Crypto.token();
        /** Tokens still accepted: the last one presented and each issued after it (screens send overlapping requests with one stored token). */
        final List<String> live = new ArrayList<>(List.of(token));
        long lastSeen = System.currentTimeMillis();

        Session(User user, String identifier) {
            this.user = user;
            this.identifier = identifier;
        }
    }

    static final class Otp {
        final String id, purpose;
        final User user;
        final Map<String, String> data;          // what the code confirms (the pending request)
        String code;
        long expires;
        boolean used;

        Otp(String id, String purpose, User user, Map<String, String> data) {
            this.id = id;
            this.purpose = purpose;
            this.user = user;
            this.data = data;
        }
    }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Map<String, Object> seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();     // by accNo
    final Map<String, String> deviceKeys = new HashMap<>();           // identifier -> DH key
    final Map<String, Session> sessions = new HashMap<>();            // identifier -> session
    final Map<String, String> endedSessions = new HashMap<>();        // identifier -> REASON of the end
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> biometrics = new HashMap<>();           // identifier + " " + user id -> fingerprint token
    final Map<String, String> pendingDevices = new HashMap<>();       // identifier -> user id refused as a new device
    final List<Map<String, Object>> transfers = new ArrayList<>();    // the fund-transfer and account-opening history
    final Map<Long, Map<String, Object>> payments = new HashMap<>();  // bills prepared by *_info, paid by *_payment
    final List<Map<String, Object>> serviceRequests = new ArrayList<>();
    final List<Map<String, Object>> messages = new ArrayList<>();     // the customers' inboxes (readMessage)
    final long sessionTimeMs;
    private final Path outbox;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 1000000 * 100);

    Bank(Path seedFile, Path outbox) throws IOException {
        this.seed = Json.obj(Json.parse(Files.readString(seedFile, StandardCharsets.UTF_8)));
        this.outbox = outbox;
        this.sessionTimeMs = Long.getLong("bank.session_time_ms", Long.parseLong(str(seed.getOrDefault("sessionTimeMs", "300000"))));
        for (Object o : Json.list(seed.get("users"))) {
            Map<String, Object> info = Json.obj(o);
            User u = new User(info);
            for (Object a : Json.list(info.remove("accounts"))) {
                Account acc = new Account(Json.obj(a), u);
                if (acc.balance.signum() != 0) {
                    post(acc, acc.balance.signum() > 0 ? "C" : "D", acc.balance.abs(), "Balance brought forward", "OPENING");
                }
                u.accounts.add(acc);
                accounts.put(acc.no(), acc);
            }
            for (Object b : Json.list(info.remove("beneficiaries"))) u.beneficiaries.add(Json.obj(b));
            for (Object d : Json.list(info.remove("devices"))) u.devices.add(str(d));
            u.lastLogin = u.get("lastLogin");
            users.put(u.id(), u);
        }
        for (Object m : Json.list(seed.get("messages"))) messages.add(Json.obj(m));
        if (outbox.getParent() != null) Files.createDirectories(outbox.getParent());
    }

    List<Object> list(String seedKey) { return Json.list(seed.get(seedKey)); }

    String nextId(String prefix) { return prefix + serial.incrementAndGet(); }

    // ---- money ------------------------------------------------------------------------------

    static BigDecimal money(Object o) {
        String s = str(o).replace(",", "").trim();
        return (s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s)).setScale(2, RoundingMode.HALF_UP);
    }

    static String amount(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static BigDecimal positive(String text) throws Fail {
        BigDecimal a;
        try {
            a = money(text);
        } catch (NumberFormatException e) {
            throw new Fail("T0001", "Invalid amount");
        }
        if (a.signum() <= 0) throw new Fail("T0001", "Invalid amount");
        return a;
    }

    /** The account or card on this user's profile with that number (or accId). */
    Account own(User u, String number) throws Fail {
        if (number.isEmpty()) throw new Fail("A0001", "Please choose an account");
        for (Account a : u.accounts)
            if (a.info.get("hidden") == null && a.no().equals(number) || a.get("accId").equals(number) || a.get("cardNo").equals(number)) return a;
        throw new Fail("A0001", "Account not found");
    }

    /** Charge rule (csId, fee %, vat % of the fee, fixed feeAmount) of a module, from the seed. */
    Map<String, Object> charge(String module) {
        Map<String, Object> all = Json.obj(seed.get("charges"));
        Object c = all.get(module == null ? "" : module);
        return Json.obj(c != null ? c : all.get("default"));
    }

    /** The fee plus VAT of an amount under a module's charge rule. */
    BigDecimal fees(String module, BigDecimal amount) {
        Map<String, Object> c = charge(module);
        BigDecimal fee = money(c.get("fee"));
        BigDecimal charge = fee.signum() == 0 ? money(c.get("feeAmount"))
                : amount.multiply(fee).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return charge.add(charge.multiply(money(c.get("vat"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
    }

    /** Takes amount (+ fees) from an account or card, or refuses when the funds or the debit right are not there. */
    void debit(Account from, BigDecimal amount, BigDecimal fees, String narration, String ref) throws Fail {
        if (!"1".equals(from.get("debit"))) throw new Fail("T0002", "Debit is not allowed from this account");
        BigDecimal total = amount.add(fees);
        if (from.balance.compareTo(total) < 0) throw new Fail("T0003", "Insufficient balance");
        from.balance = from.balance.subtract(amount);
        post(from, "D", amount, narration, ref);
        from.balance = from.balance.subtract(fees);
        if (fees.signum() > 0) post(from, "D", fees, "Charge and VAT: " + narration, ref);
    }

    void credit(Account to, BigDecimal amount, String narration, String ref) {
        to.balance = to.balance.add(amount);
        post(to, "C", amount, narration, ref);
    }

    private void post(Account a, String side, BigDecimal amount, String narration, String ref) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("date", LocalDateTime.now().format(STAMP));
        p.put("side", side);
        p.put("amount", amount(amount));
        p.put("narration", narration);
        p.put("trnReference", ref);
        p.put("balance", amount(a.balance));
        a.postings.add(p);
    }

    /** Gives the user a new temporary password (changed at the next login) and sends it by SMS. */
    void temporaryPassword(User u) {
        String pw = "Tmp" + String.format("%05d", Crypto.RANDOM.nextInt(100000)) + "@";
        u.info.put("password", pw);
        u.info.put("temporaryPassword", true);
        u.info.put("registered", true);
        deliver(String.format("PASSWORD user=%s password=%s to=%s", u.id(), pw, u.get("userMobNo1")));
    }

    /** Puts a message in the customer's inbox (api_my_message/readMessage). */
    void notify(User u, String headLine, String body) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("skyId", u.get("skyId"));
        m.put("messageId", nextId("M"));
        m.put("headLine", headLine);
        m.put("creationDtTm", LocalDateTime.now().format(STAMP));
        m.put("body", body);
        messages.add(m);
    }

    // ---- one-time codes -----------------------------------------------------------------------

    /** Makes a 6-digit code valid for 3 minutes and delivers it to the outbox as the SMS/e-mail would. */
    synchronized Otp issueOtp(User user, String purpose, String channel, Map<String, String> data) {
        Otp otp = new Otp(nextId("OTP"), purpose, user, data);
        otps.put(otp.id, otp);
        deliverOtp(otp, channel);
        return otp;
    }

    private void deliverOtp(Otp otp, String channel) {
        otp.code = String.format("%06d", Crypto.RANDOM.nextInt(1000000));
        otp.expires = System.currentTimeMillis() + 180_000;
        boolean email = "email".equalsIgnoreCase(channel);
        deliver(String.format("OTP otp_id=%s code=%s purpose=%s user=%s channel=%s to=%s", otp.id, otp.code, otp.purpose,
                otp.user.id(), email ? "email" : "sms", otp.user.get(email ? "userEmail" : "userMobNo1")));
    }

    /** Writes a message to the outbox file (what the SMS or e-mail would carry) and the log. */
    void deliver(String message) {
        String line = LocalDateTime.now().format(STAMP) + " " + message + System.lineSeparator();
        try {
            Files.writeString(outbox, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("bank-server: outbox " + outbox + ": " + e);
        }
        System.out.print("bank-server: " + line);
    }

    /** Checks a code once: right id, right user, not used, not expired. */
    synchronized Otp useOtp(String otpId, String code, User user, String... purposes) throws Fail {
        Otp otp = otps.get(otpId);
        if (otp == null || otp.used || (user != null && otp.user != user)
                || (purposes.length > 0 && !List.of(purposes).contains(otp.purpose)))
            throw new Fail("O0001", "Invalid OTP request");
        if (System.currentTimeMillis() > otp.expires) throw new Fail("O0002", "OTP has expired");
        if (!otp.code.equals(code)) throw new Fail("O0003", "Invalid OTP");
        otp.used = true;
        return otp;
    }

    /** A new code for the same request (resend): same otp_id, the old code stops working. */
    synchronized Otp resendOtp(String otpId, String channel) throws Fail {
        Otp otp = otps.get(otpId);
        if (otp == null || otp.used) throw new Fail("O0001", "Invalid OTP request");
        deliverOtp(otp, channel);
        return otp;
    }

    // ---- Diffie-Hellman -----------------------------------------------------------------------

    /** Server half of the key exchange: a fresh secret b per device; returns B = g^b mod p and keeps the shared key. */
    synchronized String exchange(String identifier, BigInteger clientPublic) {
        BigInteger p = new BigInteger(BankServer.setting("public_key").trim());
        BigInteger g = new BigInteger(BankServer.setting("dh_generator").trim());
        BigInteger b = new BigInteger(256, Crypto.RANDOM).add(BigInteger.TWO);
        deviceKeys.put(identifier, Crypto.sharedKey(p, clientPublic, b));
        return g.modPow(b, p).toString();
    }

    static String str(Object o) { return o == null ? "" : o.toString(); }
}
