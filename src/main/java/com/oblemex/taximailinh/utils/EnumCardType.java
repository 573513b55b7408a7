/*
 * Defines three card kinds, each pairing a numeric code from 0 to 2 with a fixed text name that
 * the getters return.
 */
package com.oblemex.taximailinh.utils;

public enum EnumCardType {

    CREDIT_CARD(0, "CreditCard"),
    ATM_CARD(1, "AtmCard"),
    OTHER_CARD(2, "OtherCard");

    private int cardType;
    private String value;

    private EnumCardType(int cardType, String value) {
        this.cardType = cardType;
        this.value = value;
    }

    public int getCardType() {
        return cardType;
    }

    public String getValue() {
        return value;
    }
}
