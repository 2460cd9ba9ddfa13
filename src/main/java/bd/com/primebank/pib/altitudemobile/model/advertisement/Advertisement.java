/*
 * Holds one advertisement record as Gson maps it from and to JSON. Every value, flags and
 * timestamps included, is kept as a plain String, and nothing here parses or checks it. Each field
 * pairs a @SerializedName key with a getter and a setter that read or replace it directly, so Gson
 * fills the object by reflection and callers then read it.
 */
package bd.com.primebank.pib.altitudemobile.model.advertisement;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Advertisement {

    @SerializedName("addvertisementImage")
    @Expose
    private String addvertisementImage;
    @SerializedName("advertisementCode")
    @Expose
    private String advertisementCode;
    @SerializedName("advertisementId")
    @Expose
    private String advertisementId;
    @SerializedName("advertisementName")
    @Expose
    private String advertisementName;
    @SerializedName("bankingType")
    @Expose
    private String bankingType;
    @SerializedName("createdBy")
    @Expose
    private String createdBy;
    /**
     * Creation and update times stay as raw text, and no date parsing or time zone handling
     * happens in this class.
     */
    @SerializedName("creationDtTm")
    @Expose
    private String creationDtTm;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * isActive and isLatest are strings, not booleans, so callers compare text values, and a
     * missing key leaves null rather than false.
     */
    @SerializedName("isActive")
    @Expose
    private String isActive;
    @SerializedName("isLatest")
    @Expose
    private String isLatest;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("updateDtTm")
    @Expose
    private String updateDtTm;
    @SerializedName("updatedBy")
    @Expose
    private String updatedBy;

    public String getAddvertisementImage() {
        return addvertisementImage;
    }

    public String getAdvertisementCode() {
        return advertisementCode;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public String getAdvertisementName() {
        return advertisementName;
    }

    public String getBankingType() {
        return bankingType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreationDtTm() {
        return creationDtTm;
    }

    public String getDescription() {
        return description;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getIsLatest() {
        return isLatest;
    }

    public String getLink() {
        return link;
    }

    public String getUpdateDtTm() {
        return updateDtTm;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setAddvertisementImage(String addvertisementImage) {
        this.addvertisementImage = addvertisementImage;
    }

    public void setAdvertisementCode(String advertisementCode) {
        this.advertisementCode = advertisementCode;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public void setAdvertisementName(String advertisementName) {
        this.advertisementName = advertisementName;
    }

    public void setBankingType(String bankingType) {
        this.bankingType = bankingType;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreationDtTm(String creationDtTm) {
        this.creationDtTm = creationDtTm;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsLatest(String isLatest) {
        this.isLatest = isLatest;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUpdateDtTm(String updateDtTm) {
        this.updateDtTm = updateDtTm;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

}
