// Stand-in for the bank's server: bill payments (utility, tuition, insurance, VAT, EkPay, top-up),
// card lists and statements, account statements and certificates, cheque services, linking
// accounts and cards to the profile, and the investor (trading) accounts.
package stubs.bank;

import static stubs.bank.Endpoints.map;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Services {
    private Services() {
    }

    /** An unpaid bill of a biller from the seed ("bills"), by the number the customer gave. */
    private static Map<String, Object> bill(Bank bank, String biller, String number) throws Bank.Fail {
        return bill(bank, biller, "", number);
    }

    /** The unpaid bill the seed keeps under prefix + number (EkPay's are under "billerId:"); the refusal names the number. */
    private static Map<String, Object> bill(Bank bank, String biller, String prefix, String number) throws Bank.Fail {
        Object b = Json.obj(Json.obj(bank.seed.get("bills")).get(biller)).get(prefix + number.trim());
        if (b == null) throw new Bank.Fail("U0001", "No unpaid bill found for " + number);
        return Json.obj(b);
    }

    /** A payment prepared by an *_info call: paid later by the matching *_payment call with a code. */
    private static long prepare(Bank bank, BankServer.Req r, String biller, String number, BigDecimal amount) {
        long id = Long.parseLong(bank.nextId(""));
        bank.payments.put(id, map("user", r.user.id(), "biller", biller, "number", number, "amount", amount,
                "from", r.any("fromAccNo", "from_account", "from_acc")));
        return id;
    }

    static void register(BankServer s) {
        Bank bank = s.bank;

        // ---- bill information: each prepares a payment ----
        s.session("utility_bill/desco_info", r -> {
            Map<String, Object> b = bill(bank, "desco", r.p("bill_no"));
            BigDecimal total = Bank.money(b.get("amount")).add(Bank.money(b.get("vat"))).add(Bank.money(b.get("lpc")));
            return map("DATA", map("payment_id", prepare(bank, r, "desco", r.p("bill_no"), total), "desco_info",
                    map("descoAmount", b.get("amount"), "vat", b.get("vat"), "lpc", b.get("lpc"), "debitAmount", Bank.amount(total))));
        });
        s.session("utility_bill/dpdc_info", r -> {
            String no = r.any("dpdc_account", "bill_no");
            Map<String, Object> b = bill(bank, "dpdc", no);
            BigDecimal total = Bank.money(b.get("amount")).add(Bank.money(b.get("vat")));
            return map("DATA", map("payment_id", prepare(bank, r, "dpdc", no, total), "dpdc_info",
                    map("dpdcAmount", b.get("amount"), "vat", b.get("vat"), "total", Bank.amount(total))));
        });
        s.session("utility_bill/btcl_info", r -> {
            String no = r.any("phone_number", "bill_no");
            Map<String, Object> b = bill(bank, "btcl", no);
            BigDecimal total = Bank.money(b.get("amount")).add(Bank.money(b.get("vat")));
            return map("DATA", map("payment_id", prepare(bank, r, "btcl", no, total), "btcl_info",
                    map("btclBillAmount", b.get("amount"), "vat", b.get("vat"), "totalBill", Bank.amount(total))));
        });
        s.session("utility_bill/brac_info", r -> {
            Map<String, Object> b = bill(bank, "brac", r.p("slip_number"));
            return map("DATA", map("payment_id", prepare(bank, r, "brac", r.p("slip_number"), Bank.money(b.get("amount"))),
                    "brac_info", map("data", map("studentId", b.get("studentId"), "studentName", b.get("studentName"),
                            "amountTobePaid", b.get("amount")))));
        });
        s.session("utility_bill/buet_info", r -> {
            Map<String, Object> b = bill(bank, "buet", r.p("student_id"));
            if (!bank.list("buetPaymentTypes").contains(r.p("payment_type"))) throw new Bank.Fail("U0005", "Unknown payment type");
            // "df": the amount the customer typed; any other type: the fee due
            BigDecimal amount = r.p("payment_type").equals("df") ? Bank.positive(r.p("amount")) : Bank.money(b.get("amount"));
            return map("DATA", map("payment_id", prepare(bank, r, "buet", r.p("student_id"), amount),
                    "brac_info", map("data", map("studentName", b.get("studentName"), "amount", Bank.amount(amount)))));
        });
        for (String[] t : new String[][]{{"primeasia_info", "primeasia", "student_id"}, {"metlife_info", "metlife", "bill_no"},
                {"vat_info", "vat_payment", "bin_number"}, {"topup_info", "top_up", "recipient_mobile"}})
            s.session("utility_bill/" + t[0], r -> {
                if (r.p(t[2]).isEmpty()) throw new Bank.Fail("U0002", "Please give the " + t[2].replace('_', ' '));
                return map("DATA", map("payment_id", prepare(bank, r, t[1], r.p(t[2]), Bank.positive(r.p("amount")))));
            });
        s.session("utility_bill/ekpay_billinfo", r -> {
            String biller = r.p("biller_id"), key = "";
            for (Object o : bank.list("ekpayBillers"))   // the biller's first field holds the customer number
                if (Json.obj(o).get("billerId").equals(biller)) key = r.p((String) Json.obj(Json.list(Json.obj(o).get("extraFields")).get(0)).get("name"));
            Map<String, Object> b = bill(bank, "ekpay", biller + ":", key);
            BigDecimal total = Bank.money(b.get("total_amount"));
            Map<String, Object> data = new LinkedHashMap<>(b);
            return map("DATA", map("payment_id", prepare(bank, r, "ekpay", biller + ":" + key, total), "billInfo", map("data", data)));
        });
        s.session("api_bills_pay/getBillerInfo", "billerRegisterInfo", r -> map("billerInfo", bank.list("ekpayBillers"),
                "billTypeInfo", bank.list("ekpayBillTypes")));
        s.session("api_bills_pay/getBillerFields", "billerRegisterInfo", r -> {
            for (Object o : bank.list("ekpayBillers"))
                if (Json.obj(o).get("billerId").equals(r.p("biller_id"))) return map("billerInfo", List.of(o));
            throw new Bank.Fail("U0003", "Biller not found");
        });

        // ---- payments (after the code) ----
        for (String biller : new String[]{"desco", "dpdc", "btcl", "brac", "primeasia", "buet", "metlife", "vat", "ekpay", "topup"})
            s.session("utility_bill/" + biller + "_payment", r -> {
                Transfers.confirm(bank, r);
                Map<String, Object> p = bank.payments.get(Long.parseLong("0" + r.p("payment_id").replaceAll("\\D", "")));
                if (p == null || !p.get("user").equals(r.user.id()) || p.containsKey("paid"))
                    throw new Bank.Fail("U0004", "This bill is already paid or was not found");
                String category = (String) p.get("biller");
                Map<String, Object> d = Transfers.pay(bank, r, category, category.equals("top_up") ? "topup" : category,
                        r.any("fromAccNo", "from_account").isEmpty() ? (String) p.get("from") : r.any("fromAccNo", "from_account"),
                        "", (BigDecimal) p.get("amount"), category + " bill " + p.get("number"));
                p.put("paid", d.get("trnReference"));
                Map<String, Object> bills = Json.obj(Json.obj(bank.seed.get("bills")).get(category));
                if (bills != null) bills.remove((String) p.get("number"));
                d.put("payment_id", r.p("payment_id"));
                return map("DATA", d, "REFERENCE", d.get("trnReference"));
            });

        // ---- cards ----
        s.session("api_cards/get_card_list_card_services", r -> {
            List<Object> l = new ArrayList<>();
            for (Bank.Account a : r.user.accounts) if (a.isCard() && visible(a)) l.add(Endpoints.cardSide(a, "050", a.balance));
            return map("DATA", l);
        });
        s.session("info_pull/get_debit_cards", r -> {
            List<Object> l = new ArrayList<>();
            for (Bank.Account a : r.user.accounts)
                if (a.get("type").equals("debit_card") && a.get("linkedAccount").equals(r.p("accNo")))
                    l.add(Endpoints.cardSide(a, "050", Transfers.funds(bank, a).balance));
            return map("DATA", l);
        });
        s.session("api_cards/get_cvvexpiry", r -> {
            Bank.Account a = bank.own(r.user, r.p("cardNo"));
            return map("DATA", map("expiry", a.get("expiry"), "cvc", a.get("cvv"), "cvv", a.get("cvv")));
        });
        s.session("api_cards/card_statement_cms", r -> {
            Bank.Account a = bank.own(r.user, r.any("acc_number", "accId"));
            return map("DATA", List.of(Endpoints.cardSide(a, "050", a.balance), Endpoints.cardSide(a, "840", a.usdBalance)));
        });
        // By accId first: the statement screen's acc_number for a card is the holder's name (the registry's accountNo).
        s.session("api_cards/get_card_statement", r -> map("DATA", cardLines(bank.own(r.user, r.any("accId", "acc_number")), r)));

        // ---- accounts ----
        s.session("info_pull/get_account_statement", r -> {
            Bank.Account a = bank.own(r.user, r.any("acc_no", "accId"));
            if (a.isCard()) return map("CURRENCY", a.get("accCurrency"), "DATA", cardLines(a, r));
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : postings(a, r))
                l.add(map("narration", p.get("narration"), "date", p.get("date"), "trnReference", p.get("trnReference"),
                        p.get("side").equals("C") ? "creditAmount" : "debitAmount", p.get("amount"), "balance", p.get("balance")));
            return map("CURRENCY", a.get("accCurrency"), "DATA", map("statementList", l));
        });
        s.session("info_pull/get_other_account_list", r -> {
            List<Object> l = new ArrayList<>();
            for (Bank.Account a : r.user.accounts)
                if (visible(a) && a.get("accType").equalsIgnoreCase(r.p("type"))) {
                    Map<String, Object> m = new LinkedHashMap<>(a.info);
                    m.put("accountId", a.no());
                    m.put("accountTitle", a.get("accName"));
                    m.put("customerTitle", a.get("accName"));
                    m.put("customerId", r.user.get("cfId"));
                    m.put("currency", a.get("accCurrency"));
                    m.put("workingBalance", Bank.amount(a.balance));
                    m.put("outstandingAmount", Bank.amount(a.balance.negate().max(BigDecimal.ZERO)));
                    m.put("valueDate", a.get("openDate"));
                    l.add(m);
                }
            return map("DATA", map("accountList", l));
        });
        s.session("info_pull/get_account_certificate", r -> {
            Bank.Account a = bank.own(r.user, r.any("accountNumber", "acc_id"));
            String text = r.p("certificateType") + " certificate\nAccount: " + a.no() + " (" + a.get("accTypeName") + ")\nName: "
                    + a.get("accName") + "\nBranch: " + a.get("branchName") + "\nPeriod: " + r.p("certificateDateRange")
                    + "\nBalance: BDT " + Bank.amount(a.balance) + "\nIssued: " + LocalDateTime.now().format(Bank.STAMP);
            return map("DATA", map("data", map("fileContents", java.util.Base64.getEncoder().encodeToString(pdf(text)))));
        });
        s.session("info_pull/cheque_requisition_info", "cheque_requisition_info", r -> {
            Bank.Account a = bank.own(r.user, r.any("acc_no", "acc_id"));
            if (!"1".equals(a.get("chequeRequisition"))) throw new Bank.Fail("Q0001", "Cheque books are not available for this account");
            return map("DATA", bank.seed.get("chequeRequisition"));
        });
        s.session("postapi/bankingServiceRequest", "bankingRequest", r -> {
            Bank.Account a = bank.own(r.user, r.any("acc_no", "accId"));
            String ref = bank.nextId("SR");
            bank.serviceRequests.add(map("user", r.user.id(), "accTitle", a.get("accName"), "accNo", a.no(), "referenceNo", ref,
                    "creationDtTm", LocalDateTime.now().format(Bank.STAMP), "noOfLeaves", r.p("no_of_leaves"),
                    "amount", r.p("amount"), "serviceId", r.p("type_code"), "chequeNo", r.p("cheque_no"), "remarks", r.p("remarks")));
            return map("referenceNo", ref, "WARNING", "Your request has been received");
        });
        s.session("postapi/get_reference_list", "get_reference_list", r -> {
            Bank.Account a = bank.own(r.user, r.any("from_acc", "accId"));
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> q : bank.serviceRequests)
                if (q.get("accNo").equals(a.no()) && (r.p("type_code").isEmpty() || q.get("serviceId").equals(r.p("type_code")))) l.add(q);
            return map("DATA", l);
        });

        // ---- linking an account or card of the same customer to the profile ----
        s.session("info_pull/add_account", r -> {
            Bank.Account a = hiddenOwn(bank, r, r.p("account_number"));
            Bank.Otp otp = bank.issueOtp(r.user, r.p("otpType"), r.p("otp_channel"), new HashMap<>(Map.of("number", a.no())));
            return map("otp_id", otp.id, "WARNING", "An OTP has been sent to you");
        });
        BankServer.Handler link = r -> {
            Bank.Account a = hiddenOwn(bank, r, r.any("account_number", "card_number"));
            Transfers.confirm(bank, r);
            a.info.remove("hidden");
            return map("WARNING", "Added successfully", "generalInfo", Endpoints.generalInfo(r.user), "accountInfo", Endpoints.accountInfo(r.user));
        };
        s.session("info_pull/add_account_confirm", link);
        s.session("info_pull/add_card", link);

        // ---- investor (trading) accounts ----
        s.session("investor/get_acc_charge", r -> map("DATA", map("chargeAmount", bank.seed.get("investorAccountCharge"))));
        s.session("investor/get_investor_info", r -> {
            // Also for a trading account of the customer not yet on the profile: the add screen confirms it first.
            Bank.Account a = bank.accounts.get(investorNo(bank, r.user, r.p("investor_code")));
            return map("DATA", map("investorName", a.get("accName"), "investorType", a.get("investorType"),
                    "availableBalance", Bank.amount(a.balance), "marketValue", a.get("marketValue")));
        });
        s.session("investor/get_notification", r -> map("DATA", Json.list(investor(bank, r.user, r.p("investor_code")).info.get("notifications"))));
        s.session("investor/get_portfolio", r -> {
            Bank.Account a = investor(bank, r.user, r.p("investor_code"));
            StringBuilder t = new StringBuilder("Portfolio of " + a.get("accName") + " (" + a.no() + ")\n");
            for (Object h : Json.list(a.info.get("holdings"))) t.append(Json.obj(h).get("name")).append(": ").append(Json.obj(h).get("quantity")).append('\n');
            t.append("Cash: BDT ").append(Bank.amount(a.balance)).append("\nMarket value: BDT ").append(a.get("marketValue"));
            return map("DATA", java.util.Base64.getEncoder().encodeToString(pdf(t.toString())));
        });
        s.session("investor/fund_transfer", r -> {
            Transfers.confirm(bank, r);
            Bank.Account inv = investor(bank, r.user, r.p("investor_code"));
            String other = bank.own(r.user, r.p("from_account").equals(inv.no()) || r.p("from_account").isEmpty() ? r.p("to_account") : r.p("from_account")).no();
            boolean withdraw = r.p("ft_type").equals("withdraw");
            return map("DATA", Transfers.pay(bank, r, "investment", "", withdraw ? inv.no() : other, withdraw ? other : inv.no(),
                    Bank.positive(r.p("amount")), "Trading account " + r.p("ft_type")));
        });
        BankServer.Handler open = r -> {
            Transfers.confirm(bank, r);
            boolean create = r.path.endsWith("create_investor_account");
            Bank.Account inv = create ? null : hiddenOwn(bank, r, investorNo(bank, r.user, r.p("investor_code")));
            Map<String, Object> d = !create ? new LinkedHashMap<>() : Transfers.pay(bank, r, "investment", "", r.p("from_account"), "",
                    Bank.money(bank.seed.get("investorAccountCharge")), "Trading account charge");
            if (create) {
                Map<String, Object> info = map("accNo", bank.nextId("1201950"), "accId", bank.nextId("I"), "accTypeCode", "IV",
                        "type", "investor_account", "accType", "INVEST", "accTypeName", "Trading Account",
                        "accName", (r.p("firstName") + " " + r.p("lastName")).trim(), "branchCode", "", "branchName", "",
                        "accCurrency", "BDT", "balance", "0.00", "credit", "1", "debit", "1", "isIslamic", r.user.get("isIslamic"),
                        "cardBrand", "", "investorAccountNo", bank.own(r.user, r.p("from_account")).no(), "investorType", "Individual", "marketValue", "0.00");
                inv = new Bank.Account(info, r.user);
                r.user.accounts.add(inv);
                bank.accounts.put(inv.no(), inv);
            }
            inv.info.remove("hidden");
            d.put("investorCode", inv.no());
            return map("DATA", d);
        };
        s.session("investor/add_investor_account", open);
        s.session("investor/create_investor_account", open);
    }

    static boolean visible(Bank.Account a) { return !Boolean.TRUE.equals(a.info.get("hidden")); }

    /** An account or card of this customer that is not yet on the profile. */
    private static Bank.Account hiddenOwn(Bank bank, BankServer.Req r, String number) throws Bank.Fail {
        Bank.Account a = bank.accounts.get(number.replace(" ", ""));
        if (a == null || a.owner != r.user) throw new Bank.Fail("A0003", "No account or card of yours found with this number");
        if (visible(a)) throw new Bank.Fail("A0004", "This account or card is already on your profile");
        return a;
    }

    private static String investorNo(Bank bank, Bank.User u, String code) throws Bank.Fail {
        for (Bank.Account a : u.accounts) if (a.get("type").equals("investor_account") && a.no().equals(code)) return a.no();
        throw new Bank.Fail("I0001", "Investor account not found");
    }

    private static Bank.Account investor(Bank bank, Bank.User u, String code) throws Bank.Fail {
        Bank.Account a = bank.accounts.get(investorNo(bank, u, code));
        if (!visible(a)) throw new Bank.Fail("I0001", "Investor account not found");
        return a;
    }

    /** The postings of an account between from_date and to_date (yyyy-MM-dd; open ends when absent). */
    private static List<Map<String, Object>> postings(Bank.Account a, BankServer.Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        String from = r.p("from_date"), to = r.p("to_date"), month = r.p("bill_month");
        for (Map<String, Object> p : a.postings) {
            String day = ((String) p.get("date")).substring(0, 10);
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                    && (month.isEmpty() || day.replace("-", "").startsWith(month))) l.add(p);
        }
        return l;
    }

    /** A card's postings in both forms the statement screens read. */
    private static List<Object> cardLines(Bank.Account a, BankServer.Req r) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> p : postings(a, r)) {
            String amount = (p.get("side").equals("D") ? "-" : "") + p.get("amount");
            l.add(map("BillingAmount", amount, "TranTime", p.get("date"), "Currency", "BDT", "TermName", p.get("narration"),
                    "billingAmount", amount, "transactionDate", p.get("date"), "billingCurrency", "BDT", "narration", p.get("narration")));
        }
        return l;
    }

    /** A one-page PDF with the given lines of text. */
    static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 780 Td 14 TL\n");
        for (String line : text.split("\n"))
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        content.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
