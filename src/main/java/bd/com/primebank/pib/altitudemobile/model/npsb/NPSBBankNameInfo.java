/*
 * Pairs an ibbId with a cardsarray string. SpinnerNPSBCardTypeAdapterOBT shows the cardsarray only
 * for items whose ibbId matches its bankId.
 */
package bd.com.primebank.pib.altitudemobile.model.npsb;

import androidx.annotation.Keep;

@Keep
public class NPSBBankNameInfo {
    private String cardsarray;
    private String ibbId;

    /**
     * Both values are stored unchanged, including null.
     */
    public NPSBBankNameInfo(String ibbId, String cardsarray) {
        this.ibbId = ibbId;
        this.cardsarray = cardsarray;
    }

    public String getCardsarray() {
        return cardsarray;
    }

    public String getIbbId() {
        return ibbId;
    }

    public void setCardsarray(String cardsarray) {
        this.cardsarray = cardsarray;
    }

    public void setIbbId(String ibbId) {
        this.ibbId = ibbId;
    }
}
