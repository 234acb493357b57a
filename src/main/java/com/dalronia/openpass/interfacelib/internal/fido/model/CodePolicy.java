/*
 * Holds four small numeric settings read from the JSON keys base, minLength, maxRetries and
 * blockSlowdown, ignoring any other key. Each is a boxed Short, so an absent key yields null, and
 * unboxing that into a short without a check throws NullPointerException.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodePolicy {

    /**
     * No range is enforced; the setters store any Short as given.
     */
    @JsonProperty(value = "base")
    Short base;

    @JsonProperty(value = "minLength")
    Short minLength;

    @JsonProperty(value = "maxRetries")
    Short maxRetries;

    @JsonProperty(value = "blockSlowdown")
    Short blockSlowdown;

    public Short getBase() {
        return base;
    }

    public void setBase(Short base) {
        this.base = base;
    }

    public Short getBlockSlowdown() {
        return blockSlowdown;
    }

    public void setBlockSlowdown(Short blockSlowdown) {
        this.blockSlowdown = blockSlowdown;
    }

    public Short getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(Short maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Short getMinLength() {
        return minLength;
    }

    public void setMinLength(Short minLength) {
        this.minLength = minLength;
    }
}
