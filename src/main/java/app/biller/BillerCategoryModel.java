/*
 * Holds one bill type entry as Gson maps it from JSON, plus a drawableImage slot and an isSelected
 * flag. Unlike the other fields, isSelected falls back to Boolean.FALSE rather than null whenever
 * its default is taken, through the no-argument, six-argument or masked constructors. Only the
 * name and code have getters, while equals and hashCode use all eight fields, so two entries that
 * differ only in isSelected are unequal and usually hash differently.
 */
package app.biller;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class BillerCategoryModel {
    /**
     * The JSON key is billTypecode with a lower-case c and Gson matches it exactly, so a payload
     * key spelled billTypeCode leaves this field null.
     */
    @SerializedName("billTypecode")
    private String billTypecode;
    @SerializedName("billTypeName")
    private String billTypeName;
    @SerializedName("moduleName")
    private String moduleName;
    @SerializedName("billTypeId")
    private String billTypeId;
    @SerializedName("logo")
    private String logo;
    /**
     * isActive is kept as a String, not parsed to a boolean, so whatever text the payload carries
     * is stored as is.
     */
    @SerializedName("isActive")
    private String isActive;
    @SerializedName("drawableImage")
    private Integer drawableImage;
    @SerializedName("isSelected")
    private Boolean isSelected;

    public BillerCategoryModel() {
        // 255 sets all eight low bits, so every field takes its default: null for the first seven
        // and Boolean.FALSE for isSelected.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public BillerCategoryModel(String billTypecode, String billTypeName, String moduleName, String billTypeId, String logo, String isActive, Integer drawableImage, Boolean isSelected) {
        this.billTypecode = billTypecode;
        this.billTypeName = billTypeName;
        this.moduleName = moduleName;
        this.billTypeId = billTypeId;
        this.logo = logo;
        this.isActive = isActive;
        this.drawableImage = drawableImage;
        this.isSelected = isSelected;
    }

    /**
     * The six fields of a bill type entry from the server; drawableImage stays null and
     * isSelected is Boolean.FALSE, as in the default constructor.
     */
    public BillerCategoryModel(String billTypecode, String billTypeName, String moduleName, String billTypeId, String logo, String isActive) {
        this(billTypecode, billTypeName, moduleName, billTypeId, logo, isActive, null, Boolean.FALSE);
    }

    public final String getBillTypeName() {
        return this.billTypeName;
    }

    public final String getBillTypecode() {
        return this.billTypecode;
    }

    public String toString() {
        return "BillerCategoryModel(billTypecode=" + ((Object) this.billTypecode) + ", billTypeName=" + ((Object) this.billTypeName) + ", moduleName=" + ((Object) this.moduleName) + ", billTypeId=" + ((Object) this.billTypeId) + ", logo=" + ((Object) this.logo) + ", isActive=" + ((Object) this.isActive) + ", drawableImage=" + this.drawableImage + ", isSelected=" + this.isSelected + ')';
    }

    /**
     * Same 31-multiplier fold as BillerCategoryInfo over eight fields, with nulls adding 0. If
     * only isSelected is set, the hash is its Boolean hash alone, 1237 for FALSE, because no later
     * field multiplies it; a default-constructed model therefore hashes to 1237.
     */
    public int hashCode() {
        int i2;
        String billTypecode = this.billTypecode;
        int i3 = 0;
        if (billTypecode == null) {
            i2 = 0;
        } else {
            i2 = billTypecode.hashCode();
        }
        int i4 = i2 * 31;
        String billTypeName = this.billTypeName;
        if (billTypeName != null) {
            i4 += billTypeName.hashCode();
        }
        int i5 = i4 * 31;
        String moduleName = this.moduleName;
        if (moduleName != null) {
            i5 += moduleName.hashCode();
        }
        int i6 = i5 * 31;
        String billTypeId = this.billTypeId;
        if (billTypeId != null) {
            i6 += billTypeId.hashCode();
        }
        int i7 = i6 * 31;
        String logo = this.logo;
        if (logo != null) {
            i7 += logo.hashCode();
        }
        int i8 = i7 * 31;
        String isActive = this.isActive;
        if (isActive != null) {
            i8 += isActive.hashCode();
        }
        int i9 = i8 * 31;
        Integer drawableImage = this.drawableImage;
        if (drawableImage != null) {
            i9 += drawableImage.hashCode();
        }
        int i10 = i9 * 31;
        Boolean isSelected = this.isSelected;
        if (isSelected != null) {
            i3 = isSelected.hashCode();
        }
        return i10 + i3;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BillerCategoryModel)) {
            return false;
        }
        BillerCategoryModel billerCategoryModel = (BillerCategoryModel) obj;
        // Null-safe per-field comparison through Intrinsics.areEqual, so Boolean.FALSE and a null
        // isSelected count as different.
        if (!Intrinsics.areEqual(this.billTypecode, billerCategoryModel.billTypecode) || !Intrinsics.areEqual(this.billTypeName, billerCategoryModel.billTypeName) || !Intrinsics.areEqual(this.moduleName, billerCategoryModel.moduleName) || !Intrinsics.areEqual(this.billTypeId, billerCategoryModel.billTypeId) || !Intrinsics.areEqual(this.logo, billerCategoryModel.logo) || !Intrinsics.areEqual(this.isActive, billerCategoryModel.isActive) || !Intrinsics.areEqual(this.drawableImage, billerCategoryModel.drawableImage) || !Intrinsics.areEqual(this.isSelected, billerCategoryModel.isSelected)) {
            return false;
        }
        return true;
    }

    /**
     * Bits 1 to 64 null out the first seven arguments in order, while bit 128 replaces isSelected
     * with Boolean.FALSE instead of null. Mask 192 (64 + 128), for instance, keeps the six text
     * fields and yields drawableImage null and isSelected FALSE, the same result as the
     * six-argument constructor.
     */
    public BillerCategoryModel(String billTypecode, String billTypeName, String moduleName, String billTypeId, String logo, String isActive, Integer drawableImage, Boolean isSelected, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : billTypecode, (mask & 2) != 0 ? null : billTypeName, (mask & 4) != 0 ? null : moduleName, (mask & 8) != 0 ? null : billTypeId, (mask & 16) != 0 ? null : logo, (mask & 32) != 0 ? null : isActive, (mask & 64) != 0 ? null : drawableImage, (mask & 128) != 0 ? Boolean.FALSE : isSelected);
    }
}
