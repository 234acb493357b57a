/*
 * Holds biometric limits and error-rate figures read from JSON, with unknown keys ignored. All
 * fields are boxed, so a key missing from the input leaves its field null rather than zero.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BiometricInfo {

    /**
     * Uses the same key names as CodePolicy, but the two classes are separate and share no values.
     */
    @JsonProperty(value = "maxRetries")
    Short maxRetries;

    @JsonProperty(value = "blockSlowdown")
    Short blockSlowdown;

    @JsonProperty(value = "maxReferenceDataSets")
    Short maxReferenceDataSets;

    @JsonProperty(value = "FAR")
    Double far;

    @JsonProperty(value = "FRR")
    Double frr;

    @JsonProperty(value = "EER")
    Double eer;

    @JsonProperty(value = "FAAR")
    Double faar;

    public Short getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(Short maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Short getBlockSlowdown() {
        return blockSlowdown;
    }

    public void setBlockSlowdown(Short blockSlowdown) {
        this.blockSlowdown = blockSlowdown;
    }

    public Short getMaxReferenceDataSets() {
        return maxReferenceDataSets;
    }

    public void setMaxReferenceDataSets(Short maxReferenceDataSets) {
        this.maxReferenceDataSets = maxReferenceDataSets;
    }

    public Double getFar() {
        return far;
    }

    public void setFar(Double far) {
        this.far = far;
    }

    public Double getFrr() {
        return frr;
    }

    public void setFrr(Double frr) {
        this.frr = frr;
    }

    public Double getEer() {
        return eer;
    }

    public void setEer(Double eer) {
        this.eer = eer;
    }

    public Double getFaar() {
        return faar;
    }

    public void setFaar(Double faar) {
        this.faar = faar;
    }
}
