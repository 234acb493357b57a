/*
 * Builds and checks signed license documents. makeLicense puts the non-empty fields into a JSON
 * object, signs its UTF-8 bytes, and returns an outer JSON holding the Base64 info and Base64
 * signature. parseLicense reverses this, keeping the decoded inner JSON text in licenseInfo and
 * copying known fields. isValidLicense runs parseLicense and then verifies the signature over that
 * text with a Base64 public key.
 */
package com.dalronia.openpass.sksystemcrypto;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SKLicense extends SKDefine {

    /**
     * Keys of the outer object: the Base64 inner JSON and the Base64 signature.
     */
    private final static String LICENSE_INFO_KEY = "licenseInfo";
    private final static String LICENSE_SIGN_KEY = "licenseSign";

    private final static String LICENSE_VERSION_KEY = "LicenseVersion";
    private final static String COMPANY_ID_KEY = "CompanyID";
    private final static String COMPANY_NAME_KEY = "CompanyName";
    private final static String APP_ID_KEY = "AppID";
    private final static String APP_NAME_KEY = "AppName";

    private String licenseVersion;		    ///<라이선스 버전
    private String companyId;					///<라이선스 회사 ID정보
    private String companyName;		    ///<라이선스 회사 이름 정보
    private String appId;						///<라이선스 APPID 정보
    private String appName;				    ///<라이선스 APPNAME 이름 정보
    /**
     * Decoded inner JSON text set by parseLicense; isValidLicense verifies the signature against
     * exactly these characters.
     */
    private String licenseInfo;
    private String licenseSign;

    public String getAppID  () { return appId; }
    public String getAppName  () { return appName; }
    public String getCompanyID  () { return companyId; }
    public String getCompanyName  () { return companyName; }
    public String getLicenseVersion  () { return licenseVersion; }

    public boolean isValidLicense( String inLicenseInfo, String licensePub)
    {
        int result;
        // Null and empty input both give false before any parsing.
        if( inLicenseInfo == null ||  TextUtils.isEmpty(inLicenseInfo ) )
        {
            return(false);
        }
        if( licensePub == null )
        {
            return(false);
        }

        try {
            if( parseLicense(inLicenseInfo) != 0 )
            {
                //parse: error
                return(false);
            }
            // The inner JSON text is re-encoded as UTF-8 for verification. The signature and
            // public key arrive Base64-encoded, and a result of 0 counts as valid.
            result = new SKSystemRSA().verifyWithPublicKey(licenseInfo.getBytes("UTF-8"),
                    SKUtil.b642bin(licenseSign),
                    SKUtil.b642bin(licensePub));
            if( result == 0 )
                return(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return(false);
    }

    /**
     * Returns null if signing yields null, a JSON put fails, or UTF-8 encoding is unavailable.
     * Only the JSON failure records an error code (-11304).
     */
    public String makeLicense( SKSystemRSA rsa)
    {
        byte[]				jsonBuf;
        byte[]				signedBuf;
        String				licenseInfo;
        String				licenseSign;
        JSONObject          json;
        JSONObject          jsonLicense;

        clearLastError();
        try {
            json = new JSONObject();
            // Empty or null fields are left out, so a license holds only the fields that were set.
            if( licenseVersion != null && licenseVersion.length() != 0 )
                json.put( LICENSE_VERSION_KEY, licenseVersion);

            if( appId != null &&  appId.length() != 0 )
                json.put(APP_ID_KEY, appId);

            if( appName != null && appName.length() != 0 )
                json.put(APP_NAME_KEY, appName);

            if( companyId != null && companyId.length() != 0 )
                json.put(COMPANY_ID_KEY, companyId);

            if( companyName != null && companyName.length() != 0 )
                json.put(COMPANY_NAME_KEY, companyName);

            jsonBuf = json.toString().getBytes("UTF-8");

            licenseInfo = SKUtil.bin2b64(jsonBuf);
            // The signature covers the raw JSON bytes, the same bytes that are Base64-encoded as
            // licenseInfo.
            signedBuf = rsa.sign("SHA256WithRSA", jsonBuf );
            if( signedBuf == null )
            {
                return null;
            }
            licenseSign = SKUtil.bin2b64(signedBuf);

            jsonLicense = new JSONObject();
            jsonLicense.put(LICENSE_INFO_KEY, licenseInfo);
            jsonLicense.put(LICENSE_SIGN_KEY, licenseSign);

            return( jsonLicense.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mLastErrorCode = -11304;
            mLastErrorString = "ERROR_WhilePutNewValueToJsonObject";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 on a JSON error, which includes a missing licenseSign or licenseInfo key.
     */
    public int parseLicense(  String  inLicenseInfo )
    {
        JSONObject licenseObject;
        JSONObject licenseInfoObject;

        try {
            licenseObject = new JSONObject(inLicenseInfo);
            licenseSign = licenseObject.getString("licenseSign");
            licenseInfo = new String(SKUtil.b642bin(licenseObject.getString("licenseInfo")));

            licenseInfoObject = new JSONObject(licenseInfo);
            // Only logs the key names and their count; no parsed state depends on it.
            Iterator it = licenseInfoObject.keys();
            while(it.hasNext())
            {
                Log.v("KSD","keys : " + (String)it.next());
            }
            Log.v("KSD","names : " + licenseInfoObject.names().length());
            // Keys missing from the license leave the matching field at its previous value.
            if( licenseInfoObject.has(LICENSE_VERSION_KEY) ) licenseVersion = licenseInfoObject.getString(LICENSE_VERSION_KEY);
            if( licenseInfoObject.has(COMPANY_ID_KEY)) companyId = licenseInfoObject.getString(COMPANY_ID_KEY);
            if( licenseInfoObject.has(COMPANY_NAME_KEY)) companyName = licenseInfoObject.getString(COMPANY_NAME_KEY);
            if( licenseInfoObject.has(APP_ID_KEY)) appId = licenseInfoObject.getString(APP_ID_KEY);
            if( licenseInfoObject.has(APP_NAME_KEY)) appName = licenseInfoObject.getString(APP_NAME_KEY);

        } catch (JSONException e) {
            e.printStackTrace();
            return(-1);
        }

        return(0);
    }

    public void setAppID  ( String inAppID) { appId = inAppID; }
    public void setAppName  ( String inAppName) { appName = inAppName; }
    public void setCompanyID  ( String inCompanyID) { companyId = inCompanyID; }
    public void setCompanyName  ( String inCompanyName) { companyName = inCompanyName; }
    public void setLicenseVersion  ( String inLicenseVersion) { licenseVersion = inLicenseVersion; }

}
