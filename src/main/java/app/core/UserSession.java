/*
 * Keeps the user's general info, account list and card BIN lists in process-wide static lists.
 * setGeneralInfo and setAccountInfoList replace list contents in place instead of swapping in new
 * lists, so references handed out earlier see the new data. The static methods and Companion reach
 * the same fields.
 */
package app.core;

import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;

import java.util.ArrayList;

public final class UserSession {

    public static final Companion companion = new Companion();
    public static final Companion Companion = companion;
    public static final ArrayList<UserGeneralInfo> generalInfoList = new ArrayList<>();
    public static final ArrayList<UserAccountInfo> accountInfoList = new ArrayList<>();
    /**
     * The card BIN lists only grow: addCardBins and addCardBinCharges append and keep duplicates,
     * and neither clearAll nor clearAccountInfo empties them.
     */
    private static ArrayList<String> cardToAccBins = new ArrayList<>();
    private static ArrayList<String> cardToAccBinCharge = new ArrayList<>();
    private static String pendingValue = "";

    // The same members as statics, for Kotlin callers.
    public static ArrayList<UserGeneralInfo> getGeneralInfoList() {
        return companion.getGeneralInfoList();
    }

    /**
     * Same list as getGeneralInfoList, under a second name.
     */
    public static ArrayList<UserGeneralInfo> getUserInfoList() {
        return companion.getGeneralInfoList();
    }

    public static void setGeneralInfo(UserGeneralInfo userGeneralInfo) {
        companion.setGeneralInfo(userGeneralInfo);
    }

    public static void setAccountInfoList(ArrayList<UserAccountInfo> userAccountInfo) {
        companion.setAccountInfoList(userAccountInfo);
    }

    public static void clearAccountInfo() {
        companion.clearAccountInfo();
    }

    public static void clearAll() {
        companion.clearAll();
    }

    public static final class Companion {
        private Companion() {
        }

        public final void clearAccountInfo() {
            getAccountInfoList().clear();
        }

        public final void clearAll() {
            getGeneralInfoList().clear();
            getAccountInfoList().clear();
        }

        public final ArrayList<UserAccountInfo> getAccountInfoList() {
            return UserSession.accountInfoList;
        }

        public final ArrayList<UserGeneralInfo> getGeneralInfoList() {
            return UserSession.generalInfoList;
        }

        public final ArrayList<UserGeneralInfo> getUserInfoList() {
            return UserSession.generalInfoList;
        }

        /**
         * A new list of the session accounts whose accountType is "investor_account".
         */
        public final ArrayList<UserAccountInfo> getInvestorAccountList() {
            ArrayList<UserAccountInfo> investorAccounts = new ArrayList<>();
            // Compares with the constant first, so an account whose type is null is skipped rather
            // than throwing; the returned list is new, but its elements are the session's own
            // objects.
            for (UserAccountInfo account : getAccountInfoList()) {
                if ("investor_account".equals(account.getAccountType())) {
                    investorAccounts.add(account);
                }
            }
            return investorAccounts;
        }

        public final void addCardBinCharges(ArrayList<String> cardToAccBinCharge) {
            UserSession.cardToAccBinCharge.addAll(cardToAccBinCharge);
        }

        public final void addCardBins(ArrayList<String> cardToAccBins) {
            UserSession.cardToAccBins.addAll(cardToAccBins);
        }

        public final void setAccountInfoList(ArrayList<UserAccountInfo> userAccountInfo) {
            // Because the list is cleared before copying, passing accountInfoList itself leaves it
            // empty, and a null argument throws only after the list has already been cleared.
            getAccountInfoList().clear();
            getAccountInfoList().addAll(userAccountInfo);
        }

        public final void setGeneralInfo(UserGeneralInfo userGeneralInfo) {
            getGeneralInfoList().clear();
            // After this call the list holds just the given object, which may be null.
            getGeneralInfoList().add(userGeneralInfo);
        }
    }
}
