/*
 * Payment-method flags, set from an integer code and queried by name.
 */
package com.drasaro.calefacionenlinea.model;

public interface PaymentMethods {
    void setPaymentMethod(String key, int value);
    boolean hasPaymentMethod(String key);
}
