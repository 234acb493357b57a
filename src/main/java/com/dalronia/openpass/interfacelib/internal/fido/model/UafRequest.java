/*
 * Models a request with a header, an authentication policy, transactions and a challenge, each
 * mapped to the JSON key of the same name. Jackson builds it through the empty constructor and
 * skips unknown keys. Code that builds a request calls initHeader or setHeader first, because
 * setHeaderAppId writes into the existing header.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UafRequest extends FidoSession {

    @JsonProperty(value = "header")
    RequestHeader header;

    @JsonProperty(value = "policy")
    AuthenticationPolicy policy;

    /**
     * Stored as given, without copying. It is null until set or until it appears in the parsed
     * JSON.
     */
    @JsonProperty(value = "transaction")
    Vector<Transaction> transaction;

    @JsonProperty(value = "challenge")
    String challenge;

    @JsonCreator
    public UafRequest() {
    }

    public void setPolicy(AuthenticationPolicy policy) {
        this.policy = policy;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    /**
     * Stores the value as the header's appID. The header must already be set by initHeader or
     * setHeader, or this throws.
     */
    @JsonIgnore
    public void setHeaderAppId(String appId) {
        this.header.setAppId(appId);
    }

    public void setTransaction(Vector<Transaction> transaction) {
        this.transaction = transaction;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    @JsonIgnore
    public void initHeader(short protocolVersionMajor, short protocolVersionMinor,
                           String operation,
                           String appID,
                           String serverData) {

        this.header = new RequestHeader();
        this.header.setProtocolVersion(protocolVersionMajor, protocolVersionMinor);
        this.header.setOperation(operation);
        this.header.setAppId(appID);
        this.header.setServerData(serverData);
    }

    public RequestHeader getHeader() {
        return header;
    }

    public AuthenticationPolicy getPolicy() {
        return policy;
    }

    public Vector<Transaction> getTransaction() {
        return transaction;
    }

    public String getChallenge() {
        return challenge;
    }
}
