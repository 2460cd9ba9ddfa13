// Stand-in for the bank's server: one-time codes for transactions, beneficiaries and bank lists,
// fund transfers (own/inner bank, BEFTN, RTGS, NPSB, bKash, Nagad, QR, cash by code), FDR and
// scheme opening, card services and the transfer history - each moving the balances it names.
package stubs.bank;

import static stubs.bank.Endpoints.map;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Transfers {
    private Transfers() {
    }

    /** The code of a transaction: the otp id and the code under the names the app's screens use. */
    static Bank.Otp confirm(Bank bank, BankServer.Req r) throws Bank.Fail {
        return bank.useOtp(r.any("otp_id", "otpId"), r.any("otp", "otp_code", "otpValue"), r.user);
    }

    /** Debits from (with the fees of chargeKey), credits to when it is in this bank, and logs it in the history. */
    static Map<String, Object> pay(Bank bank, BankServer.Req r, String category, String chargeKey, String fromNo,
                                   String toNo, BigDecimal amount, String narration) throws Bank.Fail {
        Bank.Account from = funds(bank, bank.own(r.user, fromNo));
        Bank.Account to = bank.accounts.get(toNo) == null ? null : funds(bank, bank.accounts.get(toNo));
        if (to == from) throw new Bank.Fail("T0005", "The source and the destination are the same");
        if (to != null && !"1".equals(to.get("credit"))) throw new Bank.Fail("T0004", "This account cannot receive transfers");
        BigDecimal fees = bank.fees(chargeKey, amount);
        String ref = bank.nextId("TRN");
        bank.debit(from, amount, fees, narration, ref);
        if (to != null) bank.credit(to, amount, narration, ref);
        Map<String, Object> t = map("fromAccNo", from.no(), "toAccNo", toNo, "amount", Bank.amount(amount),
                "narration", narration, "creationDtTm", LocalDateTime.now().format(Bank.STAMP), "isSuccess", "Y",
                "trnReference", ref, "transactionCategory", category, "user", r.user.id());
        bank.transfers.add(t);
        bank.notify(r.user, "BDT " + Bank.amount(amount) + " debited", String.format("<p>BDT %s has been debited from %s for %s"
                + " (charge and VAT BDT %s). Reference %s. Available balance BDT %s.</p>", Bank.amount(amount),
                from.no(), narration, Bank.amount(fees), ref, Bank.amount(from.balance)));
        return map("trnReference", ref, "transactionId", ref, "REFERENCE", ref, "amount", Bank.amount(amount),
                "charge", Bank.amount(fees), "availableBalance", Bank.amount(from.balance));
    }

    /** A debit card moves the money of its linked account. */
    static Bank.Account funds(Bank bank, Bank.Account a) {
        Bank.Account linked = bank.accounts.get(a.get("linkedAccount"));
        return linked != null ? linked : a;
    }

    static void register(BankServer s) {
        Bank bank = s.bank;

        s.session("skyotp/generate", r -> {
            Bank.Otp otp = bank.issueOtp(r.user, r.p("otpType"), r.p("otp_channel"), new HashMap<>(r.in));
            return map("otp_id", otp.id, "otp_value", "", "WARNING", "An OTP has been sent to you");
        });
        s.session("skyotp/resend_otp", r -> {
            bank.resendOtp(r.any("otpId", "otp_id"), r.p("otp_channel"));
            return map("WARNING", "OTP has been sent again");
        });

        // ---- beneficiaries ----
        s.session("beneficiary/get_beneficiary_account", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> b : r.user.beneficiaries)
                if (b.get("trnType").equals(r.p("trn_type"))) l.add(b);
            return map("beneficiaries", l);
        });
        BankServer.Handler add = r -> {
            String number = r.p("account_no").replace(" ", "");
            String type = r.p("trn_type");
            if (number.isEmpty() || r.p("name").isEmpty()) throw new Bank.Fail("B1001", "Please give the beneficiary's name and number");
            if ((type.equals("07") || type.equals("10")) && !bank.accounts.containsKey(number))
                throw new Bank.Fail("B1002", "No account or card found with this number");
            for (Map<String, Object> b : r.user.beneficiaries)
                if (b.get("accountNumber").equals(number) && b.get("trnType").equals(type))
                    throw new Bank.Fail("B1003", "This beneficiary is already added");
            String ibft = r.p("ibft_type");
            r.user.beneficiaries.add(map("accountRegisterId", bank.nextId("R"), "trnType", type, "accountNumber", number,
                    "name", r.p("name"), "rcvrName", r.any("rcvr_name", "account_name", "name"),
                    "ibftAccType", ibft.isEmpty() || ibft.equalsIgnoreCase("account") ? "account" : "card",
                    "rcvrBankName", r.p("rcvr_bank_name"), "rcvrRtNo", r.p("rcvr_rt_no"), "rcvrBrnName", r.p("rcvr_brn_name"),
                    "rcvrDistName", r.p("rcvr_dist_name"), "rcvrAddress", r.p("rcvr_address"), "ibbId", r.p("ibb_id")));
            return map("WARNING", "Beneficiary added successfully");
        };
        s.session("beneficiary/add_beneficiary_account", add);
        s.session("api_bills_pay/billerRegister", add);
        s.session("beneficiary/delete_beneficiary_account", r -> {
            if (!r.user.beneficiaries.removeIf(b -> b.get("accountRegisterId").equals(r.any("beneficary_id", "beneficiary_id"))))
                throw new Bank.Fail("B1004", "Beneficiary not found");
            return map("WARNING", "Beneficiary deleted successfully");
        });
        s.session("beneficiary/get_beftn_banks", r -> {
            List<Object> l = new ArrayList<>();
            for (Object b : bank.list("banks")) l.add(map("bankName", Json.obj(b).get("bankName")));
            return map("DATA", l);
        });
        s.session("api_cards/get_credit_card_bank_list", r -> {
            List<Object> l = new ArrayList<>();
            for (Object b : bank.list("banks"))
                l.add(map("bankName", Json.obj(b).get("bankName"), "routingNumber", Json.obj(b).get("cardRoutingNumber")));
            return map("DATA", l);
        });
        s.session("beneficiary/get_other_bank_branch", r -> {
            List<Object> l = new ArrayList<>();
            for (Object o : bank.list("banks")) {
                Map<String, Object> b = Json.obj(o);
                if (b.get("bankName").equals(r.p("bank_name")))
                    for (Object br : Json.list(b.get("branches"))) {
                        Map<String, Object> m = new LinkedHashMap<>(Json.obj(br));
                        m.put("bankName", b.get("bankName"));
                        m.put("bankCode", b.get("bankCode"));
                        l.add(m);
                    }
            }
            return map("DATA", l);
        });
        s.session("beneficiary/get_ibft_banks", r -> map("DATA", bank.list("ibftBanks")));
        s.session("info_pull/get_account_details", r -> {
            Bank.Account a = bank.accounts.get(r.p("acc_number").replace(" ", ""));
            if (a == null || (r.p("type").equals("card") != a.isCard())) throw new Bank.Fail("A0002", "No account or card found with this number");
            return map("DATA", r.p("type").equals("card") ? map("data", List.of(map("name", a.get("accName"))))
                    : map("accountInfo", map("accName", a.get("accName"), "accNo", a.no())));
        });
        s.session("info_pull/get_donation_list", r -> map("DATA", bank.list("donations")));

        // ---- transfers (after the code) ----
        s.session("fund_transfer/inter_bank_transfer", r -> {
            confirm(bank, r);
            String to = r.p("to_account");
            Bank.Account target = bank.accounts.get(to);
            // A donation goes to the organisation's account with the bank (its glAccNo), which no customer holds.
            boolean donation = bank.list("donations").stream().anyMatch(d -> Json.obj(d).get("donationId").equals(r.p("donationId"))
                    && Json.obj(d).get("glAccNo").equals(to));
            if (target == null && !donation) throw new Bank.Fail("A0002", "Beneficiary account not found");
            String category = donation ? "donation" : target.owner == r.user ? "06" : "07";
            return map("DATA", pay(bank, r, category, "", r.p("from_account"), to, Bank.positive(r.p("amount")), r.p("narration")));
        });
        for (String[] t : new String[][]{{"beftn", "beftn", "beftn"}, {"rtgs_fund_transfer", "rtgs", "rtgs"},
                {"ibft_transfer", "npsb", "ibft"}, {"bkash_fund_transfer", "bkash", "bkash"}, {"nagad_transfer", "nagad", "nagad"},
                {"bangla_qr_transfer", "bangla_qr", "bangla_qr"}, {"qr_cash_withdrawal", "bangla_qr", "bangla_qr"}})
            s.session("fund_transfer/" + t[0], r -> {
                confirm(bank, r);
                String to = r.any("to_account", "to_acc", "account_number");
                if (to.isEmpty()) throw new Bank.Fail("A0002", "Beneficiary account not found");
                return map("DATA", pay(bank, r, t[1], t[2], r.any("from_account", "from_acc"), to,
                        Bank.positive(r.p("amount")), r.p("narration")));
            });
        s.session("fund_transfer/cash_by_code_transfer", r -> {
            confirm(bank, r);
            Map<String, Object> d = pay(bank, r, "cash_by_code", "cash_by_code", r.p("from_acc"), "", Bank.positive(r.p("amount")), r.p("narration"));
            String code = String.format("%08d", Crypto.RANDOM.nextInt(100000000));
            bank.deliver(String.format("CASHCODE ref=%s code=%s amount=%s to=%s", d.get("trnReference"), code, d.get("amount"), r.p("beneficiary_phone")));
            d.put("data", map("respOtp", code));
            d.remove("trnReference"); // the app shows DATA.trnReference, when there is one, in place of the code
            return map("DATA", d);
        });
        s.session("api_cards/account_to_card_transfer", r -> {
            confirm(bank, r);
            boolean usd = r.p("currency").equals("840") || r.p("currency").equalsIgnoreCase("USD");
            BigDecimal amount = Bank.positive(r.p("amount")); // in the currency paid; a USD amount debits its taka at the rate
            Bank.Account card = bank.accounts.get(r.p("to_card"));
            Map<String, Object> d = pay(bank, r, usd ? "card_usd_payment" : "card_bdt_payment", "", r.p("from_account"), usd ? "" : r.p("to_card"),
                    usd ? amount.multiply(rate(bank, "USD")).setScale(2, java.math.RoundingMode.HALF_UP) : amount, "Card bill payment " + Endpoints.mask(r.p("to_card")));
            if (usd && card != null) card.usdBalance = card.usdBalance.add(amount);
            return map("DATA", d);
        });
        s.session("info_pull/get_exchange_rate", r -> map("DATA", map("rate", Bank.amount(rate(bank, r.p("currency"))), "currency", r.p("currency"))));

        // ---- deposits opened from an account ----
        for (String kind : new String[]{"fdr", "scheme"})
            s.session("fund_transfer/create_" + kind, r -> {
                confirm(bank, r);
                BigDecimal amount = Bank.positive(r.any("amount", "installment_amount"));
                String no = bank.nextId("2103");
                Map<String, Object> d = pay(bank, r, kind, "", r.p("from_account"), "", amount, r.p("product_name") + " opening");
                Bank.Account from = bank.own(r.user, r.p("from_account"));
                Map<String, Object> info = map("accNo", no, "accId", bank.nextId("A"), "accTypeCode", kind.equals("fdr") ? "FD" : "DS",
                        "type", "account_number", "accType", kind.toUpperCase(), "accTypeName", r.p("product_name"),
                        "accName", r.user.get("userName"), "branchCode", r.any("branch_code", "branchCode"), "branchName", from.get("branchName"),
                        "accCurrency", "BDT", "balance", Bank.amount(amount), "credit", "0", "debit", "0",
                        "isIslamic", r.user.get("isIslamic"), "cardBrand", "", "openDate", LocalDate.now().toString(),
                        "productCode", r.p("product_code"), "term", r.p("term"), "installmentAmount", r.p("installment_amount"));
                Bank.Account acc = new Bank.Account(info, r.user);
                r.user.accounts.add(acc);
                bank.accounts.put(no, acc);
                bank.transfers.add(map("user", r.user.id(), "accountType", kind, "fromAccNo", from.no(), "toAccNo", no,
                        "installmentAmount", Bank.amount(amount), "created", LocalDateTime.now().format(Bank.STAMP),
                        "productName", r.p("product_name"), "isSuccess", "Y", "trnReference", d.get("trnReference")));
                d.put("accountNumber", no);
                return map("DATA", d);
            });

        // ---- history ----
        s.session("fund_transfer/get_fund_transfer_list", r -> map("LIST", page(bank, r, "transactionCategory", r.p("trnType"))));
        s.session("fund_transfer/get_newaccount_list", r -> map("DATA", page(bank, r, "accountType", r.p("accountType"))));

        // ---- card services (after the code) ----
        s.session("api_cards/change_card_status", r -> {
            confirm(bank, r);
            Bank.Account card = bank.own(r.user, r.p("accId"));
            if (!r.p("cvv").isEmpty() && (!r.p("cvv").equals(card.get("cvv")) || !r.p("expiry").replace("/", "").equals(card.get("expiry").replace("/", ""))))
                throw new Bank.Fail("C1001", "The card details do not match");
            String status = r.p("status");
            card.info.put("status", status.isEmpty() || status.equalsIgnoreCase("active") || status.equals("A") || status.equals("E") ? "normal"
                    : status.equals("TB") ? "inactive" : status);
            return map("DATA", map("RequestId", bank.nextId("REQ"), "status", card.get("status")));
        });
        s.session("api_cards/change_card_pin", r -> {
            confirm(bank, r);
            Bank.Account card = bank.own(r.user, r.p("accId"));
            if (r.p("change_type").equals("change") && !r.p("existing_pin").equals(card.get("pin")))
                throw new Bank.Fail("C1002", "The current PIN is not correct");
            if (!r.p("pin").matches("\\d{4}")) throw new Bank.Fail("C1003", "The PIN must have 4 digits");
            card.info.put("pin", r.p("pin"));
            return map("DATA", map("RequestId", bank.nextId("REQ")));
        });
        s.session("api_cards/replace_card_request", r -> {
            confirm(bank, r);
            Bank.Account card = bank.own(r.user, r.p("accId"));
            if (!bank.list("cardReplaceReasons").contains(r.p("change_type"))) throw new Bank.Fail("C1004", "Unknown replacement reason");
            card.info.put("replaceReason", r.p("change_type"));
            return map("DATA", map("RequestId", bank.nextId("REQ")));
        });
        s.session("api_cards/foreign_limit_change", r -> {
            confirm(bank, r);
            Bank.Account card = bank.own(r.user, r.p("accId"));
            boolean on = r.p("enable").equals("1");
            card.info.put("foreignTransactions", on ? r.p("startDate") + ".." + r.p("endDate") : "");
            return map("DATA", map("RequestId", bank.nextId("REQ")), "MSG", on
                    ? "Foreign transactions are enabled from " + r.p("startDate") + " to " + r.p("endDate")
                    : "Foreign transactions are disabled");
        });
        s.session("api_cards/create_virtual_card", r -> {
            confirm(bank, r);
            // The app's application form has no amount: without one the card opens empty.
            BigDecimal amount = r.p("amount").matches("[0-9.]+") ? Bank.positive(r.p("amount")) : BigDecimal.ZERO;
            String cardNo = "5123459" + String.format("%09d", Crypto.RANDOM.nextInt(1000000000));
            Map<String, Object> d = amount.signum() == 0 ? map("trnReference", bank.nextId("TRN"))
                    : pay(bank, r, "virtual_card", "", r.any("from_acc", "accId"), "", amount, "Virtual card funding");
            Map<String, Object> info = map("accNo", cardNo, "cardNo", cardNo, "accId", bank.nextId("C"), "accTypeCode", "PC",
                    "type", "prepaid_card", "accType", "PC", "accTypeName", "Virtual Prepaid Card", "accName", r.p("embossedName"),
                    "branchCode", "", "branchName", "", "accCurrency", "BDT", "balance", Bank.amount(amount), "usdBalance", "0.00",
                    "expiry", LocalDate.now().plusYears(3).format(java.time.format.DateTimeFormatter.ofPattern("MM/yy")),
                    "cvv", String.format("%03d", Crypto.RANDOM.nextInt(1000)), "pin", "", "status", "normal", "credit", "1",
                    "debit", "1", "isIslamic", r.user.get("isIslamic"), "cardBrand", "MASTER", "isVirtualCard", "1");
            Bank.Account card = new Bank.Account(info, r.user);
            r.user.accounts.add(card);
            bank.accounts.put(cardNo, card);
            d.put("cardNumber", cardNo);
            return map("DATA", d);
        });
    }

    static BigDecimal rate(Bank bank, String currency) throws Bank.Fail {
        Object rate = Json.obj(bank.seed.get("exchangeRates")).get(currency.equals("840") ? "USD" : currency.toUpperCase());
        if (rate == null) throw new Bank.Fail("X0001", "No exchange rate for " + currency);
        return Bank.money(rate);
    }

    /** The user's history rows whose key has that value (all when empty), newest first, by offset/limit. */
    private static List<Object> page(Bank bank, BankServer.Req r, String key, String value) {
        List<Object> rows = new ArrayList<>();
        for (int i = bank.transfers.size() - 1; i >= 0; i--) {
            Map<String, Object> t = bank.transfers.get(i);
            if (t.get("user").equals(r.user.id()) && t.containsKey(key) && (value.isEmpty() || value.equals(t.get(key)))) rows.add(t);
        }
        int offset = r.p("offset").isEmpty() ? 0 : Integer.parseInt(r.p("offset"));
        int limit = r.p("limit").isEmpty() ? rows.size() : Integer.parseInt(r.p("limit"));
        return new ArrayList<>(rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size())));
    }
}
