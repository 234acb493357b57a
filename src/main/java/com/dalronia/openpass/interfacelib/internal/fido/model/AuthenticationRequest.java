/*
 * Request message mapped to and from JSON with header, challenge, username and policy fields,
 * ignoring unknown keys on read. A request is filled field by field through the setters, or
 * through populate, which builds a fresh header from the protocol version, operation, app id and
 * server data. setHeaderServerData edits the existing header, so a header must already be present
 * from setHeader, populate or deserialization.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationRequest {
    @JsonProperty("header")
    RequestHeader header;
    @JsonProperty("challenge")
    String challenge;
    @JsonProperty("username")
    String username;
    @JsonProperty("policy")
    AuthenticationPolicy policy;

    @JsonCreator
    public AuthenticationRequest(){

    }

    public String getChallenge(){
        return this.challenge;
    }

    public void setHeader(RequestHeader header){
        this.header = header;
    }

    public void setPolicy(AuthenticationPolicy policy){
        this.policy = policy;
    }

    public void setChallenge(String challenge){
        this.challenge = challenge;
    }

    /**
     * Replaces any existing header instead of updating it, so extensions or status values set on
     * the old header are dropped. JsonIgnore keeps Jackson from treating this as a property.
     */
    @JsonIgnore
    public void populate(short major, short minor, String operation, String appId, String serverData){
        this.header = new RequestHeader();
        this.header.setProtocolVersion(major, minor);
        this.header.setOperation(operation);
        this.header.setAppId(appId);
        this.header.setServerData(serverData);
    }

    public RequestHeader getHeader(){
        return this.header;
    }

    /**
     * Writes through to the current header, and throws NullPointerException if no header has been
     * set yet.
     */
    @JsonIgnore
    public void setHeaderServerData(String serverData){
        this.header.setServerData(serverData);
    }

    public AuthenticationPolicy getPolicy(){
        return this.policy;
    }

    public void setUsername(String username){
        this.username = username;
    }

    public String getUsername(){
        return this.username;
    }
}
