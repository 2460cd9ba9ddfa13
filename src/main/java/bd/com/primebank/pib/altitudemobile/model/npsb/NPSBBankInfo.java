/*
 * Plain holder for one entry listed by SpinnerNPSBAdapterOBT: five strings set in the constructor
 * and read or replaced through getters and setters, with no checks or conversion.
 */
package bd.com.primebank.pib.altitudemobile.model.npsb;

import androidx.annotation.Keep;

@Keep
public class NPSBBankInfo {
    private String name;
    private String ibbId;
    private String accountLength;
    private String accountBins;
    private String accountStartsWith;

    /**
     * The parameter order is ibbId, name, accountLength, accountBins, accountStartsWith, which
     * differs from the field order. All five are strings, so a swapped argument still compiles,
     * and the account length is kept as text rather than parsed.
     */
    public NPSBBankInfo(String ibbId, String name, String accountLength, String accountBins, String accountStartsWith) {
        this.ibbId = ibbId;
        this.name = name;
        this.accountLength = accountLength;
        this.accountBins = accountBins;
        this.accountStartsWith = accountStartsWith;
    }

    public String getAccountBins() {
        return accountBins;
    }

    public String getAccountLength() {
        return accountLength;
    }

    public String getAccountStartsWith() {
        return accountStartsWith;
    }

    public String getIbbId() {
        return ibbId;
    }

    public String getName() {
        return name;
    }

    public void setAccountBins(String accountBins) {
        this.accountBins = accountBins;
    }

    public void setAccountLength(String accountLength) {
        this.accountLength = accountLength;
    }

    public void setAccountStartsWith(String accountStartsWith) {
        this.accountStartsWith = accountStartsWith;
    }

    public void setIbbId(String ibbId) {
        this.ibbId = ibbId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
