/*
 * Builds the string adapters that account, card and beneficiary spinners show, and keeps the lists
 * behind those rows in static fields. An account build reloads the session's accounts into
 * accountList and picks a localized hint. It then filters each entry by transfer type and side:
 * source rules mostly test isDebit, while destination rules test isCredit and drop the entry
 * numbered accNo. Each accepted entry goes through resolveAccTypeName and an add method into
 * tempAccountList or filteredAccountList, behind a hint row at index 0, and one list becomes
 * "number - type name" labels, so adapter row i is list entry i. A to-side build clears only the
 * destination list, leaving the source list as the last from-side build left it. The beneficiary
 * builders instead label a list the caller passes in.
 */
package app.core;

import android.content.Context;
import android.widget.ArrayAdapter;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import callback.SpinnerPositionCallback;

import kotlin.text.StringsKt;

import app.account.AppHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * All state is static and every method lives on the single Companion instance (Kotlin callers
 * reach the builders through the static forwards), so each build replaces what the previous build
 * left for every caller.
 */
public final class AccountRegistry {

    /**
     * Replaced by a new PreferenceStore on every buildBeneficiarySpinner call and read back
     * through getPreferences. No other shown code assigns it, so it stays null until that builder
     * has run once.
     */
    public static PreferenceStore preferences;
    /**
     * The single Companion instance: its constructor is private, so the builders and the static
     * forwards below all work through this object.
     */
    public static final Companion companion = new Companion();
    /**
     * A second name for the same object as companion, so code written against a Kotlin companion
     * finds it as AccountRegistry.Companion.
     */
    public static final Companion Companion = companion;
    /**
     * Account type of the entry whose number equals the accNo passed to buildAccountSpinner. When
     * several entries match, the last one in list order wins; when none match, or accNo is empty,
     * the value from an earlier call stays. It starts empty and is read only by the to-side
     * ACCOUNT_OR_PREPAID filter of buildAccountSpinner, which compares it case-sensitively with
     * prepaid_card.
     */
    private static String accountType = "";
    /**
     * Starts with the hint entry, then holds the entries accepted by the from-side filters.
     */
    public static ArrayList<UserAccountInfo> tempAccountList = new ArrayList<>();
    /**
     * The from-side list under the name the screens index it by: row i of the adapter is entry i.
     */
    public static final ArrayList<UserAccountInfo> accountNumberList = tempAccountList;
    /**
     * Destination-side list. Every account build clears it and puts a hint row at index 0,
     * whichever side is requested, but only to-side filters add entries after that. Its labels are
     * returned only when accNo is non-empty and isFromAccount is false.
     */
    private static ArrayList<UserAccountInfo> filteredAccountList = new ArrayList<>();
    /**
     * Replaced with UserSession's account list at the start of each account build.
     * resolveAccTypeName and both add methods index into it, so the index they get must be valid
     * for the list as it was last loaded.
     */
    public static ArrayList<UserAccountInfo> accountList = new ArrayList<>();
    /**
     * Holds the type display name written by resolveAccTypeName.
     */
    private static String lastAccTypeName = "";

    // The builders as statics, for Kotlin callers.
    public static ArrayList<UserAccountInfo> getTempAccountList() {
        return companion.getTempAccountList();
    }

    /**
     * Forwards to the single Companion instance; the static forwards add no behaviour of their
     * own.
     */
    public static ArrayAdapter<String> buildAccountSpinner(Context context, boolean isFromAccount, String transferType, String accNo) {
        return companion.buildAccountSpinner(context, isFromAccount, transferType, accNo);
    }

    /**
     * isRestricted only changes the source-side filters; to-side builds never read it.
     */
    public static ArrayAdapter<String> buildAccountSpinnerWithFlag(Context context, boolean isFromAccount, String transferType, String accNo, boolean isRestricted) {
        return companion.buildAccountSpinnerWithFlag(context, isFromAccount, transferType, accNo, isRestricted);
    }

    /**
     * The list must hold at least one entry, because the builder reads its first entry
     * unconditionally.
     */
    public static ArrayAdapter<String> buildBeneficiarySpinner(Context context, ArrayList<BeneficiaryAccountInfo> beneficiaryInfoArrayList,
            SpinnerPositionCallback spinnerPositionCallBack) {
        return companion.buildBeneficiarySpinner(context, beneficiaryInfoArrayList, spinnerPositionCallBack);
    }

    public static ArrayAdapter<String> buildBeneficiaryAdapter(Context context, ArrayList<BeneficiaryAccountInfo> beneficiaryInfoArrayList) {
        return companion.buildBeneficiaryAdapter(context, beneficiaryInfoArrayList);
    }

    /**
     * Holds every builder and accessor. Each one reads and writes the static fields of the outer
     * class and keeps no fields of its own, so calls through either public name act on the same
     * state.
     */
    public static final class Companion {

        private Companion() {
        }

        // Stores the display name of the account type of the entry at the given index.
        private final void resolveAccTypeName(int i) {
            String accTypeName;
            // These comparisons are exact, while the builders' filters lowercase the type first.
            // An entry whose type differs only in case can therefore pass a filter yet take the
            // return path below. Account entries keep the type name they already carry.
            if (AccountRegistry.accountList.get(i).getAccountType().equals("account_number")) {
                accTypeName = AccountRegistry.accountList.get(i).getAccTypeName();
            } else if (AccountRegistry.accountList.get(i).getAccountType().equals("credit_card")) {
                accTypeName = "Credit Card";
            } else if (AccountRegistry.accountList.get(i).getAccountType().equals("prepaid_card")
                    && AccountRegistry.accountList.get(i).getIsVirtualCard().equals(1)) {
                accTypeName = "Virtual Prepaid Card";
            } else if (AccountRegistry.accountList.get(i).getAccountType().equals("debit_card")) {
                accTypeName = "Debit Card";
            } else {
                if (!AccountRegistry.accountList.get(i).getAccountType().equals("prepaid_card")
                        || !AccountRegistry.accountList.get(i).getIsVirtualCard().equals(0)) {
                    // Two kinds of entry return here and leave lastAccTypeName unchanged: an entry
                    // matching none of the five cases, and a prepaid card whose virtual flag is
                    // neither 0 nor 1. Its list entry then carries the name stored for whichever
                    // entry was processed before it.
                    return;
                }
                accTypeName = "Prepaid Card";
            }
            // The add methods read this back through getLastAccTypeName as the type-name argument
            // of UserAccountInfo, so this call must run before each entry is built.
            setLastAccTypeName(accTypeName);
        }

        public final ArrayAdapter<String> buildBeneficiarySpinner(Context context, ArrayList<BeneficiaryAccountInfo> beneficiaryInfoArrayList,
                SpinnerPositionCallback spinnerPositionCallBack) {
            // The label array matches the list size, and row 0 copies the first entry's account
            // number without a name, so rows line up with list indexes. An empty list makes get(0)
            // throw IndexOutOfBoundsException.
            String[] items = new String[beneficiaryInfoArrayList.size()];
            // A fresh store on the given context goes into the static preferences field, where the
            // loop and the reset after it read it.
            setPreferences(new PreferenceStore(context));
            items[0] = beneficiaryInfoArrayList.get(0).getAccountNo();
            int size = beneficiaryInfoArrayList.size();
            for (int i = 1; i < size; i++) {
                // The saved cardNo is looked up for each row from index 1. Every row whose account
                // number equals it triggers onPositionSelected with that index, so duplicate
                // numbers fire the callback once per match, in list order. Row 0 is never
                // reported.
                String savedCardNo = getPreferences().getString("cardNo");
                if (savedCardNo != null && savedCardNo.equals(beneficiaryInfoArrayList.get(i).getAccountNo())) {
                    spinnerPositionCallBack.onPositionSelected(i);
                }
                String accOrCard = beneficiaryInfoArrayList.get(i).getAccOrCard();
                // Lowercasing makes the check also accept Account or ACCOUNT. Any other value
                // takes the masked branch.
                String lowerAccOrCard = accOrCard.toLowerCase();
                if (lowerAccOrCard.equals("account")) {
                    // Account rows join name and number with a hyphen, so a beneficiary named
                    // Alpha with number 1234 becomes Alpha-1234.
                    items[i] = beneficiaryInfoArrayList.get(i).getBeneName() + "-"
                            + beneficiaryInfoArrayList.get(i).getAccountNo();
                } else {
                    String beneName = beneficiaryInfoArrayList.get(i).getBeneName();
                    AppHelper.CommonUtil commonUtil = AppHelper.common;
                    String accountNo = beneficiaryInfoArrayList.get(i).getAccountNo();
                    // Rows of any other kind show the number only after AppHelper's maskAccount
                    // has transformed it, behind the same name and hyphen.
                    items[i] = beneName + "-" + commonUtil.maskAccount(accountNo);
                }
            }
            // Blanking the key after the loop limits the saved selection to this build, so a later
            // build does not preselect the same row again from the old value.
            getPreferences().putString("cardNo", "");
            // Beneficiary rows use the custom_spinner layout resource, the same one as
            // buildAccountSpinner.
            return new ArrayAdapter<>(context, R.layout.custom_spinner, items);
        }

        public final ArrayAdapter<String> buildBeneficiaryAdapter(Context context, ArrayList<BeneficiaryAccountInfo> beneficiaryInfoArrayList) {
            // Same row layout as buildBeneficiarySpinner, but with no masking, preference lookup
            // or callback. Every row from index 1 is name-hyphen-number whatever its kind, and the
            // list must again be non-empty for get(0).
            String[] items = new String[beneficiaryInfoArrayList.size()];
            items[0] = beneficiaryInfoArrayList.get(0).getAccountNo();
            int size = beneficiaryInfoArrayList.size();
            for (int i = 1; i < size; i++) {
                items[i] = beneficiaryInfoArrayList.get(i).getBeneName() + "-"
                        + beneficiaryInfoArrayList.get(i).getAccountNo();
            }
            return new ArrayAdapter<>(context, R.layout.custom_spinner, items);
        }

        /**
         * Returns what the last completed resolveAccTypeName call stored, or the initial empty
         * string. The add methods read it right after resolving.
         */
        public final String getLastAccTypeName() {
            return AccountRegistry.lastAccTypeName;
        }

        public final ArrayList<UserAccountInfo> getTempAccountList() {
            return AccountRegistry.tempAccountList;
        }

        public final ArrayList<UserAccountInfo> getFilteredAccountList() {
            return AccountRegistry.filteredAccountList;
        }

        /**
         * Returns the same list object as getTempAccountList, because accountNumberList was
         * initialized to it and the shown code only clears and appends to tempAccountList, never
         * reassigning it.
         */
        public final ArrayList<UserAccountInfo> getAccountNumberList() {
            return AccountRegistry.accountNumberList;
        }

        public final PreferenceStore getPreferences() {
            return AccountRegistry.preferences;
        }

        /**
         * Order matters here: resolveAccTypeName(i) must update lastAccTypeName before the
         * constructor arguments are evaluated, because the getLastAccTypeName() argument is read
         * during that evaluation.
         */
        public final void addToTempAccountList(int i) {
            resolveAccTypeName(i);
            // The second argument is the account number for account_number entries and the account
            // name for every other type. The full account number is also passed further on, and
            // the to_acc constant is passed whichever list is being filled.
            getTempAccountList().add(new UserAccountInfo(AccountRegistry.accountList.get(i).getAccId(),
                    AccountRegistry.accountList.get(i).getAccountType().equals("account_number")
                    ? AccountRegistry.accountList.get(i).getAccountNo()
                    : AccountRegistry.accountList.get(i).getAccName(),
                    AccountRegistry.accountList.get(i).getAccountTypeCode(),
                    AccountRegistry.accountList.get(i).getAccName(),
                    AccountRegistry.accountList.get(i).getAccCurrency(),
                    AccountRegistry.accountList.get(i).getAccType(),
                    AccountRegistry.accountList.get(i).getAccountType(),
                    AccountRegistry.accountList.get(i).getAccountNo(), "to_acc", getLastAccTypeName(),
                    AccountRegistry.accountList.get(i).getChequeRequisitionLeafs(),
                    AccountRegistry.accountList.get(i).getAccBranchCode(),
                    AccountRegistry.accountList.get(i).getAccBranchName()));
        }

        /**
         * Builds the same entry as addToTempAccountList, from the same fields, with the same
         * to_acc constant and the same resolve-first order, but appends it to the destination
         * list.
         */
        public final void addToFilteredAccountList(int i) {
            resolveAccTypeName(i);
            getFilteredAccountList().add(new UserAccountInfo(AccountRegistry.accountList.get(i).getAccId(),
                    AccountRegistry.accountList.get(i).getAccountType().equals("account_number")
                    ? AccountRegistry.accountList.get(i).getAccountNo()
                    : AccountRegistry.accountList.get(i).getAccName(),
                    AccountRegistry.accountList.get(i).getAccountTypeCode(),
                    AccountRegistry.accountList.get(i).getAccName(),
                    AccountRegistry.accountList.get(i).getAccCurrency(),
                    AccountRegistry.accountList.get(i).getAccType(),
                    AccountRegistry.accountList.get(i).getAccountType(),
                    AccountRegistry.accountList.get(i).getAccountNo(), "to_acc", getLastAccTypeName(),
                    AccountRegistry.accountList.get(i).getChequeRequisitionLeafs(),
                    AccountRegistry.accountList.get(i).getAccBranchCode(),
                    AccountRegistry.accountList.get(i).getAccBranchName()));
        }

        /**
         * Builds the source list when isFromAccount is true and the destination list otherwise,
         * then returns labels. accNo must not be null, because equals is called on it; pass an
         * empty string when no source is chosen. On a to-side call, an empty accNo also changes
         * which list is labelled, as the selection before the label loop shows.
         */
        public final ArrayAdapter<String> buildAccountSpinner(Context context, boolean isFromAccount, String transferType, String accNo) {
            // Reloads the session list on each call, so filters see the current accounts. Entries
            // already in the two static lists were built as new objects by the add methods, so
            // this reassignment does not touch them.
            AccountRegistry.accountList = UserSession.companion.getAccountInfoList();
            // Scans every entry rather than stopping at the first match, so the last entry with
            // the given number decides accountType.
            if (!accNo.equals("")) {
                int size = AccountRegistry.accountList.size();
                for (int i = 0; i < size; i++) {
                    if (AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        AccountRegistry.accountType = accountType;
                    }
                }
            }
            // The hint text becomes row 0 of both lists. The fragment type gets the account/card
            // hint, the four card types get the card hint, and every other type gets the account
            // hint, each passed through Localizer.
            String hint = Localizer.localize("Select Account");
            AccountTypes.Companion types = AccountTypes.companion;
            if (Objects.equals(transferType, types.getFragmentType())) {
                hint = Localizer.localize("Select Account/Card");
            } else if (Objects.equals(transferType, types.getPREPAID()) || Objects.equals(transferType, types.getCREDIT())
                    || Objects.equals(transferType, types.getCREDIT_V2()) || Objects.equals(transferType, types.getPREPAID_V2())) {
                hint = Localizer.localize("Select Card");
            }
            // Only a from-side build resets the source list. A to-side build therefore leaves the
            // source rows, and any row indexes a screen already uses, as the last from-side build
            // left them.
            if (isFromAccount) {
                getTempAccountList().clear();
                // The hint row is built from empty strings and one null, with the hint placed in
                // the argument position that the add methods fill with the account number or name.
                getTempAccountList().add(new UserAccountInfo("", hint, "", "", "", "", "", "", "", "", null, "", ""));
            }
            // The destination list is reset on both sides, so after a from-side build it holds
            // only the hint row.
            getFilteredAccountList().clear();
            getFilteredAccountList().add(new UserAccountInfo("", hint, "", "", "", "", "", "", "", "", null, "", ""));
            int size = AccountRegistry.accountList.size();
            // Each entry is tested by at most one branch: the first whose transfer type equals
            // transferType. A failing check moves to the next entry with continue, and an entry
            // that passes reaches the add call after the branch.
            for (int i = 0; i < size; i++) {
                if (isFromAccount) {
                    AccountTypes.Companion filterTypes = AccountTypes.companion;
                    // The labelled block lets the ACCOUNT_OR_PREPAID branch accept an entry early
                    // with break matched, jumping straight to addToTempAccountList. Every other
                    // branch reaches that call by falling out of the end of the block.
                    matched: {
                        // Fragment source: account, credit card or prepaid card entries whose
                        // isDebit flag is 1. Types are lowercased with Locale.ROOT, so mixed-case
                        // types still match.
                        if (Objects.equals(transferType, filterTypes.getFragmentType())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("credit_card")) {
                                    String accountType2 = AccountRegistry.accountList.get(i).getAccountType();
                                    String typeLower2 = accountType2.toLowerCase(locale);
                                    if (!typeLower2.equals("prepaid_card")) {
                                        continue;
                                    }
                                }
                            }
                            String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                            String debitLower = isDebit.toLowerCase(locale);
                            if (!debitLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getACC_TO_ACC())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower = accountType.toLowerCase(Locale.ROOT);
                            if (!typeLower.equals("account_number")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getAN())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                continue;
                            }
                            String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                            String debitLower = isDebit.toLowerCase(locale);
                            if (!debitLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getCHEQUE_REQUISITION())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                continue;
                            }
                            String chequeRequisition = AccountRegistry.accountList.get(i).getChequeRequisition();
                            String chequeLower = chequeRequisition.toLowerCase(locale);
                            if (!chequeLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getCREDIT())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("credit_card")) {
                                continue;
                            }
                            String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                            String debitLower = isDebit.toLowerCase(locale);
                            if (!debitLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getPREPAID())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("prepaid_card")) {
                                continue;
                            }
                            String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                            String debitLower = isDebit.toLowerCase(locale);
                            if (!debitLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getSI())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("credit_card")) {
                                    continue;
                                }
                            }
                            String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                            String debitLower = isDebit.toLowerCase(locale);
                            if (!debitLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getCASA())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                            String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                            String debitLower = isDebit.toLowerCase(locale);
                            if (!debitLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getACCOUNT_OR_PREPAID())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (typeLower.equals("account_number")) {
                                String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                                String debitLower = isDebit.toLowerCase(locale);
                                if (debitLower.equals("1")) {
                                    break matched;
                                }
                            }
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("prepaid_card")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getCASA_AND_CC_WITHOUT_CARD())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("credit_card")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                            String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                            String debitLower = isDebit.toLowerCase(locale);
                            if (!debitLower.equals("1")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getANY_CARD())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("credit_card")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("prepaid_card")) {
                                    String accountType2 = AccountRegistry.accountList.get(i).getAccountType();
                                    String typeLower2 = accountType2.toLowerCase(locale);
                                    if (!typeLower2.equals("debit_card")) {
                                        continue;
                                    }
                                }
                            }
                        } else if (Objects.equals(transferType, filterTypes.getCREDIT_V2())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower = accountType.toLowerCase(Locale.ROOT);
                            if (!typeLower.equals("credit_card")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getPREPAID_V2())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower = accountType.toLowerCase(Locale.ROOT);
                            if (!typeLower.equals("prepaid_card")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getDEBIT())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower = accountType.toLowerCase(Locale.ROOT);
                            if (!typeLower.equals("debit_card")) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getNON_ISLAMIC_ACCOUNT())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower = accountType.toLowerCase(Locale.ROOT);
                            if (!typeLower.equals("account_number")
                                    || filterTypes.getEXCLUDED_TYPE_CODES().contains(AccountRegistry.accountList.get(i).getAccountTypeCode())) {
                                continue;
                            }
                            // An entry is then dropped when isIslamic is 1 or its accType equals
                            // fdr ignoring case. A null isIslamic counts as not 1 and keeps the
                            // entry.
                            Integer isIslamic = AccountRegistry.accountList.get(i).getIsIslamic();
                            if (isIslamic != null && isIslamic.intValue() == 1
                                    || StringsKt.equals(AccountRegistry.accountList.get(i).getAccType(), "fdr", true)) {
                                continue;
                            }
                        } else {
                            // Only CASA_BDT remains here. A transfer type matched by no branch
                            // adds no source entries, which leaves just the hint row.
                            if (!Objects.equals(transferType, filterTypes.getCASA_BDT())) {
                                continue;
                            }
                            // CASA_BDT keeps entries whose accType is casa and whose currency is
                            // bdt, both compared without regard to case.
                            String accType = AccountRegistry.accountList.get(i).getAccType();
                            String accTypeLower = accType.toLowerCase(Locale.ROOT);
                            if (!accTypeLower.equals("casa")
                                    || !StringsKt.equals(AccountRegistry.accountList.get(i).getAccCurrency(), "bdt", true)) {
                                continue;
                            }
                        }
                    }
                    // Reached only by entries that passed the chosen branch, either by falling out
                    // of the block or through break matched.
                    addToTempAccountList(i);
                } else {
                    // Destination filters follow the source ones but test isCredit instead of
                    // isDebit, and they drop the entry whose account number equals accNo, so the
                    // chosen source is not offered as its own destination. For accNo 1234, the
                    // entry numbered 1234 is skipped.
                    AccountTypes.Companion filterTypes = AccountTypes.companion;
                    if (Objects.equals(transferType, filterTypes.getFragmentType())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("credit_card")) {
                                String accountType2 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower2 = accountType2.toLowerCase(locale);
                                if (!typeLower2.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getAN())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            continue;
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getCREDIT())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("credit_card")) {
                            continue;
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getPREPAID())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("prepaid_card")) {
                            continue;
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getSI())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("credit_card")) {
                                continue;
                            }
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getCASA())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("prepaid_card")) {
                                continue;
                            }
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getACCOUNT_OR_PREPAID())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        // break eligible accepts a credit-enabled account and skips the prepaid
                        // test; prepaid cards are not checked for isCredit.
                        eligible: {
                            if (typeLower.equals("account_number")) {
                                String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                                String creditLower = isCredit.toLowerCase(locale);
                                if (creditLower.equals("1")) {
                                    break eligible;
                                }
                            }
                            // The accountType tested below is the static field set by the accNo
                            // scan at the top of this call. With an empty accNo it still holds the
                            // type from an earlier call, or the initial empty value.
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            // A prepaid card is not offered when the selected source is itself a prepaid card
                            if (!typeLower1.equals("prepaid_card") || AccountRegistry.accountType.equals("prepaid_card")) {
                                continue;
                            }
                        }
                        // Applied after both routes, so an entry numbered accNo is excluded
                        // whether it came in as an account or as a prepaid card.
                        if (AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    } else {
                        // Destination types with no branch, including ACC_TO_ACC, ANY_CARD,
                        // CHEQUE_REQUISITION and the V2 and DEBIT types, add nothing, so their
                        // destination list holds only the hint row.
                        if (!Objects.equals(transferType, filterTypes.getCASA_AND_CC_WITHOUT_CARD())) {
                            continue;
                        }
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("credit_card")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("prepaid_card")) {
                                continue;
                            }
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                    }
                    // Reached only by entries that passed the chosen destination branch.
                    addToFilteredAccountList(i);
                }
            }
            // The first entry is the hint; the others show the account number and its type name
            String[] items;
            // The destination list is labelled only when a source number was given. A to-side call
            // with an empty accNo still rebuilds the destination list but returns labels from the
            // source list.
            if (!accNo.equals("") && !isFromAccount) {
                items = new String[getFilteredAccountList().size()];
                int itemCount = getFilteredAccountList().size();
                // Row 0 keeps its stored text on its own, so the hint shows unchanged. For every
                // later row, the i != 0 step forces the joined label of account number, " - " and
                // type name: a credit card numbered 1234 shows as 1234 - Credit Card.
                for (int i = 0; i < itemCount; i++) {
                    String label = getFilteredAccountList().get(i).getAccountNo();
                    if (i != 0) {
                        label = null;
                    }
                    if (label == null) {
                        label = getFilteredAccountList().get(i).getAccountNo() + " - "
                                + getFilteredAccountList().get(i).getAccTypeName();
                    }
                    items[i] = label;
                }
            } else {
                // Otherwise the source list is labelled, which after a to-side call is whatever
                // the last from-side build left.
                items = new String[getTempAccountList().size()];
                int itemCount = getTempAccountList().size();
                for (int i = 0; i < itemCount; i++) {
                    String label = getTempAccountList().get(i).getAccountNo();
                    if (i != 0) {
                        label = null;
                    }
                    if (label == null) {
                        label = getTempAccountList().get(i).getAccountNo() + " - "
                                + getTempAccountList().get(i).getAccTypeName();
                    }
                    items[i] = label;
                }
            }
            // Account rows use the custom_spinner layout here, while buildAccountSpinnerWithFlag
            // uses simple_spinner_black_text.
            return new ArrayAdapter<>(context, R.layout.custom_spinner, items);
        }

        /**
         * Variant of buildAccountSpinner with a restricted source mode. It does not scan accNo, so
         * the static accountType is left as it was, and the card hint is used only for PREPAID and
         * CREDIT. Its destination side includes ACC_TO_ACC but has no ACCOUNT_OR_PREPAID branch.
         * On the source side, isRestricted picks one of two filter sets.
         */
        public final ArrayAdapter<String> buildAccountSpinnerWithFlag(Context context, boolean isFromAccount, String transferType, String accNo, boolean isRestricted) {
            // Reloads the session list exactly as buildAccountSpinner does, so both builders index
            // the same data.
            AccountRegistry.accountList = UserSession.companion.getAccountInfoList();
            String hint = Localizer.localize("Select Account");
            AccountTypes.Companion types = AccountTypes.companion;
            if (Objects.equals(transferType, types.getFragmentType())) {
                hint = Localizer.localize("Select Account/Card");
            } else if (Objects.equals(transferType, types.getPREPAID()) || Objects.equals(transferType, types.getCREDIT())) {
                hint = Localizer.localize("Select Card");
            }
            // As in buildAccountSpinner, only a from-side call clears the source list, and the
            // destination list is reset on both sides.
            if (isFromAccount) {
                getTempAccountList().clear();
                getTempAccountList().add(new UserAccountInfo("", hint, "", "", "", "", "", "", "", "", null, "", ""));
            }
            getFilteredAccountList().clear();
            getFilteredAccountList().add(new UserAccountInfo("", hint, "", "", "", "", "", "", "", "", null, "", ""));
            int size = AccountRegistry.accountList.size();
            for (int i = 0; i < size; i++) {
                // Destination entries are handled first. Each accepted one is added to the
                // filtered list and followed by continue, so no destination entry reaches the
                // shared addToTempAccountList at the end of the loop body.
                if (!isFromAccount) {
                    AccountTypes.Companion filterTypes = AccountTypes.companion;
                    // Fragment destination: account, credit or prepaid entries whose isCredit is
                    // 1, other than accNo.
                    if (Objects.equals(transferType, filterTypes.getFragmentType())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("credit_card")) {
                                String accountType2 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower2 = accountType2.toLowerCase(locale);
                                if (!typeLower2.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                        }
                        String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                        String creditLower = isCredit.toLowerCase(locale);
                        if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                            continue;
                        }
                        addToFilteredAccountList(i);
                        continue;
                    }
                    // Transfer types other than the fragment type and ACC_TO_ACC go through this
                    // block, which adds and continues on its own. ACC_TO_ACC falls past it to the
                    // check after the block.
                    if (!Objects.equals(transferType, filterTypes.getACC_TO_ACC())) {
                        // The AN, CREDIT, PREPAID, SI, CASA and CASA_AND_CC_WITHOUT_CARD
                        // destinations apply the same type, isCredit and accNo rules as in
                        // buildAccountSpinner.
                        if (Objects.equals(transferType, filterTypes.getAN())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                continue;
                            }
                            String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                            String creditLower = isCredit.toLowerCase(locale);
                            if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getCREDIT())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("credit_card")) {
                                continue;
                            }
                            String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                            String creditLower = isCredit.toLowerCase(locale);
                            if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getPREPAID())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("prepaid_card")) {
                                continue;
                            }
                            String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                            String creditLower = isCredit.toLowerCase(locale);
                            if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getSI())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("credit_card")) {
                                    continue;
                                }
                            }
                            String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                            String creditLower = isCredit.toLowerCase(locale);
                            if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                                continue;
                            }
                        } else if (Objects.equals(transferType, filterTypes.getCASA())) {
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("account_number")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                            String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                            String creditLower = isCredit.toLowerCase(locale);
                            if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                                continue;
                            }
                        } else {
                            // Any destination type not named in this block adds no entries.
                            if (!Objects.equals(transferType, filterTypes.getCASA_AND_CC_WITHOUT_CARD())) {
                                continue;
                            }
                            String accountType = AccountRegistry.accountList.get(i).getAccountType();
                            Locale locale = Locale.ROOT;
                            String typeLower = accountType.toLowerCase(locale);
                            if (!typeLower.equals("credit_card")) {
                                String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower1 = accountType1.toLowerCase(locale);
                                if (!typeLower1.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                            String isCredit = AccountRegistry.accountList.get(i).getIsCredit();
                            String creditLower = isCredit.toLowerCase(locale);
                            if (!creditLower.equals("1") || AccountRegistry.accountList.get(i).getAccountNo().equals(accNo)) {
                                continue;
                            }
                        }
                        // Shared add for the six branches of this block.
                        addToFilteredAccountList(i);
                        continue;
                    }
                    // ACC_TO_ACC on the to side adds an entry whose type is account_number to the
                    // filtered list. It skips the isCredit and accNo checks that the other to-side
                    // branches apply.
                    String accountType = AccountRegistry.accountList.get(i).getAccountType();
                    String typeLower = accountType.toLowerCase(Locale.ROOT);
                    if (!typeLower.equals("account_number")) {
                        continue;
                    }
                    addToFilteredAccountList(i);
                    continue;
                } else if (isRestricted) {
                    AccountTypes.Companion filterTypes = AccountTypes.companion;
                    if (Objects.equals(transferType, filterTypes.getFragmentType())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("credit_card")) {
                                String accountType2 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower2 = accountType2.toLowerCase(locale);
                                if (!typeLower2.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getACC_TO_ACC())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        String typeLower = accountType.toLowerCase(Locale.ROOT);
                        if (!typeLower.equals("account_number")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getAN())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            continue;
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                        // A null isIslamic keeps the entry; only the value 1 excludes it.
                        Integer isIslamic = AccountRegistry.accountList.get(i).getIsIslamic();
                        if (isIslamic != null && isIslamic.intValue() == 1) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getCREDIT())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("credit_card")) {
                            continue;
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getPREPAID())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        String typeLower = accountType.toLowerCase(Locale.ROOT);
                        if (!typeLower.equals("prepaid_card")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getSI())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("credit_card")) {
                                continue;
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getCASA())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("prepaid_card")) {
                                continue;
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getCASA_AND_CC_WITHOUT_CARD())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("credit_card")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("prepaid_card")) {
                                continue;
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else {
                        // CASA_DPS source keeps casa accounts in bdt, both compared without regard
                        // to case, whose type code is not in EXCLUDED_TYPE_CODES. Transfer types
                        // matched by no branch add nothing.
                        if (!Objects.equals(transferType, filterTypes.getCASA_DPS())) {
                            continue;
                        }
                        String accType = AccountRegistry.accountList.get(i).getAccType();
                        String accTypeLower = accType.toLowerCase(Locale.ROOT);
                        if (!accTypeLower.equals("casa")
                                || !StringsKt.equals(AccountRegistry.accountList.get(i).getAccCurrency(), "bdt", true)
                                || filterTypes.getEXCLUDED_TYPE_CODES().contains(AccountRegistry.accountList.get(i).getAccountTypeCode())) {
                            continue;
                        }
                    }
                } else {
                    // Unrestricted source filters: the same as the restricted ones for the
                    // fragment, ACC_TO_ACC, CREDIT, PREPAID, SI, CASA and CASA_AND_CC_WITHOUT_CARD
                    // types, with AN checking only the type and isDebit.
                    AccountTypes.Companion filterTypes = AccountTypes.companion;
                    if (Objects.equals(transferType, filterTypes.getFragmentType())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("credit_card")) {
                                String accountType2 = AccountRegistry.accountList.get(i).getAccountType();
                                String typeLower2 = accountType2.toLowerCase(locale);
                                if (!typeLower2.equals("prepaid_card")) {
                                    continue;
                                }
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getACC_TO_ACC())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        String typeLower = accountType.toLowerCase(Locale.ROOT);
                        if (!typeLower.equals("account_number")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getAN())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            continue;
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getCREDIT())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("credit_card")) {
                            continue;
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getPREPAID())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        String typeLower = accountType.toLowerCase(Locale.ROOT);
                        if (!typeLower.equals("prepaid_card")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getSI())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("credit_card")) {
                                continue;
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else if (Objects.equals(transferType, filterTypes.getCASA())) {
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("account_number")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("prepaid_card")) {
                                continue;
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    } else {
                        // Here CASA_AND_CC_WITHOUT_CARD is the fallback, so any other type,
                        // CASA_DPS included, adds no source entries.
                        if (!Objects.equals(transferType, filterTypes.getCASA_AND_CC_WITHOUT_CARD())) {
                            continue;
                        }
                        String accountType = AccountRegistry.accountList.get(i).getAccountType();
                        Locale locale = Locale.ROOT;
                        String typeLower = accountType.toLowerCase(locale);
                        if (!typeLower.equals("credit_card")) {
                            String accountType1 = AccountRegistry.accountList.get(i).getAccountType();
                            String typeLower1 = accountType1.toLowerCase(locale);
                            if (!typeLower1.equals("prepaid_card")) {
                                continue;
                            }
                        }
                        String isDebit = AccountRegistry.accountList.get(i).getIsDebit();
                        String debitLower = isDebit.toLowerCase(locale);
                        if (!debitLower.equals("1")) {
                            continue;
                        }
                    }
                }
                // This add is shared by every from-side branch.
                addToTempAccountList(i);
            }
            // The first entry is the hint; the others show the account number and its type name
            String[] items;
            // Same label selection and format as buildAccountSpinner: destination labels only when
            // accNo is non-empty on the to side, and source labels otherwise.
            if (!accNo.equals("") && !isFromAccount) {
                items = new String[getFilteredAccountList().size()];
                int itemCount = getFilteredAccountList().size();
                for (int i = 0; i < itemCount; i++) {
                    String label = getFilteredAccountList().get(i).getAccountNo();
                    if (i != 0) {
                        label = null;
                    }
                    if (label == null) {
                        label = getFilteredAccountList().get(i).getAccountNo() + " - "
                                + getFilteredAccountList().get(i).getAccTypeName();
                    }
                    items[i] = label;
                }
            } else {
                items = new String[getTempAccountList().size()];
                int itemCount = getTempAccountList().size();
                for (int i = 0; i < itemCount; i++) {
                    String label = getTempAccountList().get(i).getAccountNo();
                    if (i != 0) {
                        label = null;
                    }
                    if (label == null) {
                        label = getTempAccountList().get(i).getAccountNo() + " - "
                                + getTempAccountList().get(i).getAccTypeName();
                    }
                    items[i] = label;
                }
            }
            // Rows use simple_spinner_black_text instead of custom_spinner.
            return new ArrayAdapter<>(context, R.layout.simple_spinner_black_text, items);
        }

        /**
         * In the shown code only resolveAccTypeName calls this. A write between a resolve and an
         * add would change the type name that the added entry carries.
         */
        public final void setLastAccTypeName(String str) {
            AccountRegistry.lastAccTypeName = str;
        }

        /**
         * Called by buildBeneficiarySpinner with a store built on its context. Once stored, the
         * field is shared by every later caller.
         */
        public final void setPreferences(PreferenceStore preferenceStore) {
            AccountRegistry.preferences = preferenceStore;
        }
    }
}
