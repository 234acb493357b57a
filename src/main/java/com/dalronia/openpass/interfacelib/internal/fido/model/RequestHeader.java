/*
 * Request header mapped to JSON as upv, op, appID, serverData and exts, plus a status code and
 * extra data that are kept out of JSON through private fields and JsonIgnore accessors. The
 * protocol version can be set from a ready Version or built from major and minor numbers.
 * Extensions can be replaced as a whole or appended one at a time. The extension list starts null
 * and is created on the first add, so getExtensionCount treats null as empty while getExtensions
 * may return null.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestHeader {
    @JsonProperty("upv")
    Version protocolVersion;
    @JsonProperty("op")
    String operation;
    @JsonProperty("appID")
    public String appId;
    @JsonProperty("serverData")
    String serverData;

    private int statusCode;
    private String extraData;

    @JsonProperty("exts")
    Vector<Extension> extensions = null;

    public String getAppId(){
        return this.appId;
    }

    @JsonIgnore
    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }

    /**
     * Creates the vector on first use, so even after setExtensions(null) the next add starts a new
     * list holding just that extension.
     */
    public void addExtension(Extension extension){
        if(this.extensions == null){
            this.extensions = new Vector<Extension>();
        }
        this.extensions.add(extension);
    }

    public void setProtocolVersion(Version protocolVersion){
        this.protocolVersion = protocolVersion;
    }

    public void setAppId(String appId){
        this.appId = appId;
    }

    public void setExtensions(Vector<Extension> extensions){
        this.extensions = extensions;
    }

    /**
     * Always builds a fresh Version, replacing any previous one rather than editing it.
     */
    public void setProtocolVersion(short major, short minor){
        this.protocolVersion = new Version();
        this.protocolVersion.setMajor(major);
        this.protocolVersion.setMinor(minor);
    }

    @JsonIgnore
    public int getStatusCode(){
        return this.statusCode;
    }

    @JsonIgnore
    public void setExtraData(String extraData){
        this.extraData = extraData;
    }

    @JsonIgnore
    public String getExtraData(){
        return this.extraData;
    }

    public void setOperation(String operation){
        this.operation = operation;
    }

    public Vector<Extension> getExtensions(){
        return this.extensions;
    }

    public void setServerData(String serverData){
        this.serverData = serverData;
    }

    public String getOperation(){
        return this.operation;
    }

    public String getServerData(){
        return this.serverData;
    }

    @JsonIgnore
    public int getExtensionCount(){
        if(this.extensions == null){
            return 0;
        }
        return this.extensions.size();
    }

    public Version getProtocolVersion(){
        return this.protocolVersion;
    }
}
