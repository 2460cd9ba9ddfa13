/*
 * Gson-mapped wrapper that pairs a DescoData record under desco_info with a boxed payment_id that
 * may be null.
 */
package bd.com.primebank.pib.altitudemobile.model.bills_pay;

import androidx.annotation.Keep;

import java.util.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public final class DescoPojo {

  @SerializedName("desco_info")
  @Expose
  private DescoData descoInfo;

  @SerializedName("payment_id")
  @Expose
  private Integer paymentId;

  public final DescoData getDescoInfo() {
    return descoInfo;
  }

  public final Integer getPaymentId() {
    return paymentId;
  }

  /**
   * The null check runs only through this setter. Gson assigns fields by reflection, so a response
   * without desco_info still gives null from getDescoInfo.
   */
  public final void setDescoInfo(DescoData descoData) {
    Objects.requireNonNull(descoData, "descoInfo");
    descoInfo = descoData;
  }

  public final void setPaymentId(Integer num) {
    paymentId = num;
  }
}
