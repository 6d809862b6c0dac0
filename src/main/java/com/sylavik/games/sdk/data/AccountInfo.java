package com.sylavik.games.sdk.data;

import java.util.Objects;

/**
 * A store purchase waiting for server confirmation, as LocalStorage keeps it. Equality and
 * hashing look only at orderId and openId.
 */
public class AccountInfo{
    public String purchaseData;
    public String openId;
    public String orderId;
    public String purchaseId;
    public String osOrderId;
    public int retriesLeft = 3;
    public String signature;
    public boolean verified;
    public int mode;

    public String getSignature() {
        return signature;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AccountInfo that = (AccountInfo) obj;
        // purchaseData, signature and the other fields don't take part, so two purchases with the
        // same orderId and openId are equal.
        return Objects.equals(that.orderId, this.orderId) && Objects.equals(that.openId, this.openId);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, e.g. orderId "a" and openId "b" hash as "ab".
        return (orderId + openId).hashCode();
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOsOrderId() {
        return osOrderId;
    }

    public void setOsOrderId(String osOrderId) {
        this.osOrderId = osOrderId;
    }

    public int getMode() {
        return mode;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
