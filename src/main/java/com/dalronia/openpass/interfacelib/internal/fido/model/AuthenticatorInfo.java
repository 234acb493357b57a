/*
 * Holds the description of one authenticator as a flat set of nullable values: version numbers,
 * identifiers, capability flags, display data, server endpoint URLs and the fields of a request or
 * response exchange. Every property is a private field with a plain setter and getter that store
 * and return the value without checking, converting or copying it. Each field therefore starts as
 * null and stays null until it is set. There is no shared state or required call order: a caller
 * fills the fields it needs and reads them back later.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import java.util.Vector;

public class AuthenticatorInfo {

    /**
     * Boxed Integer rather than int, so an unset major or minor version reads back as null, not 0,
     * and unboxing it into an int throws NullPointerException.
     */
    private Integer majorVersion;

    private Integer minorVersion;

    private String aaid;

    private String tcDisplay;

    private String attestationType;

    private String registerUrl;

    private String requestType;

    private String finalChallenge;

    /**
     * Yes/no properties such as this one, isRoamingAuthenticator, isSecondFactorOnly and
     * hasSettings are kept as String, not boolean, so the class imposes no format on them. Callers
     * must agree on the text, and an unset flag is null rather than false.
     */
    private String isUserEnrolled;

    private String authenticateUrl;

    private String errorCode;

    private String responseData;

    private String operation;

    private String statusCode;

    private String errorMessage;

    private String getRegistrationsUrl;

    private String isRoamingAuthenticator;

    private String attestationTypes;

    private String isSecondFactorOnly;

    private String userVerification;

    private String title;

    /**
     * Stays null until setAuthenticatorSpecs is called, so code that iterates it must tell an
     * unset list (null) from an empty one.
     */
    private Vector<AuthenticatorSpec> authenticatorSpecs;

    private String getInfoUrl;

    private String icon;

    private String deregisterUrl;

    private String hasSettings;

    /**
     * Boxed like the version numbers, so null means the algorithm was never set.
     */
    private Integer authenticationAlgorithm;

    private String attachmentHint;

    private String keyId;

    private String assertionScheme;

    private String matcherProtection;

    private String authenticatorName;

    private String tcDisplayContentTypes;

    private String supportedExtensionIds;

    private String asmVersion;

    private String keyProtection;

    private String description;

    /**
     * Setters accept null and simply clear the value. Nothing ties the major and minor versions
     * together, so each must be set on its own.
     */
    public void setMajorVersion(Integer majorVersion){
        this.majorVersion = majorVersion;
    }

    public Integer getMajorVersion(){
        return this.majorVersion;
    }

    public void setMinorVersion(Integer minorVersion){
        this.minorVersion = minorVersion;
    }

    public Integer getMinorVersion(){
        return this.minorVersion;
    }

    public void setAsmVersion(String asmVersion){
        this.asmVersion = asmVersion;
    }

    public String getAsmVersion(){
        return this.asmVersion;
    }

    public void setAuthenticatorName(String authenticatorName){
        this.authenticatorName = authenticatorName;
    }

    public String getAuthenticatorName(){
        return this.authenticatorName;
    }

    public void setAaid(String aaid){
        this.aaid = aaid;
    }

    public String getAaid(){
        return this.aaid;
    }

    public void setKeyId(String keyId){
        this.keyId = keyId;
    }

    public String getKeyId(){
        return this.keyId;
    }

    public void setTcDisplay(String tcDisplay){
        this.tcDisplay = tcDisplay;
    }

    public String getTcDisplay(){
        return this.tcDisplay;
    }

    public void setAuthenticationAlgorithm(Integer authenticationAlgorithm){
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public Integer getAuthenticationAlgorithm(){
        return this.authenticationAlgorithm;
    }

    public void setAssertionScheme(String assertionScheme){
        this.assertionScheme = assertionScheme;
    }

    public String getAssertionScheme(){
        return this.assertionScheme;
    }

    public void setAttestationType(String attestationType){
        this.attestationType = attestationType;
    }

    public String getAttestationType(){
        return this.attestationType;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return this.description;
    }

    public void setAttachmentHint(String attachmentHint){
        this.attachmentHint = attachmentHint;
    }

    public String getAttachmentHint(){
        return this.attachmentHint;
    }

    public void setTcDisplayContentTypes(String tcDisplayContentTypes){
        this.tcDisplayContentTypes = tcDisplayContentTypes;
    }

    public String getTcDisplayContentTypes(){
        return this.tcDisplayContentTypes;
    }

    public void setSupportedExtensionIds(String supportedExtensionIds){
        this.supportedExtensionIds = supportedExtensionIds;
    }

    public String getSupportedExtensionIds(){
        return this.supportedExtensionIds;
    }

    /**
     * The authenticatorIndex field used here is declared just after these two accessors. Field
     * position does not matter in Java, so these accessors behave like the rest.
     */
    public void setAuthenticatorIndex(String authenticatorIndex){
        this.authenticatorIndex = authenticatorIndex;
    }

    public String getAuthenticatorIndex(){
        return this.authenticatorIndex;
    }

    /**
     * Like the other textual properties this index is a String, so any ordering or arithmetic
     * needs the caller to parse it first.
     */
    private String authenticatorIndex;

    public void setRegisterUrl(String registerUrl){
        this.registerUrl = registerUrl;
    }

    public String getRegisterUrl(){
        return this.registerUrl;
    }

    public void setRequestType(String requestType){
        this.requestType = requestType;
    }

    public String getRequestType(){
        return this.requestType;
    }

    /**
     * finalChallenge, requestType and responseData are opaque strings here; the class neither
     * encodes nor decodes them.
     */
    public void setFinalChallenge(String finalChallenge){
        this.finalChallenge = finalChallenge;
    }

    public String getFinalChallenge(){
        return this.finalChallenge;
    }

    public void setIsUserEnrolled(String isUserEnrolled){
        this.isUserEnrolled = isUserEnrolled;
    }

    public String getIsUserEnrolled(){
        return this.isUserEnrolled;
    }

    public void setHasSettings(String hasSettings){
        this.hasSettings = hasSettings;
    }

    public String getHasSettings(){
        return this.hasSettings;
    }

    public void setMatcherProtection(String matcherProtection){
        this.matcherProtection = matcherProtection;
    }

    public String getMatcherProtection(){
        return this.matcherProtection;
    }

    public void setKeyProtection(String keyProtection){
        this.keyProtection = keyProtection;
    }

    public String getKeyProtection(){
        return this.keyProtection;
    }

    public void setIsRoamingAuthenticator(String isRoamingAuthenticator){
        this.isRoamingAuthenticator = isRoamingAuthenticator;
    }

    public String getIsRoamingAuthenticator(){
        return this.isRoamingAuthenticator;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public String getIcon(){
        return this.icon;
    }

    public void setAttestationTypes(String attestationTypes){
        this.attestationTypes = attestationTypes;
    }

    public String getAttestationTypes(){
        return this.attestationTypes;
    }

    public void setAuthenticateUrl(String authenticateUrl){
        this.authenticateUrl = authenticateUrl;
    }

    public String getAuthenticateUrl(){
        return this.authenticateUrl;
    }

    public void setIsSecondFactorOnly(String isSecondFactorOnly){
        this.isSecondFactorOnly = isSecondFactorOnly;
    }

    public String getIsSecondFactorOnly(){
        return this.isSecondFactorOnly;
    }

    /**
     * errorCode, statusCode and errorMessage sit beside the descriptive fields, so one instance
     * can carry an authenticator's description together with these result values.
     */
    public void setErrorCode(String errorCode){
        this.errorCode = errorCode;
    }

    public String getErrorCode(){
        return this.errorCode;
    }

    public void setUserVerification(String userVerification){
        this.userVerification = userVerification;
    }

    public String getUserVerification(){
        return this.userVerification;
    }

    public void setResponseData(String responseData){
        this.responseData = responseData;
    }

    public String getResponseData(){
        return this.responseData;
    }

    public void setOperation(String operation){
        this.operation = operation;
    }

    public String getOperation(){
        return this.operation;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return this.title;
    }

    public void setStatusCode(String statusCode){
        this.statusCode = statusCode;
    }

    public String getStatusCode(){
        return this.statusCode;
    }

    public void setErrorMessage(String errorMessage){
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage(){
        return this.errorMessage;
    }

    /**
     * Stores the given reference, including null, without copying it. Later changes to the
     * caller's Vector therefore show through getAuthenticatorSpecs.
     */
    public void setAuthenticatorSpecs(Vector<AuthenticatorSpec> authenticatorSpecs){
        this.authenticatorSpecs = authenticatorSpecs;
    }

    public Vector<AuthenticatorSpec> getAuthenticatorSpecs(){
        return this.authenticatorSpecs;
    }

    /**
     * The property is itself named getInfoUrl, so the bean-style accessor names come out doubled
     * as setGetInfoUrl and getGetInfoUrl; the same holds for getRegistrationsUrl.
     */
    public void setGetInfoUrl(String getInfoUrl){
        this.getInfoUrl = getInfoUrl;
    }

    public String getGetInfoUrl(){
        return this.getInfoUrl;
    }

    public void setGetRegistrationsUrl(String getRegistrationsUrl){
        this.getRegistrationsUrl = getRegistrationsUrl;
    }

    public String getGetRegistrationsUrl(){
        return this.getRegistrationsUrl;
    }

    /**
     * The register, authenticate, getInfo, getRegistrations and deregister URLs are held only as
     * text; nothing here checks that they are well-formed URLs.
     */
    public void setDeregisterUrl(String deregisterUrl){
        this.deregisterUrl = deregisterUrl;
    }

    public String getDeregisterUrl(){
        return this.deregisterUrl;
    }
}
