/*
 * A Jackson data holder for two package-private strings bound to the keys "name" and "version";
 * unknown keys are skipped.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 인증장치가 지원하는 규격 (이름과 버전).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticatorSpec {
    @JsonProperty("name")
    String name;
    @JsonProperty("version")
    String version;
}
