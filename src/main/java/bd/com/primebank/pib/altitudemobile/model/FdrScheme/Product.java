/*
 * Holds one product entry as Gson parses it from JSON, with each field bound to a JSON key through
 * @SerializedName. The getters and setters only read and write those fields, with no checks or
 * conversion. @Keep stops code shrinking from removing or renaming the class, so reflection-based
 * parsing still finds its members. Every value is text or a list of text, except productCode,
 * which is left as Object.
 */
package bd.com.primebank.pib.altitudemobile.model.FdrScheme;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Product {

    @SerializedName("allowedInApps")
    @Expose
    private String allowedInApps;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("installmentAmount")
    @Expose
    private List<String> installmentAmount = null;
    @SerializedName("parent_id")
    @Expose
    private String parentId;
    @SerializedName("parent_name")
    @Expose
    private String parentName;
    @SerializedName("pc_id")
    @Expose
    private String pcId;
    @SerializedName("productCode")
    @Expose
    private Object productCode;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("productName")
    @Expose
    private String productName;
    @SerializedName("tagline")
    @Expose
    private String tagline;
    @SerializedName("termValue")
    @Expose
    private List<String> termValue = null;

    public String getAllowedInApps() {
        return allowedInApps;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<String> getInstallmentAmount() {
        return installmentAmount;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getPcId() {
        return pcId;
    }

    public Object getProductCode() {
        return productCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTagline() {
        return tagline;
    }

    public List<String> getTermValue() {
        return termValue;
    }

    public void setAllowedInApps(String allowedInApps) {
        this.allowedInApps = allowedInApps;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setInstallmentAmount(List<String> installmentAmount) {
        this.installmentAmount = installmentAmount;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public void setProductCode(Object productCode) {
        this.productCode = productCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setTermValue(List<String> termValue) {
        this.termValue = termValue;
    }
}
