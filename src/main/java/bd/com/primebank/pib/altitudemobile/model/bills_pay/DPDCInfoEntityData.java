/*
 * Gson-mapped description of one entry. Its data type, level, bounds, required flag, sequence and
 * type all arrive as strings, alongside a list of Option objects. Getters and setters read and
 * replace the fields directly with no validation.
 */
package bd.com.primebank.pib.altitudemobile.model.bills_pay;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public final class DPDCInfoEntityData {
    @SerializedName("data_type")
    @Expose
    private String dataType;
    @SerializedName("level")
    @Expose
    private String level;
    /**
     * max and min stay as text, so any numeric comparison needs the caller to parse them and
     * handle null or non-numeric values.
     */
    @SerializedName("max")
    @Expose
    private String max;
    @SerializedName("min")
    @Expose
    private String min;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Gson leaves this null when the options key is absent, so callers must check it before
     * iterating.
     */
    @SerializedName("options")
    @Expose
    private List<Option> options;
    @SerializedName("required")
    @Expose
    private String required;
    @SerializedName("sequence")
    @Expose
    private String sequence;
    @SerializedName("type")
    @Expose
    private String type;

    public final String getDataType() {
        return dataType;
    }

    public final String getLevel() {
        return level;
    }

    public final String getMax() {
        return max;
    }

    public final String getMin() {
        return min;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public final List<Option> getOptions() {
        return options;
    }

    public final String getRequired() {
        return required;
    }

    public final String getSequence() {
        return sequence;
    }

    public final String getType() {
        return type;
    }

    public final void setDataType(String str) {
        dataType = str;
    }

    public final void setLevel(String str) {
        level = str;
    }

    public final void setMax(String str) {
        max = str;
    }

    public final void setMin(String str) {
        min = str;
    }

    public final void setName(String str) {
        name = str;
    }

    public final void setOptions(List<Option> list) {
        options = list;
    }

    public final void setRequired(String str) {
        required = str;
    }

    public final void setSequence(String str) {
        sequence = str;
    }

    public final void setType(String str) {
        type = str;
    }
}
