// Stand-in for the bank's server: access management - self registration and forgot user ID /
// password (with one-time codes), adding a new device, password change and fingerprint login
// keys, the live-chat link and the customer portal page.
package stubs.bank;

import static stubs.bank.Endpoints.map;

import java.util.HashMap;
import java.util.Map;

/**
 * Every handler that register wires up shares one Bank. The registration steps pass their pending
 * request between calls only through the Otp object kept in bank.otps, keyed by the id the app
 * sends back as raId or otpId.
 */
final class Access {
    private Access() {
    }

    static void register(BankServer s) {
        Bank bank = s.bank;

        // Step 1 of registration (and of forgot ID/password, which also sends userName2): find the
        // customer by account or card number, check the mobile number (and the birth date for a card).
        BankServer.Handler start = r -> {
            // The same handler serves both flows: it runs as a reset when r.out holds a userName2
            // key, and as a new registration otherwise.
            boolean reset = r.out.containsKey("userName2");
            String option = r.p("registration_option");
            // Spaces are stripped before the lookup, so "1234 5678" and "12345678" find the same
            // account; any option other than account_number reads card_number.
            String number = (option.equals("account_number") ? r.p("account_number") : r.p("card_number")).replace(" ", "");
            Bank.Account a = bank.accounts.get(number);
            // The stored type must equal the chosen option, so an account number sent under the
            // card option is refused with R0001.
            if (a == null || !a.get("type").equals(option))
                throw new Bank.Fail("R0001", "No " + (option.equals("account_number") ? "account" : "card") + " found with this number");
            Bank.User u = a.owner;
            if (!samePhone(r.p("mobile_number"), u.get("userMobNo1")))
                throw new Bank.Fail("R0002", "The mobile number does not match our records");
            String dob = u.get("dob");
            // The birth date is checked only for options other than account_number. It may be sent
            // as stored or as day, month and year run together: a stored "1990-05-21" also accepts
            // "21051990".
            if (!option.equals("account_number") && !r.p("dob").equals(dob)
                    && !r.p("dob").equals(dob.substring(8, 10) + dob.substring(5, 7) + dob.substring(0, 4)))
                throw new Bank.Fail("R0003", "The date of birth does not match our records");
            // A new registration needs an unregistered customer and a reset needs a registered
            // one, so each flow sends the user to the other.
            if (!reset && u.registered()) throw new Bank.Fail("R0004", "You are already registered. Please use forgot user ID / password.");
            if (reset && !u.registered()) throw new Bank.Fail("R0005", "You are not registered yet. Please register first.");
            // Copied into a HashMap because Map.of is immutable, and the card step later puts and
            // removes the verified flag in this map.
            Map<String, String> data = new HashMap<>(Map.of("option", option, "number", number, "identifier", r.p("identifier")));
            Bank.Otp otp = bank.issueOtp(u, reset ? "reset" : "registration", r.p("otp_channel"), data);
            // The code itself is never returned ("otp" is empty); it is only written to the outbox
            // by issueOtp.
            return map("success", true, "raId", otp.id, "otpId", otp.id, "otp", "", "msg", "An OTP has been sent to you");
        };
        // Step 2: the code. An account is done here; a card goes on to the card step below.
        BankServer.Handler verify = r -> {
            // No user is passed, so the code is matched by id alone; either purpose is accepted,
            // and useOtp marks it used.
            Bank.Otp otp = bank.useOtp(r.any("raId", "otpId"), r.p("otp"), null, "registration", "reset");
            // For cards and other non-account options the code is marked verified and finish waits
            // for the card step, which cannot call useOtp again because the code is already spent.
            if (!otp.data.get("option").equals("account_number")) {
                otp.data.put("verified", "1");
                return map("success", true, "msg", "OTP verified", "userId", otp.user.id());
            }
            return finish(bank, otp, r.p("identifier"));
        };
        // Step 3 (cards): the app's card PIN step, after the code was verified.
        BankServer.Handler card = r -> {
            // Read straight from bank.otps, since the code is already used. The step goes on only
            // if verify flagged it and the card number (spaces stripped) matches the one from step
            // 1.
            Bank.Otp otp = bank.otps.get(r.any("raId", "otpId"));
            if (otp == null || !"1".equals(otp.data.get("verified")) || !otp.data.get("number").equals(r.p("card_number").replace(" ", "")))
                throw new Bank.Fail("R0006", "Your request is not verified. Please start again.");
            // Removing the flag makes the card step one-shot: a second call with the same id gets
            // R0006.
            otp.data.remove("verified");
            return finish(bank, otp, r.p("identifier"));
        };
        // Account, card and loan paths share the same two handlers; only the registration_option
        // sent decides which number is read.
        for (String kind : new String[]{"account", "card", "loan"}) {
            s.preLogin("registration/" + kind, null, "key", "key", start);
            s.preLogin("registration/" + kind + "_verify", null, "key", "key", verify);
        }
        s.preLogin("registration/resend_otp", null, "key", "key", r -> {
            bank.resendOtp(r.any("ra_id", "otp_id", "raId", "otpId"), r.p("otp_channel"));
            return map("success", true, "msg", "OTP has been sent again");
        });
        s.preLogin("password/change_password_otp", null, "client_key", "client_key", card);
        s.preLogin("password/forgot_pin_otp", null, "client_key", "client_key", card);
        s.preLogin("password/card_reset_pin_check", null, "client_key", "client_key", card);

        // New device: the login said L0003; a code to the registered mobile adds the device.
        s.preLogin("device/get_device_activation_otp", "get_device_activation_otp", "key", "key", r -> {
            String identifier = r.p("imei_no_out");
            Bank.User u = bank.users.get(r.p("ebl_sky_id_out"));
            // Activation is offered only for a device identifier that bank.pendingDevices links to
            // this same user id.
            if (u == null || !u.id().equals(bank.pendingDevices.get(identifier)))
                throw new Bank.Fail("D0001", "Please login with your user ID and password first");
            Bank.Otp otp = bank.issueOtp(u, "device_activation", r.p("otp_channel"), new HashMap<>(Map.of("identifier", identifier)));
            return map("otpId", otp.id, "otpValue", "", "WARNING", "An OTP has been sent to your registered mobile number");
        });
        s.preLogin("device/verify_device_activation_otp", "verify_device_activation_otp", "key", "key", r -> {
            Bank.User u = bank.users.get(r.p("ebl_sky_id_out"));
            if (u == null) throw new Bank.Fail("O0001", "Invalid OTP request");
            Bank.Otp otp = bank.useOtp(r.any("otpId", "otp_id"), r.p("otp"), u, "device_activation");
            String identifier = otp.data.get("identifier");
            // The identifier stored with the code must be the one asking, so a code issued for one
            // device cannot add another.
            if (!identifier.equals(r.p("imei_no_out"))) throw new Bank.Fail("O0001", "Invalid OTP request");
            if (!u.devices.contains(identifier)) u.devices.add(identifier);
            bank.pendingDevices.remove(identifier);
            // RESET is 1 while the password is still temporary.
            return map("RESET", Boolean.TRUE.equals(u.info.get("temporaryPassword")) ? 1 : 0,
                    "WARNING", "Your device has been added successfully");
        });
        s.preLogin("device/resend_device_activation_otp", "resend_device_activation_otp", "key", "key", r -> {
            bank.resendOtp(r.any("otp_id", "otpId"), r.p("otp_channel"));
            return map("WARNING", "OTP has been sent again");
        });

        // ---- logged in ----
        s.session("login/passwordChange", "passwordChange", r -> {
            Bank.User u = r.user;
            String pw = r.p("new_password");
            if (!u.get("password").equals(r.p("old_password"))) throw new Bank.Fail("P0001", "Your current password is not correct");
            // The length must be 8 to 20, with an upper-case letter, a lower-case letter and a
            // digit. The last test refuses all-alphanumeric text, so "Abcdef12" fails and
            // "Abcdef1!" passes.
            if (pw.length() < 8 || pw.length() > 20 || !pw.matches(".*[A-Z].*") || !pw.matches(".*[a-z].*")
                    || !pw.matches(".*[0-9].*") || pw.matches("[A-Za-z0-9]*"))
                throw new Bank.Fail("P0002", "The new password must have 8 to 20 characters with upper- and lower-case letters, a digit and a special character");
            if (pw.equals(r.p("old_password"))) throw new Bank.Fail("P0003", "The new password must differ from the current one");
            u.info.put("password", pw);
            u.info.put("temporaryPassword", false);
            // The "0" prefix lets a missing count parse: "" gives 0 and is stored as "1", while
            // "3" reads as "03" and becomes "4".
            u.info.put("passwordChangeTms", String.valueOf(Integer.parseInt("0" + u.get("passwordChangeTms")) + 1));
            if (!r.p("userName2").isEmpty()) u.info.put("userName2", r.p("userName2"));
            return map("WARNING", "Your password has been changed successfully");
        });
        s.session("biometric/register", "register", r -> {
            if (!r.user.get("password").equals(r.p("password"))) throw new Bank.Fail("B0001", "Invalid password");
            String token = Crypto.token();
            // The token is keyed by device identifier plus user id, so registering again on the
            // same device replaces the earlier token.
            bank.biometrics.put(r.session.identifier + " " + r.user.id(), token);
            return map("biometricFingerPrint", token, "WARNING", "Fingerprint login has been enabled");
        });
        s.session("biometric/remove", "remove", r -> {
            if (!r.user.get("password").equals(r.p("password"))) throw new Bank.Fail("B0001", "Invalid password");
            bank.biometrics.remove(r.session.identifier + " " + r.user.id());
            return map("WARNING", "Fingerprint login has been disabled");
        });

        s.plain("live_chat/get_url", r -> map("success", "true", "url", s.baseUrl() + "static/live_chat.html"));
        // The customer portal page the menu opens: myPrimeId names the user, and sessionId is the user id
        // that user's current login was made with. Any other pair is refused.
        s.plain("access-CI", r -> {
            Bank.User u = bank.users.get(r.p("myPrimeId"));
            // Three things are needed: the user must exist, sessionId must equal that user's id,
            // and at least one live session must belong to that user.
            if (u == null || !u.id().equals(r.p("sessionId")) || bank.sessions.values().stream().noneMatch(x -> x.user == u))
                throw new BankServer.HttpError(403, "Not signed in");
            return new BankServer.Raw("text/html; charset=utf-8", Endpoints.utf8("<html><body><h1>PrimeServe</h1><p>Welcome, "
                    + u.get("userName") + "</p></body></html>"));
        });
    }

    /** Registration or reset done: a temporary password by SMS, and the device used is trusted. */
    private static Map<String, Object> finish(Bank bank, Bank.Otp otp, String identifier) {
        // bank.temporaryPassword also sets registered to true, which is what makes a later reset
        // pass the R0005 check.
        Bank.User u = otp.user;
        bank.temporaryPassword(u);
        // An empty identifier adds no device, and a device already listed is not added twice.
        if (!identifier.isEmpty() && !u.devices.contains(identifier)) u.devices.add(identifier);
        String text = (otp.purpose.equals("reset") ? "Your password has been reset." : "Your registration is complete.")
                + " Your temporary password has been sent to your mobile number.";
        return map("success", true, "msg", text, "displayMessage", text, "userId", u.id(),
                "account", map("eblSkyId", u.id(), "skyId", u.get("skyId")), "otpDataForEmail", map("pin", "sent"));
    }

    /**
     * Only digits are compared, by their last ten, and each side needs at least ten. "00 12 3456
     * 7890" matches "1234567890".
     */
    private static boolean samePhone(String a, String b) {
        String x = a.replaceAll("\\D", ""), y = b.replaceAll("\\D", "");
        return x.length() >= 10 && y.length() >= 10 && x.substring(x.length() - 10).equals(y.substring(y.length() - 10));
    }
}
