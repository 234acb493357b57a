/*
 * A Jackson data holder for a major and a minor short, filled by field binding or the two setters;
 * it has no getters.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * UAF 프로토콜 버전 ("upv").
 */
public class Version {
    @JsonProperty("major")
    short major;
    @JsonProperty("minor")
    short minor;

    public void setMajor(short major) {
        this.major = major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }
}
