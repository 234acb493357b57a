/*
 * Receives a MyPass request intent and request code from SKCore.startTransActivity, relaunches a
 * copy of it at MyPass's activity for a result, and passes whatever comes back to SKCore.onAnswer
 * before finishing.
 */
package com.dalronia.openpass.interfacelib.fido;

import android.content.Intent;
import android.os.Bundle;

import com.dalronia.openpass.interfacelib.R;
import com.dalronia.openpass.interfacelib.SKConstant;

/**
 * Shows MyPass's screen for a request that needs the user (a page, or a request MyPass's service
 * answered with 1400) and hands the screen's answer to SKCore, then closes.
 */
public class TransActivity extends FidoBaseActivity {
    static final String EXTRA_REQUEST = "request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fido_trans_activity);
        int requestCode = getIntent().getIntExtra(SKConstant.REQUEST_CODE, SKConstant.REQUEST_CODE_UNDEFINED);
        // On recreation the screen has already been launched, so only its pending result is
        // awaited.
        if (savedInstanceState == null) {
            // A copy is retargeted so that the intent SKCore remembered for reconnect keeps
            // pointing at the service.
            Intent request = new Intent((Intent) getIntent().getParcelableExtra(EXTRA_REQUEST));
            request.setClassName(SKCore.MYPASS_PKG, SKCore.MYPASS_ACTIVITY);
            startActivityForResult(request, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle answer = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        // A result without a code, for example a back press that returns no data, is reported as a
        // user cancel under the original request code.
        if (!answer.containsKey(SKConstant.RESULT_CODE)) {
            answer.putInt(SKConstant.RESULT_CODE, SKConstant.RESULT_CODE_USER_CANCELED);
            answer.putString(SKConstant.RESULT_MESSAGE, "사용자가 취소하였습니다.");
        }
        SKCore.getInstance().onAnswer(requestCode, answer);
        finish();
    }
}
