/*
 * Runs one FIDO operation for the library. onCreate checks that the host package is installed,
 * reads the user id, operation code, transaction text and license data from the launching intent,
 * and calls startRequest. startRequest either posts a request to the server through
 * FidoRequestTask or launches a host activity. requestCallback handles the server reply: on
 * success it saves the session and passes the bundle to SKCore. Results from the host arrive in
 * onActivityResult, which sends the host payload plus that saved session to FidoResponseTask, or
 * posts the chosen key for deregistration. verifyCallback reports the final result and finishes.
 * SKCore is bound to this activity while it is resumed and unbound on finish and destroy.
 */
package com.dalronia.openpass.interfacelib.internal.fido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalronia.openpass.interfacelib.R;
import com.dalronia.openpass.interfacelib.SKCallback;
import com.dalronia.openpass.interfacelib.SKFidoManager;
import com.dalronia.openpass.interfacelib.fido.SKCore;
import com.dalronia.openpass.interfacelib.internal.fido.net.RequestBuilder;
import com.dalronia.openpass.interfacelib.internal.fido.task.FidoRequestTask;
import com.dalronia.openpass.interfacelib.internal.fido.task.FidoResponseTask;

public class FIDOActivity extends Activity {
  /**
   * Callback shape shared by the request path and the verify path; both read "resultCode" and
   * "resultMessage" from the bundle, and the request path also reads AUTHTYPE and SESSION.
   */
  public interface ResultListener {
    public void handleResult(Bundle b);
  }

  private static final String TAG = "[MyPass]FIDOView";

  /**
   * Set by requestCallback from the server's request reply and later sent with the host payload to
   * FidoResponseTask, so the request step must finish before a non-dereg host result arrives.
   */
  private String session = null;

  private ProgressBar progressBar;
  /**
   * Kept so the anonymous callbacks can show toasts against this activity.
   */
  private Context context;
  private String userId;
  /**
   * Request code from the launching intent (one of 1 to 7 in FidoConstants); it chooses the branch
   * in startRequest.
   */
  private int authType;
  private String tcMessage;
  private String licenseData;


  @Override
  public void finish() {
    // Unbinds from SKCore here as well as in onDestroy, so the binding is dropped as soon as
    // finishing begins.
    super.finish();
    SKCore.getInstance().bindFido(null);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "result from host : " + requestCode + "/" + resultCode);

    Intent intent = this.getIntent();
    // Returns "" for codes other than 1, 2, 3, 4 and 7, and that empty text then appears in the
    // failure message built when the intent is null.
    String operation = FidoConstants.codeToOperation(requestCode);

    if (resultCode == FidoConstants.FIDO_RESULT_SUCCESS) {
      // Deregistration takes two steps: the host has returned the chosen authenticator's AAID and
      // key id, these go to the server's dereg endpoint, and the reply reaches requestCallback,
      // which reports completion.
      if (requestCode == FidoConstants.DEREG_ACTIVITY_RES) {
        RequestBuilder request = new RequestBuilder(true);
        request.setOperation("dereg");
        request.setAppId(SKFidoManager.getAppID());
        request.setUserId(userId);

        String aaid = data.getStringExtra(FidoConstants.FIDO_RESULT_SUCCESS_CD_AAID);
        String keyId = data.getStringExtra(FidoConstants.FIDO_RESULT_SUCCESS_CD_KEYID);
        request.addKeyId(aaid, keyId);

        FidoRequestTask startTask = new FidoRequestTask(
                FidoConstants.DEREG_ACTIVITY_RES,
                requestCallback
        );
        // The URL is the base URL plus "/MtsDeRegRequest".
        startTask.execute(request.build(), SKFidoManager.getUrl() + FidoConstants.MTSDEREGREQ);
      }
      else {
        // For reg, auth, tc and simple sign, the host returns JSON under extra "10";
        // FidoResponseTask receives it together with the saved session and delivers its result to
        // verifyCallback.
        String jsonData = data.getStringExtra(FidoConstants.FIDO_RESULT_SUCCESS_CD);
        Log.d(TAG, "getStringExtra : " + jsonData);

        progressBar.setVisibility(View.VISIBLE);
        FidoResponseTask task = new FidoResponseTask(operation, verifyCallback);
        task.execute(jsonData, session);
      }
    } else {
      // Any result code other than 10 counts as a failure: the bundle carries resultCode -1 and a
      // message, and goes to verifyCallback, which reports it and finishes.
      Bundle bundle = new Bundle(2);
      bundle.putInt("resultCode", -1);

      String msg = "";
      if (intent == null) {
        msg = String.format("FIDO %s에 실패하였습니다.", operation);
        bundle.putString("resultMessage", msg);
        verifyCallback.handleResult(bundle);
        return;
      }

      // Picks the Korean noun for the operation: registration, authentication or deregistration.
      // TC and simple sign reuse the authentication wording, and codes 5 and 6 leave msg empty.
      switch (requestCode) {
        case FidoConstants.REG_ACTIVITY_RES:msg = "등록";break;
        case FidoConstants.AUTH_ACTIVITY_RES: msg = "인증";break;
        case FidoConstants.TC_ACTIVITY_RES: msg = "인증";break;
        case FidoConstants.DEREG_ACTIVITY_RES: msg = "해지";break;
        case FidoConstants.SSIGN_ACTIVITY_RES: msg = "인증";break;

      }

      // data is null-checked because a host that finishes without setting a result returns no
      // intent; in that case the generic failure text is used.
      String errorCode = data == null ? null : data.getStringExtra(FidoConstants.FIDO_RESULT_FAIL_CD);
      if (errorCode == null) {
        msg = String.format("FIDO %s에 실패하였습니다.", msg);
        bundle.putString("resultMessage", msg);
        verifyCallback.handleResult(bundle);
        return;
      }

      // Cancel and auth-failure messages embed the operation noun; local-auth, network and
      // not-registered errors use fixed text; any other code gets a generic failure. Each message
      // ends with the code. Example: auth cancelled with "0x0000002" produces the
      // cancelled-authentication message followed by "(오류코드 : 0x0000002)".
      switch (errorCode) {
        case FidoConstants.CANCLE_CD:
          msg = String.format("FIDO %s을 취소하였습니다. (오류코드 : " + errorCode + ")", msg);
          break;
        case FidoConstants.AUTHFAIL_ERROR_CD:
          msg = String.format("FIDO %s에 실패하였습니다. (오류코드 : " + errorCode + ")", msg);
          break;
        case FidoConstants.LOCAL_AUTHFAIL_ERROR_CD:
          msg = "사용자 인증에 실패하였습니다. (오류코드 : " + errorCode + ")";
          break;
        case FidoConstants.NETWORK_ERREOR_CD:
          msg = "네트워크 오류가 발생하였습니다. (오류코드 : " + errorCode + ")";
          break;
        case FidoConstants.NO_REG:
          msg = "FIDO 인증이 등록되어 있지 않습니다. (오류코드 : " + errorCode + ")";
          break;
        default:
          msg = String.format("FIDO %s 실패하였습니다. (오류코드 : " + errorCode + ")", msg);
      }

      bundle.putString("resultMessage", msg);
      verifyCallback.handleResult(bundle);
      return;
    }
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fido_trans_activity);
    context = this;

    progressBar = this.findViewById(R.id.progress);

    SKFidoManager.setFidoViewActivity(this);

    Intent intent = this.getIntent();
    PackageManager manager = this.getPackageManager();

    // If the lookup fails, the extras are never read and no request starts; the user sees a toast
    // and the activity finishes.
    try {
      // Throws if the FIDO host app is not installed
      manager.getApplicationInfo(FidoConstants.FIDO_PKG.toLowerCase(), PackageManager.GET_META_DATA);

      userId = intent.getStringExtra(FidoConstants.USERID);
      // A missing AUTHTYPE gives 9999, which matches no case in startRequest. Then no task starts
      // and no host activity opens, while the progress bar stays visible.
      authType = intent.getIntExtra(FidoConstants.AUTHTYPE, 9999);
      tcMessage = intent.getStringExtra(FidoConstants.TCMSG);
      // Read only by the PIN-change and history branches of startRequest.
      licenseData = intent.getStringExtra("b64LicenseData");

      startRequest(userId, authType);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {
      Toast.makeText(
              getApplicationContext(),
              "MyPass가 설치되지 않았습니다.", Toast.LENGTH_SHORT
      ).show();

      finish();
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    SKCore.getInstance().bindFido(null);
  }


  /**
   * Rebinds each time the activity comes to the front, including on return from a host activity.
   */
  protected void onResume() {
    super.onResume();
    SKCore.getInstance().bindFido(this);
  }

  /**
   * Builds and posts a server request for reg, auth, tc and simple sign. Dereg instead opens the
   * host's authenticator selection first. PIN change and history open a host screen and finish at
   * once, since no result is awaited.
   */
  private void startRequest(String userId, int requestCode) {
    String url = SKFidoManager.getUrl();
    String appId = SKFidoManager.getAppID();

    RequestBuilder request = new RequestBuilder(true);

    String apiUrl = null;
    // Shown before the switch so it stays visible during the server round trip; only
    // verifyCallback hides it.
    progressBar.setVisibility(View.VISIBLE);
    Intent intent;

    switch (requestCode) {
      case FidoConstants.REG_ACTIVITY_RES:
        request.setOperation("reg").setUserId(userId).setAppId(appId);
        apiUrl = FidoConstants.MTSREGREQ;
        break;
      case FidoConstants.AUTH_ACTIVITY_RES:
        // The authentication mode string is "1" for auth, "2" for tc and "3" for simple sign.
        request.setOperation("auth").setUserId(userId).setAppId(appId).setAuthenticationMode("1");
        apiUrl = FidoConstants.MTSAUTHREQ;
        break;
      case FidoConstants.TC_ACTIVITY_RES:
        request.setOperation("tc").setUserId(userId).setAppId(appId).setAuthenticationMode("2").setContent(this.tcMessage, "text/plain", "1");
        apiUrl = FidoConstants.MTSTCREQ;
        break;
      case FidoConstants.DEREG_ACTIVITY_RES:
        Log.d(TAG, "Switch to select dereg authenticator");
        intent = new Intent();
        intent.setClassName(
                FidoConstants.FIDO_PKG,
                FidoConstants.FIDO_CLASS
        );

        intent.putExtra(FidoConstants.OPERATION, "dereg");
        intent.putExtra(FidoConstants.APPID, appId);
        intent.putExtra(FidoConstants.USERID, userId);

        startActivityForResult(intent, FidoConstants.DEREG_ACTIVITY_RES);
        break;
      case FidoConstants.CHANGE_ACTIVITY_RES:
        intent = new Intent();
        intent.setClassName(
                FidoConstants.FIDO_PKG,
                FidoConstants.FIDO_PINCHAGE
        );

        intent.putExtra("b64LicenseData", this.licenseData);
        startActivity(intent);

        finish();
        return;
      case FidoConstants.HISTORY_RES:
        intent = new Intent();
        intent.setClassName(
                FidoConstants.FIDO_PKG,
                FidoConstants.FIDO_HISTORY
        );

        intent.putExtra("b64LicenseData", this.licenseData);
        startActivity(intent);

        finish();
        return;
      case FidoConstants.SSIGN_ACTIVITY_RES:
        // Simple sign sends operation "auth", not "ssign", together with mode "3" and the
        // compact-sign public key from SKFidoManager.
        request.setOperation("auth").setUserId(userId).setAppId(appId).setAuthenticationMode("3").setPublicKey(SKFidoManager.getCompactSignPubKey());
        apiUrl = FidoConstants.MTSSIMPLEREQ;
        break;
    }

    // apiUrl stays null for dereg and for unknown codes, so only the four server branches start a
    // FidoRequestTask.
    if (apiUrl != null) {
      FidoRequestTask task = new FidoRequestTask(requestCode, requestCallback);
      task.execute(request.build(), url + apiUrl);
    }

  }

  /**
   * A nonzero resultCode means the server request failed; it is reported with FIDO_RESULT_FAIL and
   * the activity finishes. On zero, any AUTHTYPE other than 4 (a missing key reads as 0) saves the
   * session and returns without finishing, so the activity stays open for the host result.
   */
  private FIDOActivity.ResultListener requestCallback = new FIDOActivity.ResultListener() {
    @Override
    public void handleResult(Bundle data) {
      int resultCode = data.getInt("resultCode");
      String resultMessage = data.getString("resultMessage");

      Log.d(TAG, "Request result : " + resultCode + " / " + resultMessage);

      if (resultCode != 0) {
        if (SKCallback.messageCallback != null) {
          SKCallback.messageCallback.onResult(FidoConstants.FIDO_RESULT_FAIL, resultCode, resultMessage);
        } else {
          Toast.makeText(
                  context,
                  "응답을 전달할 수 없습니다.(콜백 객체가 존재하지 않습니다)",
                  Toast.LENGTH_LONG
          ).show();
        }
      } else {
        int authType = data.getInt(FidoConstants.AUTHTYPE, 0);
        if (authType != FidoConstants.DEREG_ACTIVITY_RES) {
          session = data.getString(FidoConstants.SESSION);
          SKCore.getInstance().deliverFidoRequest(data);
          return;
        }

        // A successful dereg server reply ends the flow here: the listener receives result kind
        // 11, code 0 and the completed-deregistration text.
        if (SKCallback.messageCallback != null) {
          SKCallback.messageCallback.onResult(FidoConstants.FIDO_RESULT_FAIL, 0, "FIDO 해지가 완료되었습니다.");
        } else {
          Toast.makeText(
                  context,
                  "응답을 전달할 수 없습니다.(콜백 객체가 존재하지 않습니다)",
                  Toast.LENGTH_LONG
          ).show();
        }
      }

      finish();
    }
  };


  /**
   * Final step for both FidoResponseTask results and the failures built in onActivityResult: it
   * hides the progress bar, forwards the code and message, and finishes.
   */
  private FIDOActivity.ResultListener verifyCallback = new FIDOActivity.ResultListener() {
    @Override
    public void handleResult(Bundle data) {
      progressBar.setVisibility(View.GONE);

      int resultCode = data.getInt("resultCode");
      String resultMessage = data.getString("resultMessage");

      if (SKCallback.messageCallback != null) {
        SKCallback.messageCallback.onResult(FidoConstants.FIDO_RESULT_FAIL, resultCode, resultMessage);
      } else {
        Toast.makeText(
                context,
                "응답을 전달할 수 없습니다.(콜백 객체가 존재하지 않습니다)",
                Toast.LENGTH_LONG
        ).show();
      }

      finish();
    }
  };
}
