/*
 * Plain JSON-mapped holder for one authenticator's user verification value and three descriptors,
 * read from the keys caDesc, baDesc and paDesc into the crypto, biometric and PIN fields. It has
 * no logic of its own, and FidoSession keeps an array of these entries.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticatorEntry {
    /**
     * Boxed Long, so a missing userVerification key stays null instead of defaulting to 0.
     */
    @JsonProperty("userVerification")
    Long           userVerification;
    @JsonProperty("caDesc")
    CodePolicy     cryptoDescriptor;
    @JsonProperty("baDesc")
    BiometricInfo  biometricDescriptor;
    @JsonProperty("paDesc")
    PinPolicy      pinPolicy;

    public BiometricInfo getBiometricDescriptor() {
        return this.biometricDescriptor;
    }

    public void setUserVerification(Long userVerification) {
        this.userVerification = userVerification;
    }

    public void setBiometricDescriptor(BiometricInfo biometricDescriptor) {
        this.biometricDescriptor = biometricDescriptor;
    }

    public void setCryptoDescriptor(CodePolicy cryptoDescriptor) {
        this.cryptoDescriptor = cryptoDescriptor;
    }

    public void setPinPolicy(PinPolicy pinPolicy) {
        this.pinPolicy = pinPolicy;
    }

    public CodePolicy getCryptoDescriptor() {
        return this.cryptoDescriptor;
    }

    public PinPolicy getPinPolicy() {
        return this.pinPolicy;
    }

    public Long getUserVerification() {
        return this.userVerification;
    }
}
