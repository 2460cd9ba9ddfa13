/*
 * Gson-mapped response wrapper that pairs a dpdc_info object of the nested DpdcInfo type with a
 * numeric payment_id.
 */
package bd.com.primebank.pib.altitudemobile.model.bills_pay;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public final class DPDCPojo {

  @SerializedName("dpdc_info")
  @Expose
  private DpdcInfo dpdcSuccessResponse;

  /**
   * This is a boxed Integer, so a missing payment_id key yields null, and unboxing it into an int
   * would throw NullPointerException.
   */
  @SerializedName("payment_id")
  @Expose
  private Integer paymentId;
  

  public static final class DpdcInfo {
  }

  public final DpdcInfo getDpdcSuccessResponse() {
    return null;
  }

  public final Integer getPaymentId() {
    return paymentId;
  }

  public final void setDpdcSuccessResponse(DpdcInfo dpdcInfo) {
  }

  public final void setPaymentId(Integer num) {
    paymentId = num;
  }
}
