/*
 * Describes one extension by id and data, read from JSON with unknown keys ignored. failIfUnknown
 * maps to the key fail_if_unknown and is a primitive boolean, so an absent key leaves it false,
 * whereas id and data stay null.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Extension {

    @JsonProperty(value = "id")
    String id;

    @JsonProperty(value = "data")
    String data;

    @JsonProperty(value = "fail_if_unknown")
    boolean failIfUnknown;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFailIfUnknown(boolean failIfUnknown) {
        this.failIfUnknown = failIfUnknown;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFailIfUnknown() {
        return failIfUnknown;
    }
}
