package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * UAF 거래 확인 내용 (표시할 내용과 그 형식).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Transaction {
    @JsonProperty("contentType")
    String contentType;
    @JsonProperty("content")
    String content;
}
