/*
 * Data class for one product record that Gson maps to and from JSON. Each field has
 * @SerializedName for its JSON key and @Expose, so it is still included when Gson is set to skip
 * fields without @Expose. All values are strings, and the getters and setters read and write the
 * fields directly, with no checks.
 */
package bd.com.primebank.pib.altitudemobile.model.product;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public final class Product {
    @Expose
    @SerializedName("product_id")
    private String productId;

    /**
     * This key is camel case while the other keys use snake_case. The JSON key comes from this
     * annotation, not from the field name, so renaming the field does not change the wire format.
     */
    @Expose
    @SerializedName("productName")
    private String productName;

    @Expose
    @SerializedName("pc_id")
    private String pcId;

    @Expose
    @SerializedName("parent_id")
    private String parentId;

    @Expose
    @SerializedName("category_name")
    private String categoryName;

    @Expose
    @SerializedName("parent_name")
    private String parentName;

    @Expose
    @SerializedName("tagline")
    private String tagline;

    public final String getCategoryName() {
        return this.categoryName;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final String getParentName() {
        return this.parentName;
    }

    public final String getPcId() {
        return this.pcId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final String getTagline() {
        return this.tagline;
    }

    public final void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public final void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final void setTagline(String tagline) {

        this.tagline = tagline;
    }
}
