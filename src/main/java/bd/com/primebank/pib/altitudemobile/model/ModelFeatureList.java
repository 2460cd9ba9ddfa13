/*
 * Pairs an int image reference with a name for one feature card. The constructor fills both fields
 * through private setters, so neither value can change after construction.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

@Keep
public class ModelFeatureList {
    private int cardImage;
    private String cardName;
    public ModelFeatureList(int image, String name) {
        setCardImage(image);
        setCardName(name);
    }


    private void setCardImage(int image) {
        this.cardImage = image;
    }

    private void setCardName(String name) {
        this.cardName = name;
    }

    public int getCardImage() {
        return cardImage;
    }

    public String getCardName() {
        return cardName;
    }
}
