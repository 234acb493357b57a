/*
 * Process-wide session state kept in static fields: the selected AAID and key ID, the server
 * challenge, a number and an array of authenticator entries. Because every field and accessor is
 * static, the whole process shares one copy, and each value stays until something overwrites it.
 * Instances carry no state of their own.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FidoSession {
    @JsonProperty("AAID")
    public static String aaid;
    @JsonProperty("KeyID")
    public static String keyId;
    @JsonProperty("ServerChallenge")
    public static String serverChallenge;
    @JsonProperty("Number")
    public static int number;
    /**
     * Unlike the other fields, this array has no JSON name; setDescriptors stores the caller's
     * array itself, so later edits to that array are visible here.
     */
    public static AuthenticatorEntry[] descriptors;

    public static String getAaid(){
        return aaid;
    }

    public static void setNumber(int input){
        number = input;
    }

    public static void setAaid(String aaid){
        FidoSession.aaid = aaid;
    }

    public static void setDescriptors(AuthenticatorEntry[] descriptors){
        FidoSession.descriptors = descriptors;
    }

    public static String getKeyId(){
        return keyId;
    }

    public static void setKeyId(String keyId){
        FidoSession.keyId = keyId;
    }

    public static int getNumber(){
        return number;
    }

    public static void setServerChallenge(String challenge){
        serverChallenge = challenge;
    }

    public static String getServerChallenge(){
        return serverChallenge;
    }

    public static AuthenticatorEntry[] getDescriptors(){
        return descriptors;
    }
}
