/*
 * Holds the app's shared string keys, filter type names, card service labels and mutable UI flags
 * in static fields, all reachable through a single Companion object. The keys sit in blocks headed
 * by generalInfoKey, accountInfoKey and appsSettingsKey. The type strings are the values callers
 * pass when filtering account or card lists, and the label strings name card service actions.
 * Every Companion getter reads its static field at call time, and every setter assigns it
 * directly, so a write made through a field or through a setter is what the other path returns
 * next.
 */
package app.core;

import android.app.Dialog;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.advertisement.Advertisement;
import bd.com.primebank.pib.altitudemobile.model.advertisement.PBLAdvertisement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Process-wide constants and UI state kept in static fields. Kotlin callers read and write the
 * fields directly; Java callers go through companion (also named Companion).
 * Key, type and label strings are returned as they are, so changing a value changes it for every
 * reader.
 */
public final class AccountTypes {

    /**
     * companion and Companion refer to the same instance, so Java and Kotlin callers reach
     * identical state; the object holds nothing itself and only forwards to the static fields
     * below.
     */
    public static final Companion companion = new Companion();
    public static final Companion Companion = companion;
    /**
     * Written both directly and through setProgressShowing; the isProgressShowing() getter reads
     * this same field.
     */
    public static boolean isProgressShowing;
    private static boolean paused;
    private static boolean advertisementLoaded;
    private static boolean otpRequired;
    /**
     * Stays null until a caller stores a dialog through setProgressDialog or the field; storing
     * null is accepted and getProgressDialog then returns null.
     */
    public static Dialog progressDialog;
    public static boolean isSessionRefreshed;
    /**
     * Starts as a fresh PBLAdvertisement rather than null; setPblAdvertisement can replace it with
     * any object, including null, and getPblAdvertisement returns whatever was last stored.
     */
    public static PBLAdvertisement pblAdvertisement = new PBLAdvertisement();

    /**
     * getAdvertisements returns this live list, so items added through the getter and through the
     * field land in the same list unless the field itself is reassigned.
     */
    public static ArrayList<Advertisement> advertisements = new ArrayList<>();
    private  static ArrayList<Advertisement> bannerAdvertisements = new ArrayList<>();
    private static String successKey = "ISSUCCESS";
    /**
     * Mutable: either setOwnAccountLabel, the static one or the Companion one, replaces it for
     * every later getOwnAccountLabel call.
     */
    public static String ownAccountLabel = "Own A/C";
    /**
     * Defaults to the home_menu resource id; setHomeMenuId stores any int without checking that it
     * names a menu item.
     */
    public static int homeMenuId = R.id.home_menu;

    /**
     * generalInfoKey, accountInfoKey and appsSettingsKey each head a block of keys declared after
     * them, and each key has a matching Companion getter.
     */
    private static String generalInfoKey = "generalInfo";

    private static String skyIdKey = "skyId";
    private static String eblSkyIdKey = "eblSkyId";
    private static String cfIdKey = "cfId";
    private static String clientIdKey = "clientId";
    private static String userNameKey = "userName";
    /**
     * userName2Key and billingAddressKey are public while their neighbours are private, so Kotlin
     * code can use these two fields directly; the private keys are reachable only through their
     * getters.
     */
    public static String userName2Key = "userName2";
    private static String userEmailKey = "userEmail";
    private static String userMobNo1Key = "userMobNo1";
    private static String userMobNo2Key = "userMobNo2";
    public static String billingAddressKey = "billingAddress";
    private static String passwordChangeTmsKey = "passwordChangeTms";
    private static String isResetKey = "isReset";
    private static String expiryKey = "expiry";
    private static String appsGroupIdKey = "appsGroupId";

    /**
     * accountInfoKey and the keys from accNoKey to branchNameKey are public; accountListKey is
     * private and is read only through getAccountListKey.
     */
    public static String accountInfoKey = "accountInfo";
    private static String accountListKey = "accountList";
    public static String accNoKey = "accNo";
    public static String accTypeCodeKey = "accTypeCode";
    public static String accNameKey = "accName";
    public static String accCurrencyKey = "accCurrency";
    public static String branchCodeKey = "branchCode";
    public static String branchNameKey = "branchName";

    private static String appsSettingsKey = "appsSettings";
    private static String sessionTimeKey = "sessionTime";
    private static int defaultAccountType = 1;
    /**
     * allFilter and the public final type strings are compile-time constants, so Java code that
     * references them inlines the value; the private final types are reachable only through the
     * Companion getters.
     */
    public static final String allFilter = "all";
    public static final String statementType =  "statement";
    public static final String accountNumberType = "account_number";
    public static final String chequeRequisitionType = "cheque_requisition_account_number";
    public static final String creditCardType = "credit_card";
    /**
     * Exposed only as getCREDIT_V2; in the same way statementPrepaidCardType is exposed only
     * through getPREPAID_V2 and debitCardType only through getDEBIT.
     */
    private static final String statementCreditCardType = "statement_credit_card";
    public static final String prepaidCardType = "prepaid_card";
    private static final String statementPrepaidCardType = "statement_prepaid_card";
    private static final String debitCardType = "debit_card";
    private static final String accountDebitType = "account_debit";
    private static final String accountPrepaidType = "account_prepaid";
    private static final String accountCreditType = "account_credit";
    private static final String prepaidCreditType = "prepaid_credit";
    private static final String allCardType = "all_card";
    private static final String cardServiceCreditType = "card_service_credit";
    private static final String cardServicePrepaidType = "card_service_prepaid";
    private static final String cardServiceDebitType = "card_service_debit";
    public static final String accountForCertificateType = "account_for_certificate";
    private static final String accountForTradingType = "account_for_trading";
    private static final String accountForVirtualCardType = "account_for_virtual_card";
    private static final String accountPrepaidOwnType = "account_prepaid_own";
    /**
     * Account type codes that AccountRegistry leaves out of the certificate, trading and virtual
     * card lists. None is known, so none is left out.
     */
    private static final Collection<String> excludedTypeCodes = Collections.emptyList();
    /**
     * Includes a trailing space, so currencyPrefix + "1,250.00" yields "BDT 1,250.00"; the field
     * is not final, so reassigning it changes every later getCurrencyPrefix result.
     */
    public static String currencyPrefix = "BDT ";
    /**
     * accountPairs and servicePairs are public and can be reassigned, while cardPairs is private
     * and keeps its one instance; all three getters return the live list, not a copy.
     */
    public static ArrayList<LabelValuePair> accountPairs = new ArrayList<>();
    private static ArrayList<LabelValuePair> cardPairs = new ArrayList<>();
    public static ArrayList<LabelValuePair> servicePairs = new ArrayList<>();

    /**
     * Only getSelectedAccounts exposes this list; callers change its contents in place, since
     * nothing in this class replaces or clears it.
     */
    private static ArrayList<String> selectedAccounts = new ArrayList<>();
    /**
     * Starts true; setFilterEnabled and isFilterEnabled are its only accessors.
     */
    private static boolean filterEnabled = true;
    public static final String cardActivationLabel = "Card Activation";
    public static final String setPinLabel = "Set PIN";
    public static final String changePinLabel = "Change PIN";
    public static final String forgetPinLabel = "Forget PIN";
    public static final String replaceCardLabel = "Replace Card";
    public static final String cardBlockLabel = "Card Block";
    /**
     * foreignTxnsLabel and foreignTxnsSecondaryLabel hold equal text, so comparing a label against
     * either gives the same result.
     */
    public static final String foreignTxnsLabel = "foreign txns.";
    public static final String foreignTxnsSecondaryLabel = "foreign txns.";
    public static final String cashByCodeLabel = "Cash by Code";
    public static final String virtualCardLabel = "Virtual Card";
    /**
     * These change only through the Companion setters or by direct assignment; the setters accept
     * null, which the getters then return.
     */
    public static String selectedCardNo = "";
    public static String selectedCardType = "";
    /**
     * No Companion accessor exists for this flag; callers read and write the field itself.
     */
    public static boolean MENU_SELECTOR;

    // The two setters Kotlin callers call as functions.
    public static void setOwnAccountLabel(String label) {
        // Delegates to the Companion setter, so the field changes the same way whichever path a
        // caller uses.
        companion.setOwnAccountLabel(label);
    }

    public static void setHomeMenuId(int menuResourceId) {
        companion.setHomeMenuId(menuResourceId);
    }

    /**
     * The private constructor leaves companion as the only instance, and every method here
     * forwards to a static field of AccountTypes.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Dialog getProgressDialog() {
            return AccountTypes.progressDialog;
        }

        public final void setProgressShowing(boolean progressShowing) {
            AccountTypes.isProgressShowing = progressShowing;
        }

        public final String getForeignTxnsSecondaryLabel() {
            return foreignTxnsSecondaryLabel;
        }

        public final void setHomeMenuId(int menuResourceId) {
            AccountTypes.homeMenuId = menuResourceId;
        }

        public final String getForeignTxnsLabel() {
            return foreignTxnsLabel;
        }

        /**
         * The parameter has the same name as the field, so the assignment must qualify it with
         * AccountTypes to reach the static field.
         */
        public final void setFilterEnabled(boolean filterEnabled) {
            AccountTypes.filterEnabled = filterEnabled;
        }

        public final String getForgetPinLabel() {
            return forgetPinLabel;
        }

        public final String getOwnAccountLabel() {
            return AccountTypes.ownAccountLabel;
        }

        /**
         * Reads the public isProgressShowing field, so Java callers see writes made to that field
         * directly.
         */
        public final boolean isProgressShowing() {
            return AccountTypes.isProgressShowing;
        }

        public final String getAccNoKey() {
            return AccountTypes.accNoKey;
        }

        public final String getAccTypeCodeKey() {
            return AccountTypes.accTypeCodeKey;
        }

        public final String getBranchCodeKey() {
            return AccountTypes.branchCodeKey;
        }

        public final String getBranchNameKey() {
            return AccountTypes.branchNameKey;
        }

        public final String getAccCurrencyKey() {
            return AccountTypes.accCurrencyKey;
        }

        public final String getAccNameKey() {
            return AccountTypes.accNameKey;
        }

        public final String getAccountInfoKey() {
            return AccountTypes.accountInfoKey;
        }

        public final String getAccountListKey() {
            return AccountTypes.accountListKey;
        }

        public final String getAppsGroupIdKey() {
            return AccountTypes.appsGroupIdKey;
        }

        public final String getAppsSettingsKey() {
            return AccountTypes.appsSettingsKey;
        }

        public final String getCfIdKey() {
            return AccountTypes.cfIdKey;
        }

        public final String getClientIdKey() {
            return AccountTypes.clientIdKey;
        }

        public final String getEblSkyIdKey() {
            return AccountTypes.eblSkyIdKey;
        }

        public final String getGeneralInfoKey() {
            return AccountTypes.generalInfoKey;
        }

        public final String getSessionTimeKey() {
            return AccountTypes.sessionTimeKey;
        }

        public final String getSkyIdKey() {
            return AccountTypes.skyIdKey;
        }

        public final String getBillingAddressKey() {
            return AccountTypes.billingAddressKey;
        }

        public final String getUserEmailKey() {
            return AccountTypes.userEmailKey;
        }

        public final String getExpiryKey() {
            return AccountTypes.expiryKey;
        }

        public final String getUserMobNo2Key() {
            return AccountTypes.userMobNo2Key;
        }

        public final String getAccountNumberType() {
            return AccountTypes.accountNumberType;
        }

        public final String getUserMobNo1Key() {
            return AccountTypes.userMobNo1Key;
        }

        public final String getAccountCreditType() {
            return AccountTypes.accountCreditType;
        }

        public final String getUserNameKey() {
            return AccountTypes.userNameKey;
        }

        public final String getAccountForCertificateType() {
            return AccountTypes.accountForCertificateType;
        }

        public final String getUserName2Key() {
            return AccountTypes.userName2Key;
        }

        public final String getAccountForTradingType() {
            return AccountTypes.accountForTradingType;
        }

        public final String getPasswordChangeTmsKey() {
            return AccountTypes.passwordChangeTmsKey;
        }

        public final String getAccountForVirtualCardType() {
            return AccountTypes.accountForVirtualCardType;
        }

        public final String getIsResetKey() {
            return AccountTypes.isResetKey;
        }

        public final String getAccountPrepaidType() {
            return AccountTypes.accountPrepaidType;
        }

        public final String getSuccessKey() {
            return AccountTypes.successKey;
        }

        public final String getAccountPrepaidOwnType() {
            return AccountTypes.accountPrepaidOwnType;
        }

        public final boolean isOtpRequired() {
            return AccountTypes.otpRequired;
        }

        public final String getAllFilter() {
            return AccountTypes.allFilter;
        }

        public final String getPrepaidCardType() {
            return AccountTypes.prepaidCardType;
        }

        public final PBLAdvertisement getPblAdvertisement() {
            return AccountTypes.pblAdvertisement;
        }

        public final String getPrepaidCreditType() {
            return AccountTypes.prepaidCreditType;
        }

        /**
         * Returns the list held by this class, a different instance from
         * AdvertisementCache.advertisements.
         */
        public final ArrayList<Advertisement> getAdvertisements() {
            return AccountTypes.advertisements;
        }

        public final int getHomeMenuId() {
            return AccountTypes.homeMenuId;
        }

        public final String getAllCardType() {
            return AccountTypes.allCardType;
        }

        public final String getReplaceCardLabel() {
            return AccountTypes.replaceCardLabel;
        }

        public final String getSelectedCardNo() {
            return AccountTypes.selectedCardNo;
        }

        public final ArrayList<LabelValuePair> getServicePairs() {
            return AccountTypes.servicePairs;
        }

        public final String getSelectedCardType() {
            return AccountTypes.selectedCardType;
        }

        public final String getSetPinLabel() {
            return AccountTypes.setPinLabel;
        }

        /**
         * advertisementLoaded starts false and changes only through setAdvertisementLoaded.
         */
        public final boolean isAdvertisementLoaded() {
            return AccountTypes.advertisementLoaded;
        }

        public final String getStatementType() {
            return AccountTypes.statementType;
        }

        public final ArrayList<LabelValuePair> getAccountPairs() {
            return AccountTypes.accountPairs;
        }

        public final String getCurrencyPrefix() {
            return AccountTypes.currencyPrefix;
        }

        public final String getCardActivationLabel() {
            return AccountTypes.cardActivationLabel;
        }

        public final String getVirtualCardLabel() {
            return AccountTypes.virtualCardLabel;
        }

        public final String getCardBlockLabel() {
            return AccountTypes.cardBlockLabel;
        }

        public final boolean isSessionRefreshed() {
            return AccountTypes.isSessionRefreshed;
        }

        public final String getCardServiceCreditType() {
            return AccountTypes.cardServiceCreditType;
        }

        public final boolean isFilterEnabled() {
            return AccountTypes.filterEnabled;
        }

        public final String getCardServiceDebitType() {
            return AccountTypes.cardServiceDebitType;
        }

        public final void setPblAdvertisement(PBLAdvertisement advertisement) {
            AccountTypes.pblAdvertisement = advertisement;
        }

        public final String getCardServicePrepaidType() {
            return AccountTypes.cardServicePrepaidType;
        }

        public final void setSelectedCardNo(String cardNo) {
            AccountTypes.selectedCardNo = cardNo;
        }

        public final String getCashByCodeLabel() {
            return AccountTypes.cashByCodeLabel;
        }

        public final void setSelectedCardType(String cardType) {
            AccountTypes.selectedCardType = cardType;
        }

        public final String getChangePinLabel() {
            return AccountTypes.changePinLabel;
        }

        /**
         * Qualified assignment again, because the parameter shares the field's name.
         */
        public final void setAdvertisementLoaded(boolean advertisementLoaded) {
            AccountTypes.advertisementLoaded = advertisementLoaded;
        }

        public final String getChequeRequisitionType() {
            return AccountTypes.chequeRequisitionType;
        }

        public final void setSessionRefreshed(boolean sessionRefreshed) {
            AccountTypes.isSessionRefreshed = sessionRefreshed;
        }

        public final String getCreditCardType() {
            return AccountTypes.creditCardType;
        }

        public final void setProgressDialog(Dialog dialog) {
            AccountTypes.progressDialog = dialog;
        }

        public final ArrayList<LabelValuePair> getCardPairs() {
            return AccountTypes.cardPairs;
        }

        public final void setOwnAccountLabel(String label) {
            AccountTypes.ownAccountLabel = label;
        }

        /**
         * Live list: adding or removing through the returned reference changes the shared
         * selection.
         */
        public final ArrayList<String> getSelectedAccounts() {
            return AccountTypes.selectedAccounts;
        }

        /**
         * The transfer types AccountRegistry filters by are the type strings above, as callers pass
         * them (for example accountNumberType for AN and allFilter for fragmentType).
         */
        public final String getFragmentType() {
            // Returns "all", the same value as getAllFilter, so a fragment type compared against
            // either getter matches.
            return AccountTypes.allFilter;
        }

        public final String getAN() {
            // Same string as getAccountNumberType.
            return AccountTypes.accountNumberType;
        }

        public final String getACC_TO_ACC() {
            // Same value as getStatementType, "statement".
            return AccountTypes.statementType;
        }

        public final String getCHEQUE_REQUISITION() {
            // Same value as getChequeRequisitionType.
            return AccountTypes.chequeRequisitionType;
        }

        public final String getCREDIT() {
            // Same value as getCreditCardType; getCREDIT_V2 returns the different
            // statement_credit_card string, so a filter set to one does not match the other.
            return AccountTypes.creditCardType;
        }

        public final String getPREPAID() {
            // Same value as getPrepaidCardType, and distinct from getPREPAID_V2.
            return AccountTypes.prepaidCardType;
        }

        public final String getSI() {
            // Returns accountCreditType, which is also reachable as getAccountCreditType.
            return AccountTypes.accountCreditType;
        }

        public final String getCASA() {
            // Returns accountPrepaidType, which is also reachable as getAccountPrepaidType.
            return AccountTypes.accountPrepaidType;
        }

        public final String getACCOUNT_OR_PREPAID() {
            // Same value as getAccountPrepaidOwnType.
            return AccountTypes.accountPrepaidOwnType;
        }

        public final String getCASA_AND_CC_WITHOUT_CARD() {
            // Same value as getPrepaidCreditType.
            return AccountTypes.prepaidCreditType;
        }

        public final String getANY_CARD() {
            // Same value as getAllCardType.
            return AccountTypes.allCardType;
        }

        public final String getCREDIT_V2() {
            // The only public way to read statementCreditCardType.
            return AccountTypes.statementCreditCardType;
        }

        public final String getPREPAID_V2() {
            // The only public way to read statementPrepaidCardType.
            return AccountTypes.statementPrepaidCardType;
        }

        public final String getDEBIT() {
            // The only public way to read debitCardType.
            return AccountTypes.debitCardType;
        }

        public final String getNON_ISLAMIC_ACCOUNT() {
            // Same value as getAccountForCertificateType and the public accountForCertificateType
            // constant.
            return AccountTypes.accountForCertificateType;
        }

        public final String getCASA_BDT() {
            // Same value as getAccountForTradingType.
            return AccountTypes.accountForTradingType;
        }

        public final String getCASA_DPS() {
            // Same value as getAccountForVirtualCardType.
            return AccountTypes.accountForVirtualCardType;
        }

        public final Collection<String> getEXCLUDED_TYPE_CODES() {
            // Returns an immutable empty list, so iteration finds nothing, contains is always
            // false and add throws UnsupportedOperationException.
            return AccountTypes.excludedTypeCodes;
        }

        public final void setPaused(boolean paused) {
            // The parameter shares the field's name, hence the qualified assignment.
            AccountTypes.paused = paused;
        }
    }
}
