/*
 * Holds two public string constants whose values match their names in camel case.
 */
package com.oblemex.taximailinh.activity;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
