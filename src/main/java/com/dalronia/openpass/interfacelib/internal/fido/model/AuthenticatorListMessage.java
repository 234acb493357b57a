/*
 * Carries a request header plus a list of authenticator references and maps them to the JSON keys
 * header and authenticators. Jackson builds it through the empty constructor and fills the
 * annotated fields, skipping unknown keys. In code, a caller either passes a ready header to
 * setHeader or builds one with initHeader, and only then may call setHeaderAppId.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticatorListMessage {

    @JsonProperty(value = "header")
    RequestHeader header;

    @JsonProperty(value = "authenticators")
    Vector<AuthenticatorRef> authenticators;

    @JsonCreator
    public AuthenticatorListMessage() {
    }

    public Vector<AuthenticatorRef> getAuthenticators() {
        return authenticators;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    /**
     * Writes the value into the header's appID. Calling this before initHeader or setHeader
     * throws, because header is still null.
     */
    @JsonIgnore
    public void setHeaderAppId(String appId) {
        this.header.setAppId(appId);
    }

    public void setAuthenticators(Vector<AuthenticatorRef> authenticators) {
        this.authenticators = authenticators;
    }

    @JsonIgnore
    public void initHeader(short protocolVersionMajor, short protocolVersionMinor,
                           String operation,
                           String appID,
                           String serverData) {

        // Creates a fresh header on each call, so any header set before, and any changes made to
        // it, are dropped.
        this.header = new RequestHeader();
        this.header.setProtocolVersion(protocolVersionMajor, protocolVersionMinor);
        this.header.setOperation(operation);
        this.header.setAppId(appID);
        this.header.setServerData(serverData);
    }

    public RequestHeader getHeader() {
        return header;
    }
}
