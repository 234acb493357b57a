/*
 * Describes one authenticator as JSON-mapped fields: identifier lists, numeric capability values,
 * lists of algorithms, assertion schemes and attestation types, a version and extensions.
 * AuthenticationPolicy stores these in its accepted groups and disallowed list. Fields can be set
 * one by one through the setters or all at once through populate. The getters return the stored
 * vectors themselves, so changing a returned vector changes this object.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticatorMetadata {
    /**
     * The value under the JSON key aaid is read into a list of strings, not a single string.
     */
    @JsonProperty("aaid")
    Vector<String>    aaids;
    @JsonProperty("vendorID")
    Vector<String>    vendorIds;
    @JsonProperty("keyIDs")
    Vector<String>    keyIds;
    /**
     * Scalar capability fields use boxed types, so a key absent from the JSON stays null and can
     * be told apart from an explicit zero.
     */
    @JsonProperty("userVerification")
    Integer           userVerification;
    @JsonProperty("keyProtection")
    Short             keyProtection;
    @JsonProperty("matcherProtection")
    Short             matcherProtection;
    /**
     * attachmentHint and userVerification are Integer, while the other scalar capability fields
     * are Short; populate takes matching int and short primitives.
     */
    @JsonProperty("attachmentHint")
    Integer           attachmentHint;
    @JsonProperty("tcDisplay")
    Short             tcDisplay;
    @JsonProperty("authenticationAlgorithms")
    Vector<Short>     authenticationAlgorithms;
    @JsonProperty("assertionSchemes")
    Vector<String>    assertionSchemes;
    @JsonProperty("attestationTypes")
    Vector<Short>     attestationTypes;
    @JsonProperty("authenticatorVersion")
    Short             authenticatorVersion;
    @JsonProperty("exts")
    Vector<Extension> exts;

    public Vector<String> getAaids() {
        return this.aaids;
    }

    public void setAttachmentHint(Integer attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setAuthenticatorVersion(Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setAaids(Vector<String> aaids) {
        this.aaids = aaids;
    }

    /**
     * Sets every field in one call by routing through the individual setters. The int and short
     * arguments are autoboxed, so unlike calling the setters, this path cannot leave a scalar
     * field null. The vectors are stored as passed, so later changes the caller makes to them show
     * up in this object. JsonIgnore keeps Jackson from treating this as a property.
     */
    @JsonIgnore
    public void populate(Vector<String> aaids, Vector<String> vendorIds, Vector<String> keyIds, int userVerification, short keyProtection, short matcherProtection, int attachmentHint, short tcDisplay, Vector<Short> authenticationAlgorithms, Vector<String> assertionSchemes, Vector<Short> attestationTypes, short authenticatorVersion, Vector<Extension> exts) {
        setAaids(aaids);
        setVendorIds(vendorIds);
        setKeyIds(keyIds);
        setUserVerification(userVerification);
        setKeyProtection(keyProtection);
        setMatcherProtection(matcherProtection);
        setAttachmentHint(attachmentHint);
        setTcDisplay(tcDisplay);
        setAuthenticationAlgorithms(authenticationAlgorithms);
        setAssertionSchemes(assertionSchemes);
        setAttestationTypes(attestationTypes);
        setAuthenticatorVersion(authenticatorVersion);
        setExts(exts);
    }

    public Vector<String> getAssertionSchemes() {
        return this.assertionSchemes;
    }

    public void setUserVerification(Integer userVerification) {
        this.userVerification = userVerification;
    }

    public void setKeyProtection(Short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setAssertionSchemes(Vector<String> assertionSchemes) {
        this.assertionSchemes = assertionSchemes;
    }

    public Integer getAttachmentHint() {
        return this.attachmentHint;
    }

    public void setMatcherProtection(Short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setAttestationTypes(Vector<Short> attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public Vector<Short> getAttestationTypes() {
        return this.attestationTypes;
    }

    public void setTcDisplay(Short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setAuthenticationAlgorithms(Vector<Short> authenticationAlgorithms) {
        this.authenticationAlgorithms = authenticationAlgorithms;
    }

    public Vector<Short> getAuthenticationAlgorithms() {
        return this.authenticationAlgorithms;
    }

    public void setExts(Vector<Extension> exts) {
        this.exts = exts;
    }

    public Short getAuthenticatorVersion() {
        return this.authenticatorVersion;
    }

    public void setKeyIds(Vector<String> keyIds) {
        this.keyIds = keyIds;
    }

    public Vector<Extension> getExts() {
        return this.exts;
    }

    public void setVendorIds(Vector<String> vendorIds) {
        this.vendorIds = vendorIds;
    }

    public Vector<String> getKeyIds() {
        return this.keyIds;
    }

    public Short getKeyProtection() {
        return this.keyProtection;
    }

    public Short getMatcherProtection() {
        return this.matcherProtection;
    }

    public Short getTcDisplay() {
        return this.tcDisplay;
    }

    public Integer getUserVerification() {
        return this.userVerification;
    }

    public Vector<String> getVendorIds() {
        return this.vendorIds;
    }
}
