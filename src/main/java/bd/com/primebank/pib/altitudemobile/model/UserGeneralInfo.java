/*
 * Holds a user's profile and login-state strings. All twelve are set by position in the only
 * constructor, and each can be replaced through its setter. No field has a default and nothing is
 * checked, so each field holds exactly what was last passed in, null included.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

/**
 * Keeps the class and its members from being removed or renamed during shrinking.
 */
@Keep
public final class UserGeneralInfo {
    /**
     * Arguments are assigned by position to the fields of the same names. Swapping two of the
     * twelve strings still compiles but stores each value under the other's name.
     */
    public UserGeneralInfo(String skyId, String eblSkyId, String cfId, String clientid, String userName, String userEmail, String userMobileNo, String mob2, String psswordchange, String isReset, String billingAddress, String userName2) {
        this.skyId = skyId;
        this.eblSkyId = eblSkyId;
        this.cfId = cfId;
        this.clientid = clientid;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userMobileNo = userMobileNo;
        this.mob2 = mob2;
        this.psswordchange = psswordchange;
        this.isReset = isReset;
        this.billingAddress = billingAddress;
        this.userName2 = userName2;
    }

    /**
     * Declared after the constructor but with no initializers, so these fields hold only what the
     * constructor or the setters assign.
     */
    private String skyId, eblSkyId, cfId, clientid, userName, userEmail, userMobileNo, mob2, psswordchange, isReset, billingAddress, userName2;

    public String getSkyId() {
        return skyId;
    }

    public String getEblSkyId() {
        return eblSkyId;
    }

    public String getCfId() {
        return cfId;
    }

    public String getClientid() {
        return clientid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserMobileNo() {
        return userMobileNo;
    }

    public String getMob2() {
        return mob2;
    }

    public String getPsswordchange() {
        return psswordchange;
    }

    /**
     * Returns the stored String rather than a boolean, so the result may be null or any text. Its
     * matching setter is setReset.
     */
    public String isReset() {
        return isReset;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public String getUserName2() {
        return userName2;
    }

    public void setSkyId(String skyId) {
        this.skyId = skyId;
    }

    public void setEblSkyId(String eblSkyId) {
        this.eblSkyId = eblSkyId;
    }

    public void setCfId(String cfId) {
        this.cfId = cfId;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserMobileNo(String userMobileNo) {
        this.userMobileNo = userMobileNo;
    }

    public void setMob2(String mob2) {
        this.mob2 = mob2;
    }

    public void setPsswordchange(String psswordchange) {
        this.psswordchange = psswordchange;
    }

    public void setReset(String isReset) {
        this.isReset = isReset;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setUserName2(String userName2) {
        this.userName2 = userName2;
    }
}
