/*
 * Parses one X.509 certificate, from Base64 text or DER bytes, and answers queries about it:
 * issuer and subject names, validity dates as formatted strings, serial number, version, signature
 * algorithm, public key and the certificate-policies extension. Both constructors go through
 * loadCertificate, which leaves certificate null when parsing fails and sets certErrorCode. Every
 * accessor except isExpriredAfterDays then returns null or -1 instead of reading the certificate.
 */
package com.dalronia.openpass.sksystemcrypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SKSystemCertInfo extends SKDefine{

    /**
     * Object identifier of the X.509 certificate-policies extension, looked up by
     * getCertPolicyIdString.
     */
    private static final String CERT_POLICY_OID = "2.5.29.32";

    private static final long RESERVED_MASK = 72057594037927808L;

    private X509Certificate certificate = null;
    private int certErrorCode = 0;

    public SKSystemCertInfo(String cert) {
        // Android Base64.DEFAULT decoding tolerates line breaks; malformed text throws
        // IllegalArgumentException from decode before any certificate parsing starts.
        loadCertificate(Base64.decode(cert, Base64.DEFAULT));
    }

    public SKSystemCertInfo(byte[] cert) {
        loadCertificate(cert);
    }

    private enum TimeZoneID { TIMEZONE_GMT, TIMEZONE_LOCAL }

    private String formatDate(TimeZoneID timeZoneId, String dateFormat, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // TIMEZONE_GMT formats in GMT and any other value uses the device's default zone, so the
        // local variants print the same instant differently on differently configured devices.
        sdf.setTimeZone(timeZoneId == TimeZoneID.TIMEZONE_GMT ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        return sdf.format(date);
    }

    private void loadCertificate(byte[] cert) {
        clearLastError();
        try {
            // Reads one certificate from the bytes; on CertificateException the field stays null
            // and certErrorCode records the failure for callers.
            certificate = (X509Certificate)CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(cert));
        } catch (CertificateException e) {
            e.printStackTrace();
            certErrorCode = ERROR_CERTIFICATE;
            mLastErrorString = "ERROR_CertificateException";
        }
    }

    public String getB64PublicKeyInfo() {
        return certificate == null ? null : SKUtil.bin2b64(getPublicKeyInfo());
    }

    public String getCertPolicyIdString() {
        if(certificate == null)
            return null;

        // getExtensionValue returns the extension's DER-encoded OCTET STRING, or null when the
        // certificate has no policies extension; either result goes unchanged to SKDEROid.der2str.
        byte[] policyBinary = certificate.getExtensionValue(CERT_POLICY_OID);
        return SKDEROid.der2str(policyBinary, 6);
    }

    public String getIssuerDN() {
        return certificate == null ? null : certificate.getIssuerDN().getName();
    }

    public String getIssuerName() {
        if(certificate == null)
            return null;

        String issuerDn = getIssuerDN();
        // Returns the first comma-separated piece starting with "o=" or "O=", minus those two
        // characters, so "O=Example,C=KR" gives "Example"; null when no piece matches.
        String[] issuers = issuerDn.split(",");
        for (int i = 0; i < issuers.length; i++) {
            if (issuers[i].startsWith("o=") || issuers[i].startsWith("O="))
                return issuers[i].substring(2);
        }
        return null;
    }

    public String getNotAfter() {
        return certificate == null ? null : this.getNotAfter("yyyy.MM.dd HH:mm:ss");
    }

    public String getNotAfter(String dateFormat) {
        return certificate == null ? null : this.formatDate(TimeZoneID.TIMEZONE_LOCAL, dateFormat, certificate.getNotAfter());
    }

    public String getNotAfterGMT() {
        return certificate == null ? null : this.getNotAfterGMT("yyyy.MM.dd HH:mm:ss");
    }

    public String getNotAfterGMT(String dateFormat) {
        return certificate == null ? null : this.formatDate(TimeZoneID.TIMEZONE_GMT, dateFormat, certificate.getNotAfter());
    }

    public String getNotBefore() {
        return certificate == null ? null : this.getNotBefore("yyyy.MM.dd HH:mm:ss");
    }

    public String getNotBefore(String dateFormat) {
        return certificate == null ? null : this.formatDate(TimeZoneID.TIMEZONE_LOCAL, dateFormat, certificate.getNotBefore());
    }

    public String getNotBeforeGMT() {
        return certificate == null ? null : this.getNotBeforeGMT("yyyy.MM.dd HH:mm:ss");
    }

    public String getNotBeforeGMT(String dateFormat) {
        return certificate == null ? null : this.formatDate(TimeZoneID.TIMEZONE_GMT, dateFormat, certificate.getNotBefore());
    }

    public byte[] getPublicKeyInfo() {
        return certificate == null ? null : certificate.getPublicKey().getEncoded();
    }

    public int getSerialNumber() {
        // BigInteger.intValue keeps only the low 32 bits, so a serial such as 0x100000005 comes
        // back as 5; -1 is also the result when no certificate loaded.
        return certificate == null ? -1 : certificate.getSerialNumber().intValue();
    }

    public String getSignAlgorithmName() {
        return certificate == null ? null : certificate.getSigAlgName();
    }

    public String getSignAlgorithmOidString() {
        return certificate == null ? null : certificate.getSigAlgOID();
    }

    public String getSubjectCommonName() {
        String subjectDn;
        String[] subjects;

        if(certificate == null)
            return null;

        subjectDn = getSubjectDN();
        // Only the first RDN is tested, and getSubjectDN has already lowered the CN= prefix, so
        // "cn=User,o=Org" yields "User" while a DN starting with another attribute yields null.
        subjects = subjectDn.split(",");

        if (subjects[0].startsWith("cn=") || subjects[0].startsWith("CN="))
            return subjects[0].substring(3);

        return null;
    }

    public String getSubjectDN() {
        if(certificate == null)
            return  null;

        // The replacements run in this order, so "CN=" is already "cn=" before the "C=" pass;
        // "CN=User,OU=Dev,O=Org,C=KR" becomes "cn=User,ou=Dev,o=Org,c=KR". They also apply to
        // matching text inside values.
        return certificate.getSubjectDN().getName().replace("CN=", "cn=").replace("OU=", "ou=").replace("O=", "o=").replace("C=", "c=");
    }

    public int getVersion() {
        return certificate == null ? -1 : certificate.getVersion();
    }

    /**
     * Returns 0 when now lies between notBefore and notAfter, 1 once notAfter has passed, and -1
     * both for a not-yet-valid certificate and when none loaded.
     */
    public int isExpired() {
        if(certificate == null)
            return -1;

        try {
            certificate.checkValidity();
            return 0;
        } catch (CertificateExpiredException e) {
            return 1;
        } catch (CertificateNotYetValidException e) {
            return -1;
        }
    }

    public boolean isExpriredAfterDays(int days) {
        // Reads the certificate with no null check, so a successful load must come first.
        long notAfterMillis = certificate.getNotAfter().getTime();
        long currentMillis = System.currentTimeMillis();
        // The multiplication runs in long, so large day counts cannot overflow int; 30 days adds
        // 2,592,000,000 ms, and the result is true when notAfter falls before now plus that span.
        long addMillis = days * 86400000L;

        return notAfterMillis < currentMillis + addMillis;
    }
}
