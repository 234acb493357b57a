/*
 * JSON-mapped PIN policy with minComplexity, maxRetries and blockSlowdown, read by
 * AuthenticatorEntry from its paDesc key. The fields are primitives, so a key missing from the
 * JSON leaves its field at 0, unlike the boxed fields of AuthenticatorEntry and
 * AuthenticatorMetadata.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PinPolicy {
    @JsonProperty("minComplexity")
    long minComplexity;
    @JsonProperty("maxRetries")
    short maxRetries;
    @JsonProperty("blockSlowdown")
    short blockSlowdown;

    public short getBlockSlowdown() {
        return this.blockSlowdown;
    }

    public void setMinComplexity(long minComplexity) {
        this.minComplexity = minComplexity;
    }

    public void setBlockSlowdown(short blockSlowdown) {
        this.blockSlowdown = blockSlowdown;
    }

    public short getMaxRetries() {
        return this.maxRetries;
    }

    public void setMaxRetries(short maxRetries) {
        this.maxRetries = maxRetries;
    }

    public long getMinComplexity() {
        return this.minComplexity;
    }
}
