/*
 * Holds four strings for one entry keyed by ibbId: binNumber, cardName and cardType. All are set
 * in the constructor and can be replaced through setters.
 */
package bd.com.primebank.pib.altitudemobile.model.npsb;

import androidx.annotation.Keep;

@Keep
public class NPSBCardBinInfo {
    private String ibbId;
    private String binNumber;
    private String cardName;

    /**
     * The parameters are ibbId, binNumber, cardName, cardType, all strings, so swapped arguments
     * compile without error.
     */
    public NPSBCardBinInfo(String ibbId, String binNumber, String cardName, String cardType) {
        this.ibbId = ibbId;
        this.binNumber = binNumber;
        this.cardName = cardName;
        this.cardType = cardType;
    }

    public String getBinNumber() {
        return binNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * This field is declared below the getters but has no initializer, so the constructor's
     * assignment to it stands as in any other field.
     */
    private String cardType;

    public String getIbbId() {
        return ibbId;
    }

    public void setBinNumber(String binNumber) {
        this.binNumber = binNumber;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setIbbId(String ibbId) {
        this.ibbId = ibbId;
    }
}
