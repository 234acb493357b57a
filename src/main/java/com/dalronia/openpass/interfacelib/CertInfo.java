/*
 * An immutable holder for one certificate entry. Every field is public and final, and each is set
 * once from the constructor's twelve arguments with no checks, so null strings pass through
 * unchanged. Expiry and the three yes/no flags are plain booleans copied from the caller.
 */
package com.dalronia.openpass.interfacelib;

/**
 * 인증서 정보. MyPass가 돌려준 인증서 목록의 한 항목입니다.
 */
public class CertInfo {
    public final String policy;
    public final String issuerCn;
    public final String issuerDn;
    public final String subjectDn;
    public final String version;
    public final String serialNumberInt;
    public final String signatureAlgorithm;
    public final boolean isExpired;
    public final int lastAuthType;
    public final boolean passwordYn;
    public final boolean pinYn;
    public final boolean fingerYn;

    /**
     * Arguments map one-to-one onto the fields in declaration order. Several neighbours share a
     * type (Strings, then booleans), so passing two of them in the wrong order still compiles and
     * silently swaps the fields.
     */
    public CertInfo(String policy, String issuerCn, String issuerDn, String subjectDn, String version,
            String serialNumberInt, String signatureAlgorithm, boolean isExpired, int lastAuthType,
            boolean passwordYn, boolean pinYn, boolean fingerYn) {
        this.policy = policy;
        this.issuerCn = issuerCn;
        this.issuerDn = issuerDn;
        this.subjectDn = subjectDn;
        this.version = version;
        this.serialNumberInt = serialNumberInt;
        this.signatureAlgorithm = signatureAlgorithm;
        this.isExpired = isExpired;
        this.lastAuthType = lastAuthType;
        this.passwordYn = passwordYn;
        this.pinYn = pinYn;
        this.fingerYn = fingerYn;
    }
}
