/*
 * Holds PNG header values as public fields mapped to JSON keys, with unknown keys ignored. width
 * and height are long; the other five fields are Java byte, which is signed and limited to
 * -128..127.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PngHeader {

    @JsonProperty(value = "width")
    public long width;

    @JsonProperty(value = "height")
    public long height;

    @JsonProperty(value = "bitDepth")
    public byte bitDepth;

    @JsonProperty(value = "colorType")
    public byte colorType;

    @JsonProperty(value = "compression")
    public byte compression;

    @JsonProperty(value = "filter")
    public byte filter;

    @JsonProperty(value = "interlace")
    public byte interlace;
}
