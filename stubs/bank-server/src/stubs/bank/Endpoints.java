// Stand-in for the bank's server: the pre-login services (key exchange, login, device activation,
// public content) and the session services (account summary, balances and charges, sync, logout,
// keep-alive), answered from the bank's state.
package stubs.bank;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Endpoints {
    /** A refusal that carries extra fields in its reply element (e.g. the ids a new device needs). */
    static final class FailWith extends Bank.Fail {
        final Map<String, Object> extra;

        FailWith(String reason, String warning, Map<String, Object> extra) {
            super(reason, warning);
            this.extra = extra;
        }
    }

    private Endpoints() {
    }

    static void register(BankServer s) {
        Bank bank = s.bank;

        // ---- pre-login ----
        s.preLogin("api_key_exchange/keyExchange", "keyExchange", "key", "secret_key", r -> {
            String identifier = r.p("identifier");
            BigInteger p = new BigInteger(BankServer.setting("public_key").trim());
            BigInteger a;
            try {
                a = new BigInteger(r.p("dh_public").trim());
            } catch (NumberFormatException e) {
                throw new Bank.Fail("K0001", "Invalid key exchange request");
            }
            if (identifier.isEmpty() || a.compareTo(BigInteger.ONE) <= 0 || a.compareTo(p.subtract(BigInteger.ONE)) >= 0)
                throw new Bank.Fail("K0001", "Invalid key exchange request");
            Bank.Session old = bank.sessions.get(identifier);
            if (old != null) s.endSession(old, "C0001");
            return map("dh_b_value", bank.exchange(identifier, a), "identifier", identifier);
        });

        s.preLogin("login/userLogin", "userlogin", "key", "key", r -> {
            String identifier = r.p("identifier");
            String key = bank.deviceKeys.get(identifier);
            if (key == null) throw new BankServer.HttpError(400, "Please restart the app: the key exchange must come first");
            r.replyCipherKey = key;
            Bank.User u = bank.users.get(r.p("user_id").trim());
            if (u == null || !u.registered()) throw new Bank.Fail("L0001", "Invalid user ID. Please check your user ID.");
            String finger = r.p("biometricFingerPrint");
            boolean byFinger = !finger.isEmpty() && finger.equals(bank.biometrics.get(identifier + " " + u.id()));
            if (!byFinger && !u.get("password").equals(r.p("password"))) throw new Bank.Fail("L0002", "Invalid password. Please try again.");
            if (!u.devices.contains(identifier)) {
                bank.pendingDevices.put(identifier, u.id());
                throw new FailWith("L0003", "This device is not registered with your user ID. Please add this device.",
                        map("eblSkyId", u.id(), "cfId", u.get("cfId"), "clientId", u.get("clientId"),
                                "prepaidId", u.get("prepaidId"), "debitId", u.get("debitId")));
            }
            for (Bank.Session other : new ArrayList<>(bank.sessions.values()))
                if (other.user == u) s.endSession(other, "C0007");
            Bank.Session session = new Bank.Session(u, identifier);
            bank.sessions.put(identifier, session);
            bank.endedSessions.remove(identifier);
            r.user = u;
            String previous = u.lastLogin.isEmpty() ? LocalDateTime.now().format(Bank.STAMP) : u.lastLogin;
            u.lastLogin = LocalDateTime.now().format(Bank.STAMP);
            Map<String, Object> e = map("TOKEN", session.token, "WARNING", "Login successful",
                    "displayMessage", "Welcome, " + u.get("userName"));
            e.put("generalInfo", generalInfo(u));
            e.put("accountInfo", accountInfo(u));
            e.put("lastLoginDate", previous.substring(0, 10));
            e.put("lastLoginTime", previous.substring(11));
            e.put("sessionTime", String.valueOf(bank.sessionTimeMs));
            return e;
        });

        s.plain("api/get_advertisements", r -> {
            List<Object> ads = new ArrayList<>();
            for (Object o : bank.list("advertisements")) {
                Map<String, Object> ad = new LinkedHashMap<>(Json.obj(o));
                for (String k : new String[]{"addvertisementImage", "link"})
                    if (Bank.str(ad.get(k)).startsWith("static/")) ad.put(k, s.baseUrl() + ad.get(k));
                ads.add(ad);
            }
            return map("advertisements", ads);
        });
        s.plain("static/", r -> {
            String name = r.path.substring("static/".length());
            if (name.endsWith(".png")) return new BankServer.Raw("image/png", png(name));
            Object page = Json.obj(bank.seed.get("pages")).get(name);
            if (page == null) throw new BankServer.HttpError(404, "No such page: " + name);
            return new BankServer.Raw("text/html; charset=utf-8", utf8(Bank.str(page)));
        });
        s.plain("api_validation/securityQuestion", r -> map("validation",
                List.of(map("securityQuestion", bank.list("securityQuestions")))));
        s.plain("api_validation/appsUserPasswordPolicy", r -> {
            Map<String, Object> policy = Json.obj(Json.obj(bank.seed.get("validationGroups")).get(r.p("vg_code")));
            if (policy == null) throw new BankServer.HttpError(404, "No such validation group");
            return map("validation", List.of(map("validationGroupData", policy)));
        });

        // ---- session ----
        s.session("info_pull/get_account_summary", r -> {
            List<Object> rows = new ArrayList<>();
            for (Bank.Account a : r.user.accounts)
                if (Services.visible(a)) rows.add(map("accNo", a.no(), "accTypeCode", a.get("accTypeCode"), "accName", a.get("accName"),
                        "currency", a.get("accCurrency"), "availableBalance", Bank.amount(a.balance)));
            return map("DATA", map("ACCOUNT_SUMMARY", rows));
        });

        s.session("info_pull/get_account_info", r -> {
            Bank.Account a = bank.own(r.user, r.any("acc_number", "acc_no", "accNo", "acc_id", "accId"));
            Map<String, Object> e = new LinkedHashMap<>();
            if (r.p("type").equals("card")) {
                List<Object> sides = new ArrayList<>();
                sides.add(cardSide(a, "050", a.balance));
                if (!a.get("usdBalance").isEmpty()) sides.add(cardSide(a, "840", a.usdBalance));
                e.put("DATA", sides);
            } else {
                e.put("DATA", map("accountInfo", accountDetails(a)));
            }
            Map<String, Object> c = bank.charge(r.p("module_name"));
            e.put("ChargeInfo", map("csId", Bank.str(c.get("csId")), "fee", Bank.str(c.get("fee")),
                    "vat", Bank.str(c.get("vat")), "feeAmount", Bank.str(c.get("feeAmount"))));
            return e;
        });

        s.session("info_pull/sync_account", r -> {
            Map<String, Object> e = map("displayMessage", "Your accounts have been synchronized");
            e.put("generalInfo", generalInfo(r.user));
            e.put("accountInfo", accountInfo(r.user));
            return e;
        });

        s.session("login/logout", r -> {
            s.endSession(r.session, "C0001");
            return map("TOKEN", "", "WARNING", "You have been logged out successfully");
        });

        s.session("investor/keep_alive", r -> map("WARNING", "Session extended"));

        Access.register(s);
        Transfers.register(s);
        Services.register(s);

        // ---- public content (plain GETs) ----
        s.plain("", r -> map("status", "up"));                // the site's root: the app's reachability probe
        s.plain("api/get_news", r -> map("news", bank.list("news")));
        s.plain("api/getProducts", r -> {
            List<Object> l = new ArrayList<>();
            for (Object p : bank.list("products"))
                if (r.p("parent_id").isEmpty() || r.p("parent_id").equals(Bank.str(Json.obj(p).get("parent_id")))) l.add(p);
            return map("products", l);
        });
        s.plain("api/get_app_content", r -> {
            Object text = Json.obj(bank.seed.get("appContent")).get(r.p("machine_name"));
            if (text == null) throw new BankServer.HttpError(404, "No such content");
            return map("data", List.of(map("helpText", text)));
        });
        for (String[] l : new String[][]{{"getBranchLocations", "branch"}, {"getAtmLocations", "ebl365"}, {"getDropboxLocation", "ebldropbox"}})
            s.plain("api/" + l[0], r -> map(l[1], Json.obj(bank.seed.get("locations")).get(l[1])));
        s.plain("api/getBankBranchName", r -> map("branch", bank.list("branches")));
        s.plain("api/getFdrProducts", r -> map("products", bank.list("fdrProducts")));
        s.plain("api/getSchemeProducts", r -> map("products", bank.list("schemeProducts")));
        s.plain("api/getMetlifePremiums", r -> map("options", bank.seed.get("metlifePremiums")));
        s.plain("api_my_message/readMessage", r -> {
            List<Object> l = new ArrayList<>();
            for (int i = bank.messages.size() - 1; i >= 0; i--) {
                Map<String, Object> m = bank.messages.get(i);
                if (m.get("skyId").equals(r.p("sky_id")) && (r.p("message_id").isEmpty() || r.p("message_id").equals(m.get("messageId"))))
                    l.add(m);
            }
            return map("myMessage", l);
        });
    }

    // ---- shapes shared by several replies ----------------------------------------------------------

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The customer block of the login, sync_account and add-account replies. */
    static Map<String, Object> generalInfo(Bank.User u) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("skyId", u.get("skyId"));
        g.put("eblSkyId", u.id());
        for (String k : new String[]{"cfId", "clientId", "prepaidId", "debitId", "userName", "userName2", "userEmail",
                "userMobNo1", "userMobNo2", "passwordChangeTms", "billingAddress"})
            g.put(k, u.get(k));
        g.put("isReset", Boolean.TRUE.equals(u.info.get("temporaryPassword")) ? "1" : "0");
        g.put("isIslamic", Integer.parseInt(u.get("isIslamic")));
        return g;
    }

    private static final String[] ACCOUNT_KEYS = {"accNo", "accTypeCode", "type", "accName", "branchCode", "branchName",
            "accCurrency", "accId", "credit", "debit", "accType", "cardBrand", "accTypeName", "cardNo", "chequeRequisition",
            "investorAccountNo"};

    static List<Object> accountInfo(Bank.User u) {
        List<Object> l = new ArrayList<>();
        for (Bank.Account a : u.accounts) {
            if (!Services.visible(a)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : ACCOUNT_KEYS) m.put(k, a.get(k));
            m.put("isIslamic", Integer.parseInt(a.get("isIslamic").isEmpty() ? "0" : a.get("isIslamic")));
            m.put("isVirtualCard", Integer.parseInt(a.get("isVirtualCard").isEmpty() ? "0" : a.get("isVirtualCard")));
            l.add(m);
        }
        return l;
    }

    /** DATA.accountInfo of get_account_info for an account. */
    static Map<String, Object> accountDetails(Bank.Account a) {
        Bank.User u = a.owner;
        Map<String, Object> m = map("accNo", a.no(), "accId", a.get("accId"), "accName", a.get("accName"),
                "accTypeCode", a.get("accTypeCode"), "currency", a.get("accCurrency"),
                "availableBalance", Bank.amount(a.balance), "ledgerBalance", Bank.amount(a.balance),
                "accBranchCode", a.get("branchCode"), "accBranchName", a.get("branchName"),
                "accountOpenDate", a.get("openDate"), "dormant", "N", "t24Status", "ACTIVE", "isSod", "0",
                "availableLimit", "0.00", "cfId", u.get("cfId"), "phone", u.get("userMobNo1"), "email", u.get("userEmail"));
        for (String k : new String[]{"dob", "fatherName", "motherName", "customerNid", "nomineeName", "nomineeNid",
                "nomineeRelation", "nomineeShare"})
            m.put(k, u.get(k));
        return m;
    }

    /** One currency side of a card, as get_account_info (type card) and the card lists give it. */
    static Map<String, Object> cardSide(Bank.Account a, String currency, java.math.BigDecimal available) {
        Bank.User u = a.owner;
        Map<String, Object> m = map("accNo", a.no(), "cardNo", a.get("cardNo"), "cardNoMask", mask(a.get("cardNo")),
                "cardType", a.get("cardBrand"), "type", a.get("type"), "status", a.get("status").isEmpty() ? "normal" : a.get("status"),
                "currency", currency, "availableBalance", Bank.amount(available), "ledgerBalance", Bank.amount(available),
                "clientId", u.get("clientId"), "expiry", a.get("expiry"), "dob", u.get("dob"), "name", u.get("userName"),
                "mobile_no", u.get("userMobNo1"), "email", u.get("userEmail"), "alias", a.get("accName"),
                "clientCode", u.get("clientId"), "isVirtualCard", Integer.parseInt(a.get("isVirtualCard").isEmpty() ? "0" : a.get("isVirtualCard")));
        if (a.get("type").equals("credit_card")) {
            java.math.BigDecimal limit = Bank.money(a.get("creditLimit"));
            java.math.BigDecimal used = currency.equals("840") ? java.math.BigDecimal.ZERO : limit.subtract(available).max(java.math.BigDecimal.ZERO);
            m.put("totalLimit", Bank.amount(limit));
            m.put("availableCash", Bank.amount(available.divide(java.math.BigDecimal.valueOf(2))));
            m.put("cardOutstandingBalance", Bank.amount(used));
            m.put("minPaymentDueAmt", Bank.amount(used.multiply(new java.math.BigDecimal("0.05"))));
            m.put("lastDueAmt", Bank.amount(used));
            m.put("lastDueDate", a.get("dueDate"));
        }
        return m;
    }

    static String mask(String cardNo) {
        return cardNo.length() < 10 ? cardNo : cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
    }

    /** A plain banner picture: one colour chosen by the name, for the advertisement images. */
    static byte[] png(String name) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
