/*
 * Pairs an aaid with a key ID. The field keyId reads and writes the JSON key keyID, and JSON keys
 * other than these two are ignored when reading.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticatorRef {

    @JsonProperty(value = "aaid")
    String aaid;

    @JsonProperty(value = "keyID")
    String keyId;

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
