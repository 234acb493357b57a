/*
 * Fills the host activity with a qwerty or number keypad and wires its OK, Cancel and Clear
 * widgets. The constructor takes widgets and options from KMVkeyActivityEx and attaches touch
 * listeners. KMVMakeKeyPad creates a fresh KMVkeyCipher, then adds the layout for type 1 or 2 to
 * mKMVActivityLayout. Key contents are built later in posted Runnables, which pass the cipher and
 * text widgets to the image builders. OK returns the encrypted input through the result Intent,
 * and every button calls KMVkeyFinal on the cipher.
 */
package kr.co.ixdador.kmvkeypad.Main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.ixdador.kmvkeypad.Init.KMVkeyActivityEx;
import kr.co.ixdador.kmvkeypad.Init.KMVkeyResources;

public class KMVkeypadView extends AppCompatActivity {
    public KMVkeyActivityEx mkmvMainActivity;
    KMVkeypadMakeImage mkeypadImg;
    KMVkeyNumPadMakeImage mNumPadImg;
    LinearLayout mKMVLayout;
    private LinearLayout mKMVKeyPadLayoutQwertyPad;
    private LinearLayout mKMVKeyPadLayoutNumPad;
    Context mkmvContext;
    KMVkeyOption mKMVOption;
    /**
     * Keypad type from the options: 1 means qwerty, 2 means number pad, and any other value adds
     * nothing.
     */
    private int mkmvkeypad = 0;

    TextView mimageEdit = null;
	ImageView mimageView = null;

    KMVkeyResources mkmvRes;
    KMVkeyImage mImage;
    KMVkeyCipher kmvCipher;

    /**
     * While this is 0, KMVMakeKeyPad skips KMVkeyKcryptoInit and KMVkeyKcaSKgen.
     */
    private int kinit = 0;
    
    private LinearLayout.LayoutParams mGetparams;

    private static final int mActivity = 1;
    private static final int mAPOPUP = 2;

private void KMVOk(ImageView pbutton){
    pbutton.setOnTouchListener(new View.OnTouchListener() {
        // Runs on any touch event, not just a click, and returns false so the event is not
        // consumed.
        @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
        Bundle extra = new Bundle();
        Intent intent = new Intent();
        String Data = "";
        if(kmvCipher != null){
            // The header is built from the field length and the encrypted data. The encrypted data
            // is appended only when the header is non-empty.
            Data = kmvCipher.KMVkeyGetE2EHeader(mimageEdit.length(), kmvCipher.KMVkeyGetInputEncData());
            kmvCipher.KMVkeyGetInputEncData();
            if(Data.length() > 0){
                Data += kmvCipher.KMVkeyGetInputEncData();
            }
        }
        // An empty field sends null even if Data was built.
        extra.putString("data", (mimageEdit.length() <= 0 ? null : Data));
        intent.putExtras(extra);
        // Finalized only after Data has been read from the cipher.
        if(kmvCipher != null) kmvCipher.KMVkeyFinal();
        mkmvMainActivity.setResult(RESULT_OK, intent);
        mkmvMainActivity.finish();
            return false;
        }
    });
}
private void KMVCancel(ImageView pbutton){
    pbutton.setOnTouchListener(new View.OnTouchListener() {
        @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Finishes without setResult, so the caller gets the activity's default
                // RESULT_CANCELED.
                if(kmvCipher != null){
                    kmvCipher.KMVkeyFinal();
                }
        mkmvMainActivity.finish();
            return false;
        }
    });
}
private void KMVClear(ImageView pbutton){
    pbutton.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Finalizes the cipher and empties the field. The cipher is not recreated here.
            if(kmvCipher != null){
                kmvCipher.KMVkeyFinal();
            }
            mimageEdit.setText("");
                return false;
            }
    });
}

/**
 * mainActivity must not be null: the widget lookups below use it unconditionally.
 */
public KMVkeypadView(KMVkeyActivityEx mainActivity, KMVkeyResources Resource, Context context) {
    mkmvContext = context;
    mkmvRes = Resource;
    // Options and the keypad type are read only when mainActivity is given.
    if(mainActivity != null){
        mkmvMainActivity = mainActivity;
        mKMVOption = mkmvMainActivity.mkmvkeyOption;
        mkmvkeypad = mKMVOption.getKMVKeypadType();
    }
    mimageView = mkmvMainActivity.mKMVActivityEdit;
    mimageEdit = mkmvMainActivity.mKMVActivityEditPassword;
    // The listeners read kmvCipher at touch time, so they use whichever cipher KMVMakeKeyPad
    // created last.
    KMVOk(mkmvMainActivity.mKMVActivityOK);
    KMVCancel(mkmvMainActivity.mKMVActivityCancel);
    KMVClear(mkmvMainActivity.mKMVActivityClearButton);
    }

    private LinearLayout KMVMakeKeyPadObj(int WiedthSize, int HeightSize){
        // Created once and reused, so the images are built only once per view.
        if(mImage == null){
            mImage = new KMVkeyImage(mkmvContext, mkmvRes);
        }
        mKMVLayout = new LinearLayout(mkmvContext);
        mKMVLayout.setOrientation(LinearLayout.VERTICAL);
        mKMVLayout.setBackgroundColor(Color.rgb(139, 144, 150));
        // Takes half of HeightSize, so 1600 gives 800, with weight 5. The number pad uses 0.4
        // (640) with weight 4.
        mGetparams = new LinearLayout.LayoutParams(WiedthSize, (int) (HeightSize * 0.5d));
        mGetparams.weight = 5.0f;
        mKMVLayout.setLayoutParams(mGetparams);
        // Posting defers the work until the layout is measured, so KMVkeyQwertyImage reads real
        // sizes.
        mKMVLayout.post(new Runnable(){
                @Override
                public void run() {
                    if( mImage != null )
                    {
                        if( mImage.KMVGetStateActivityImage() != true ){
                            mImage.KMVkeyQwertyImage(mKMVLayout,mActivity);
						}
                    }
					// Built at run time, after KMVMakeKeyPad has already assigned kmvCipher.
					mkeypadImg = new KMVkeypadMakeImage(mkmvContext, mkmvRes, mkmvMainActivity,
                            mKMVOption, kmvCipher, mImage, mimageView, mimageEdit);
                    if(mkeypadImg != null)
                        mkeypadImg.KMVMakekeypad(mKMVLayout);
                }
            });
        return mKMVLayout;
    }

    private LinearLayout KMVMakeNumPadObj(int WiedthSize, int HeightSize) {
        mKMVLayout = new LinearLayout(mkmvContext);
        mKMVLayout.setOrientation(LinearLayout.VERTICAL);
        mKMVLayout.setBackgroundColor(Color.rgb(139, 144, 150));
        // Number pad: 0.4 of HeightSize and weight 4.
        mGetparams = new LinearLayout.LayoutParams(WiedthSize, (int) (HeightSize * 0.4d));
        mGetparams.weight = 4.0f;
        mKMVLayout.setLayoutParams(mGetparams);
        // Deferred like the qwerty case, so the number pad is built after layout.
        mKMVLayout.post(new Runnable(){
            @Override
            public void run() {

                mNumPadImg = new KMVkeyNumPadMakeImage(mkmvContext, mkmvRes, mkmvMainActivity,
                        mKMVOption, kmvCipher, mimageView, mimageEdit);
                if(mNumPadImg != null)
                    mNumPadImg.KMVkeyMakeNumPad(mKMVLayout);
            }
        });

        return mKMVLayout;
    }

    public boolean KMVMakeKeyPad(int WiedthSize, int HeightSize)
    {
        try {
            // A new cipher on every call, replacing the one the listeners used before.
            kmvCipher = new KMVkeyCipher();
            if(kinit != 0){
                int kmvCipherInit = kmvCipher.KMVkeyKcryptoInit();
                // Key generation needs a positive init result. Otherwise, or on any exception, the
                // method returns false and adds no keypad.
                if(kmvCipherInit > 0){
                    kmvCipher.KMVkeyKcaSKgen();
                }else
                    return false;
            }
        }catch (Exception exception){
            return false;
        }

        if(mkmvkeypad == 1) {
            // The layout is cached and reused on later calls.
            if (mKMVKeyPadLayoutQwertyPad == null)
                mKMVKeyPadLayoutQwertyPad = KMVMakeKeyPadObj( WiedthSize , HeightSize );
            if(mKMVKeyPadLayoutQwertyPad == null)
                return false;
            mkmvMainActivity.mKMVActivityLayout.addView(mKMVKeyPadLayoutQwertyPad);
        }
        else if(mkmvkeypad == 2) {
            if (mKMVKeyPadLayoutNumPad == null)
                mKMVKeyPadLayoutNumPad = KMVMakeNumPadObj( WiedthSize , HeightSize );
            if(mKMVKeyPadLayoutNumPad == null)
                return false;
            mkmvMainActivity.mKMVActivityLayout.addView(mKMVKeyPadLayoutNumPad);
        }
        // Also returns true for types other than 1 and 2, where nothing was added.
        return true;
    }
}
