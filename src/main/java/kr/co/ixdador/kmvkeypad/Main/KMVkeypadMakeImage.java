/*
 * Builds and runs an on-screen QWERTY keypad that sends each typed character straight to a cipher
 * object and shows only masked marks. The constructor used picks activity mode or popup mode.
 * KMVMakekeypad then reads the size of an already laid-out LinearLayout, creates 42 key views for
 * each of three character sets and fills five row layouts, placing random blank spacers in rows 0
 * to 3. Per-slot tables, indexed by row and by position within the row, hold each key's glyph
 * resource, echo image and encrypted value, and the touch listeners find a key by its place in the
 * view tree. Case switches, set switches and shuffles reset the running counters and rebuild rows,
 * and Enter hands the encrypted string to the activity result or to the cipher and callback.
 */
package kr.co.ixdador.kmvkeypad.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import kr.co.ixdador.kmvkeypad.Init.KMVkeyActivityEx;
import kr.co.ixdador.kmvkeypad.Init.KMVkeyResources;

/**
 * Extends AppCompatActivity but is created through its own constructors and works on the context
 * and views it is given; in activity mode it reports to the KMVkeyActivityEx passed in.
 */
public class KMVkeypadMakeImage extends AppCompatActivity {

    private Context mcontext=null;
    private KMVkeyResources mkmvRes=null;
    private KMVkeyImage mkmvImage = null;
    private KMVkeyOption mkmvOption = null;
    KMVkeyCipher mkmvCipher = null;
    private KMVkeyActivityEx mkmvMainActivity = null;
    //QWERTY키패드 Image Table
    private Bitmap mLowImg[] = null;
    private Bitmap mUpperImg[] = null;
    private Bitmap mSpecialImg[] = null;

    //키패드 View(ImageView) Table
    private ImageView mBmLowImg[] = null;
    private ImageView mBmUpperImg[] = null;
    private ImageView mBmSpecialImg[] = null;

    /**
     * Scratch layout params; each builder assigns a new object before setting it on a view, so no
     * two views share one.
     */
    private LinearLayout.LayoutParams mGetparams = null;

    private KMVkeyRandom mkmvRandom = null;

    public LinearLayout mKMVkeypadLayout = null;
    /**
     * Balloon that shows the pressed key; it is reused across presses and dismissed on each press
     * and release.
     */
    public PopupWindow mPopUpWindow = null;
    private ImageView mPopUpImage = null;
    private LinearLayout mPopUpLayout = null;
    /**
     * Host window given to the popup constructor; this class only stores it.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Masked echo of the input; its length drives the max-length checks and the value passed to
     * the callback.
     */
    public KMVkeyEditView mkmvEdit = null;

    //Layout 높이 너비 설정
    int mHeight = 0;
    /**
     * Pixel size of the keypad layout, read in KMVMakekeypadEx. Key width is mWidth/11, and key
     * height is mHeight/5 in activity mode or mHeight/6 in popup mode.
     */
    int mWidth = 0;

    //QWERTY 키패드 바뀌는 Flag
    boolean mbUpper = false;
    /**
     * mbUpper selects the upper table and mSpecial the special table; mSpecial wins, and switching
     * sets through row 4 slot 0 always clears mbUpper.
     */
    boolean mSpecial = false;

    //키패드별 암호화 String Table
    private String mLowkeyEnc[] = {
            "1","2","3","4","5","6","7","8","9","0",
            "q","w","e","r","t","y","u","i","o","p",
            "a","s","d","f","g","h","j","k","l",
            "z","x","c","v","b","n","m"
    };
    /**
     * The nth entry of the active table goes to the nth character key placed, counting rows 0 to 3
     * left to right and skipping blanks and row 3 slots 0 and 9, so the order here is logical key
     * order, not screen position.
     */
    private String mUpperkeyEnc[] = {
            "!","@","#","$","%","^","&","*","(",")",
            "Q","W","E","R","T","Y","U","I","O","P",
            "A","S","D","F","G","H","J","K","L",
            "Z","X","C","V","B","N","M"
    };
    /**
     * Holds 36 entries like the other two tables, which is the count the loop in KMVkeySetImg and
     * the counter caps in KMVkeySetEncCode expect.
     */
    private String mSpecialkeyEnc[] = {
            "!","@","#","$","%","^","&","*","(",")",
            "-","=","+","{","}","[","]","\\",":",";","\"","'","<",">",",",".","/","?","|","~","`","_","$","#","@","!"
    };
    /**
     * Running indexes into the active encryption table and echo-image table. Both stop at 36, and
     * every rebuild path zeroes them before it refills rows.
     */
    int mCntEnc = 0;
    int mCntEdit = 0;

    //키패드별 Edit 이미지 ID Table
    private Integer mEditID[] = null;

    //키패드별 이미지 Table 카운트
    int mImgCount = 0;
    /**
     * mImgCount indexes the 42 prebuilt views of the current set and mOrgImgCount the matching
     * glyph resource table. Each key added advances both by one, so within a build they stay
     * equal.
     */
    int mOrgImgCount = 0;

    //키패드별 Object 암호화 Table
    String mEncKey[][] = null;

    //키패드 Layout View Table
    LinearLayout[] layouts = null;

    //키패드 요소 Table (Empty)
    private int mEmptyArr[][] = null;

    //키패드 요소(키패드) Table
    int mkeypadImg[][] = null;

    //키패드 요소(Edit Image) Table
    int mkeyEditImg[][] = null;

    /**
     * Points at whichever encryption table is active; the 36-slot array allocated for it is
     * replaced the first time a key is set.
     */
    private String[] mstrCopy = null;

    //Activity, Popup 동작 Flag
    boolean mbActivity = false;
    /**
     * The constructor used sets exactly one of these. Together they decide the key height, the
     * row-index shift in the listeners and where Enter sends its result.
     */
    boolean mPopUp = false;

    //초기화 Flag
    private int minit = 0;

    private Bitmap[][] mSaveImg = null;

    //BackSpace 길게 누를 때 반복 삭제 Handler
    Handler mhLongBackHandler = null;
    //최대 자리수
    int mMaxLength = 0;

    //암호화 소스 설정변수
    private int mSalt = 0;
    private boolean mKeyFix = false;
    /**
     * mCase_Base and mCase_Lower both select the lower-case views and resources. Base is passed on
     * full builds, set switches and shuffles, and Lower on a shift rebuild.
     */
    private static final int mCase_Base = 5;
    private static final int mCase_Lower = 6;
    private static final int mCase_Upper = 7;
    private static final int mCase_Special = 8;

    private static final int mKca = 2;

    /**
     * mOrg and mEffect choose between the resting background table and the pressed-effect table in
     * KMVMakeEffectImg.
     */
    private static final int mOrg = 1;
    private static final int mEffect = 2;
    /**
     * Encrypted space character. It also marks that the three tables are already encrypted,
     * because it stays null only until the first KMVkeySetImg.
     */
    String mSpaceEnc = null;
    /**
     * minputkey, mBackkey and mSpaceKey are the mode codes given to KMVSetText for a typed
     * character, a delete and a space.
     */
    private static final int minputkey = 1;

    /**
     * mBack and mBackStart are both 1, so the delayed message the repeat handler posts to itself
     * passes its own what check and the loop keeps running.
     */
    private static final int mBack = 1;
    private static final int mBackStart = 1;

    private static final int mBackkey = 2;
    private static final int mSpaceKey = 1;

    //빈 키 View 생성
    private ImageView KMVCreateEmptyImg(){
        // Builds a blank spacer half a key wide, for example 1100/11/2 = 50 px when mWidth is
        // 1100, at row height. It has no image and no listener, so touches on it do nothing.
        ImageView keypadview = new ImageView(mcontext);
        int realWidth = mWidth;
        int realHeight = 0;
        int keyWidth = realWidth/11/2;
        // With neither mode flag set the height stays 0; each constructor sets one of the flags.
        if(mbActivity) realHeight = mHeight/5;
        else if(mPopUp) realHeight = mHeight/6;
        int mPadding = mkmvOption.KMVmakeDPSize(mcontext,2);
        mGetparams  = new LinearLayout.LayoutParams(keyWidth, realHeight);
        mGetparams.setMargins(mPadding, 0, mPadding, 0);
        // Weight 1 on every child makes the row share leftover width equally on top of these base
        // widths.
        mGetparams.weight = 1.0f;
        mGetparams.gravity = Gravity.CENTER;
        keypadview.setLayoutParams(mGetparams);

        return keypadview;
    }

    //키패드 이미지 생성
    private ImageView KMVCreatekeypadImg(Bitmap Img,int nKeyCount){
        // Builds the key view for prebuilt index nKeyCount, from 0 to 41, and attaches the click,
        // touch and long-click listeners.
        ImageView keypadview = new ImageView(mcontext);
        int realWidth = mWidth;
        int realHeight = 0;
        int nWidth = realWidth/11;
        if(mbActivity) realHeight = mHeight/5;
        else if(mPopUp) realHeight = mHeight/6;

        //키패드 Width 설정
        if(nKeyCount < 29 || nKeyCount > 29 && nKeyCount < 37){ //키 Default
            nWidth = realWidth/11;
        }else if(nKeyCount == 29 || nKeyCount == 37){ //Case, BackSpace Default
            nWidth = realWidth/11 + nWidth/2;
        }else if(nKeyCount == 38 || nKeyCount == 39){  // CA, Space Button Default
            nWidth = realWidth/11 + nWidth;
        }else if(nKeyCount == 40){ //Enter Button Default
            // Index 40 is four base widths and 41 is three, the same widths the touch handler uses
            // for row 4 slots 2 and 3.
            nWidth = realWidth/11 + (nWidth*3);
        }else if(nKeyCount == 41){
            nWidth = nWidth*2 + realWidth/11;
        }else{
            nWidth = 0;
        }

        int mPadding = mkmvOption.KMVmakeDPSize(mcontext,2);
        mGetparams  = new LinearLayout.LayoutParams(nWidth, realHeight);
        mGetparams.setMargins(mPadding, 0, mPadding, 0);
        mGetparams.weight = 1.0f;
        mGetparams.gravity = Gravity.CENTER;
        keypadview.setLayoutParams(mGetparams);
        keypadview.setImageBitmap(Img);

        KMVKeyPadSetEvent(keypadview);
        return keypadview;
    }

    //키패드 이벤트 리스너 설정
    private void KMVKeyPadSetEvent(ImageView bImg){
        //여기서 키패드 클릭시 이벤트 처리
        bImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the key from the row's index in the keypad layout and the key's index in
                // its row; all lookup tables use these same row and slot indexes.
                int nPosLayout = 0;
                int nPosKeypad = 0;

                try{
                    nPosLayout = ((ViewGroup)v.getParent().getParent()).indexOfChild(((ViewGroup)v.getParent()));
                    nPosKeypad = ((ViewGroup)v.getParent()).indexOfChild(v);
                }catch(NullPointerException e){
                    return;
                }

                // In popup mode the row index is shifted down by one before any lookup, so row
                // numbers match the tables.
                if(mPopUp == true){
                    nPosLayout = nPosLayout - 1;
                }

                if(nPosLayout >= 0 && nPosKeypad >= 0){
                    // Row 3 slot 0 toggles mbUpper and rebuilds rows 0 to 3 with mFlag false, so
                    // blanks keep their positions. While the special set is shown it only zeroes
                    // the counters.
                    if(nPosLayout == 3 && nPosKeypad == 0){
                        mOrgImgCount = 0;
                        mImgCount = 0;
                        mCntEnc = 0;
                        mCntEdit = 0;
                        if(mSpecial == false){
                            if(mbUpper == false){
                                mbUpper = true;
                            }else if(mbUpper == true){
                                mbUpper = false;
                            }

                            // Only rows 0 to 3 are rebuilt and row 4 keeps its views. The glyph
                            // and echo tables are zeroed before they are refilled.
                            for(int i = 0; i< 4; i++){
                                layouts[i].removeAllViews();
                                Arrays.fill(mkeypadImg[i], 0);
                                Arrays.fill(mkeyEditImg[i], 0);
                                int mKeyCase;
                                if(mbUpper){
                                    mKeyCase = mCase_Upper;
                                }else{
                                    mKeyCase = mCase_Lower;
                                }
                                KMVSetViewKeypad(layouts[i], i, false, mKeyCase);
                            }
                        }
                    }else if(nPosLayout == 3 && nPosKeypad == 9) { //BackSpace
                        // Backspace removes one encrypted character and one echo mark, then
                        // reports the new length.
                        mkmvCipher.KMVkeyDelE2EStr();
                        mkmvEdit.KMVSetText("*", mBackkey, mBackkey);
                        if(mycallback != null) {
                            mycallback.callback(mkmvEdit.KMVGetLength());
                        }
                    }else if(nPosLayout == 4 && nPosKeypad == 0){
                        //Change Case
                        mOrgImgCount = 0;
                        mImgCount = 0;
                        mCntEnc = 0;
                        mCntEdit = 0;
                        mbUpper = false;
                        if(mSpecial == false){
                            mSpecial = true;
                            for(int i=0; i< 5; i++){
                                layouts[i].removeAllViews();
                                // Only rows 0 to 3 are cleared; row 4 has no blanks, so the
                                // rebuild overwrites the glyph IDs of all four of its slots.
                                if(i < 4){
                                    Arrays.fill(mkeypadImg[i], 0);
                                    Arrays.fill(mkeyEditImg[i], 0);
                                }
                                KMVSetViewKeypad(layouts[i], i, true, mCase_Special);
                            }
                        }else{
                            mSpecial = false;
                            for(int i=0; i< 5; i++){
                                layouts[i].removeAllViews();
                                if(i < 4){
                                    Arrays.fill(mkeypadImg[i], 0);
                                    Arrays.fill(mkeyEditImg[i], 0);
                                }
                                KMVSetViewKeypad(layouts[i], i, true, mCase_Base);
                            }
                        }
                    }else if(nPosLayout == 4 && nPosKeypad == 1){ //Suffle
                        shuffleImage();
                    }else if(nPosLayout == 4 && nPosKeypad == 2){ //Space
                        // At the length limit the space is ignored; a limit of 0 means no limit.
                        if(mMaxLength != 0 && mkmvEdit.KMVGetLength() >= mMaxLength){

                        }else {
                            // The echo mark is added only if the cipher accepts the encrypted
                            // space.
                            boolean mEnc = mkmvCipher.KMVkeyE2EEncStr(mSpaceEnc);
                            if(mEnc) {
                                mkmvEdit.KMVSetText("*", mSpaceKey, mSpaceKey);
                                if(mycallback != null) {
                                    mycallback.callback(mkmvEdit.KMVGetLength());
                                }
                            }
                        }
                    }else if(nPosLayout == 4 && nPosKeypad == 3){ //Enter
                        if(mbActivity == true){
                            KMVActivityOK();
                        }else if(mPopUp == true){
                            KMVPopupQwertyOk();
                        }
                    }
                }
            }
        });
        bImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Draws the pressed and released faces, shows the balloon and encrypts characters.
                // It always returns false, so the view's click and long-click handling still run.
                int nPosLayout = 0;
                int nPosKeypad = 0;

                int keyHeight = 0;
                // The key size is recomputed from the layout size on each event, using the same
                // height rule as the builders.
                int keyWidth = mWidth/11;
                if(mbActivity) keyHeight = mHeight/5;
                else if(mPopUp) keyHeight = mHeight/6;

                try{
                    nPosLayout = ((ViewGroup)v.getParent().getParent()).indexOfChild(((ViewGroup)v.getParent()));
                    nPosKeypad = ((ViewGroup)v.getParent()).indexOfChild(v);
                }catch(NullPointerException e){
                    return false;
                }

                if(mPopUp == true){
                    nPosLayout = nPosLayout - 1;
                }
                if(nPosLayout >=0 && nPosKeypad >=0) {
                    // The function keys are row 3 slots 0 and 9 and all of row 4. They get pressed
                    // and released faces here but no balloon and no input.
                    if((nPosLayout == 3 && nPosKeypad == 0) || (nPosLayout == 3 && nPosKeypad == 9) || (nPosLayout == 4)) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            int mWidth = keyWidth, mHeight = keyHeight;
                            // mMode indexes the effect or background table: 0 for row 3 function
                            // keys and 1 for row 4 on press, and 2 and 3 for the same keys on
                            // release.
                            int mResId = 0, mMode = 0;
                            if ((nPosLayout == 3 && nPosKeypad == 0) || (nPosLayout == 3 && nPosKeypad == 9)) {
                                // The face widths match the view widths. With a 100 px key, row 3
                                // keys get 150, row 4 slots 0 and 1 get 200, Space gets 400 and
                                // Enter gets 300.
                                mWidth = keyWidth + keyWidth / 2;
                                mResId = mEffect;
                                mMode = 0;
                            } else if ((nPosLayout == 4 && nPosKeypad == 0) || (nPosLayout == 4 && nPosKeypad == 1)) { //Case or Suffle
                                mWidth = keyWidth + keyWidth;
                                mResId = mEffect;
                                mMode = 1;
                            } else if (nPosLayout == 4 && nPosKeypad == 2) { //Space
                                mWidth = keyWidth + keyWidth * 3;
                                mResId = mEffect;
                                mMode = 1;
                            } else if (nPosLayout == 4 && nPosKeypad == 3) { // Enter
                                mWidth = keyWidth + keyWidth * 2;
                                mResId = mEffect;
                                mMode = 1;
                            } else {
                                return false;
                            }
                            KMVMakeEffectImg(v, mWidth, mHeight, nPosLayout, nPosKeypad, mResId, mMode);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            int mWidth = keyWidth;
                            int mResId = 0, mMode = 0;

                            if ((nPosLayout == 3 && nPosKeypad == 0) || (nPosLayout == 3 && nPosKeypad == 9)) {
                                mWidth = keyWidth + keyWidth / 2;
                                mResId = mOrg;
                                mMode = 2;
                                KMVMakeEffectImg(v,mWidth,keyHeight,nPosLayout,nPosKeypad,mResId,mMode);
                                // Releasing either row 3 key also stops any repeated delete
                                // started by a long press on backspace.
                                if(mhLongBackHandler != null){
                                    mhLongBackHandler.removeMessages(mBackStart);
                                }
                                return false;
                            } else if ((nPosLayout == 4 && nPosKeypad == 0) || (nPosLayout == 4 && nPosKeypad == 1)) { //Case or Suffle
                                mWidth = keyWidth + keyWidth;
                                mResId = mOrg;
                                mMode = 3;
                            } else if (nPosLayout == 4 && nPosKeypad == 2) { //Space
                                mWidth = keyWidth + keyWidth * 3;
                                mResId = mOrg;
                                mMode = 3;
                            } else if (nPosLayout == 4 && nPosKeypad == 3) { // Enter
                                mWidth = keyWidth + keyWidth * 2;
                                mResId = mOrg;
                                mMode = 3;
                            } else {
                                return false;
                            }
                            KMVMakeEffectImg(v, mWidth, keyHeight, nPosLayout, nPosKeypad, mResId, mMode);
                        }
                    }else {
                        int mPopUpImgID = 0;
                        int mEditImgID = 0;
                        // A glyph ID of 0 means the slot holds no character key, so the touch gets
                        // no effect and no input.
                        if (mkeypadImg[nPosLayout][nPosKeypad] > 0) {
                            mPopUpImgID = KMVkeyGetStrImg(nPosLayout, nPosKeypad);
                            mEditImgID = KMVkeyGetEditImg(nPosLayout, nPosKeypad);
                        }
                        if (mPopUpImgID > 0) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                KMVMakeEffectImg(v, keyWidth, keyHeight, nPosLayout, nPosKeypad, mEffect, 0);

                                // PopUpWindow 이미지 설정
                                mPopUpWindow.dismiss();
                                // nCount picks the balloon shape: 0 for the first slot of rows 0
                                // to 2, 2 for their last slot (10, 10 and 11), and 1 otherwise.
                                // Edge balloons therefore extend inward instead of past the
                                // keypad.
                                if ((nPosLayout == 0 && nPosKeypad == 0) || (nPosLayout == 1 && nPosKeypad == 0) || (nPosLayout == 2 && nPosKeypad == 0)) {
                                    KMVMakePopUPImg(v, event, mPopUpImgID, 0);
                                } else if ((nPosLayout == 0 && nPosKeypad == 10) || (nPosLayout == 1 && nPosKeypad == 10) || (nPosLayout == 2 && nPosKeypad == 11)) {
                                    KMVMakePopUPImg(v, event, mPopUpImgID, 2);
                                } else {
                                    KMVMakePopUPImg(v, event, mPopUpImgID, 1);
                                }
                                // The character is encrypted on ACTION_DOWN rather than on click.
                                // The masked mark is added on ACTION_UP, for a key under the limit.
                                if(mMaxLength != 0 && mkmvEdit.KMVGetLength() >= mMaxLength){

                                }else {
                                    // The value comes from mEncKey at the same row and slot,
                                    // filled during the last build.
                                    mkmvCipher.KMVkeyE2EEncStr(mEncKey[nPosLayout][nPosKeypad]);
                                }

                            } else if (event.getAction() == MotionEvent.ACTION_UP){
                                // On release, row 0 uses background index 0 and the other rows use
                                // index 1.
                                if(nPosLayout == 0) {
                                    KMVMakeEffectImg(v, keyWidth, keyHeight, nPosLayout, nPosKeypad, mOrg, 0);
                                }else {
                                    KMVMakeEffectImg(v, keyWidth, keyHeight, nPosLayout, nPosKeypad, mOrg, 1);
                                }
                                mPopUpWindow.dismiss();
                                // The echo image looked up on press for this slot is what
                                // KMVSetText receives.
                                if(mMaxLength == 0 || mkmvEdit.KMVGetLength() < mMaxLength) mkmvEdit.KMVSetText("*", minputkey, mEditImgID);
                                if (mycallback != null) {
                                    mycallback.callback(mkmvEdit.KMVGetLength());
                                }
                            }
                        }
                    }
                    return false;
                }else {
                    return false;
                }
            }
        });
        // Only backspace reacts: it makes sure the repeat handler exists and starts it. Returning
        // true consumes the long press, so no click follows.
        bImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int nPosLayout = 0;
                int nPosKeypad = 0;

                try{
                    nPosLayout = ((ViewGroup)v.getParent().getParent()).indexOfChild(((ViewGroup)v.getParent()));
                    nPosKeypad = ((ViewGroup)v.getParent()).indexOfChild(v);
                }catch(NullPointerException e){
                    return false;
                }

                if(mPopUp == true){
                    nPosLayout = nPosLayout - 1;
                }

                if(nPosLayout == 3 && nPosKeypad == 9){
                    KMVkeyBackHandler();
                    if(mhLongBackHandler != null){
                        mhLongBackHandler.sendEmptyMessage(mBackStart);
                    }
                }
                return true;
            }
        });
    }

    //키 Effect 이미지 설정
    final void KMVMakeEffectImg(View v,int mWidth,int mHeight,int posLayout,int posKeypad,int mResId,int mMode){
        // Composes a key face from a background resource and the glyph stored for the slot,
        // decoding and scaling both on every call, and sets the result on the view.
        ImageView imgView = ((ImageView)v);
        Bitmap backImg = null;
        int imgWidth = 0;
        int imgHeight = 0;
        if(posLayout == 3 && posKeypad == 0 || posLayout == 3 && posKeypad == 9 || posLayout == 4){
            if(posLayout == 3 && posKeypad == 0 || posLayout == 3 && posKeypad == 9){
                // Row 3 function glyphs are scaled to 3/4 and drawn at a 1/8 offset on each axis,
                // which centres them. For example, a 150x80 key gets a 112x60 glyph at (18,10).
                imgWidth = mWidth-mWidth/4;
                imgHeight = mHeight-mHeight/4;
            }else if(posLayout == 4) {
                imgWidth = mWidth;
                imgHeight = mHeight;
            }
        }else {
            // Character glyphs keep full width and 3/4 height and are drawn 1/8 of the height
            // down.
            imgWidth = mWidth;
            imgHeight = mHeight - mHeight/4;
        }

        Bitmap mkeyImg = null;

        int mImgID = 0;
        // A mResId other than mEffect or mOrg leaves the background null, so the method returns
        // without changing the view.
        if(mResId == mEffect){
            mImgID = mkmvRes.mKMVkeyEffectImg[mMode];
            backImg = KMVCallBitmapImg(mImgID);
        }else{
            if(mResId == mOrg){
                mImgID = mkmvRes.mKMVkeyBackImg[mMode];
                backImg = KMVCallBitmapImg(mImgID);
            }
        }

        if(backImg != null){
            backImg = KMVResizeBitmapImg(backImg, mWidth, mHeight);
        }else{
            return;
        }

        int mKeyImgID = 0;

        mKeyImgID = KMVkeyGetStrImg(posLayout,posKeypad);
        // The glyph always comes from mkeypadImg for the slot. If it fails to decode, the view
        // keeps its current face.
        mkeyImg = KMVCallBitmapImg(mKeyImgID);

        if(mkeyImg != null) {
            mkeyImg = KMVResizeBitmapImg(mkeyImg, imgWidth, imgHeight);
        }else{
            return;
        }

        // The output takes the scaled background's size, which is the width and height passed in.
        Bitmap addEffImg = Bitmap.createBitmap(backImg.getWidth(), backImg.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(addEffImg);

        canvas.drawBitmap(backImg, 0,0, null);
        if(posLayout == 3 && posKeypad == 0 || posLayout == 3 && posKeypad == 9 || posLayout == 4) {
            if(posLayout == 3 && posKeypad == 0 || posLayout == 3 && posKeypad == 9){
                canvas.drawBitmap(mkeyImg, mWidth/8, mHeight/8, null);
            }else if(posLayout == 4) {
                canvas.drawBitmap(mkeyImg, 0, 0, null);
            }
        }else{
            canvas.drawBitmap(mkeyImg, 0,mHeight/8, null);
        }
        imgView.setImageBitmap(addEffImg);
        imgView.invalidate();
    }

    //PopUp 이미지 설정
    final void KMVMakePopUPImg(View v,MotionEvent event,int mKeyID,int nCount){
        if(mPopUpLayout != null) mPopUpLayout = new LinearLayout(mcontext);
        if(mPopUpImage != null) mPopUpImage = new ImageView(mcontext);
        if(mPopUpWindow != null) mPopUpWindow = new PopupWindow(mcontext);

        mPopUpLayout.setOrientation(LinearLayout.HORIZONTAL);
        mPopUpLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPopUpImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPopUpImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The balloon is twice the key's width and height, with the key glyph at 1.2 times key
        // size drawn over it. For a 100x80 key that is a 200x160 background and a 120x96 glyph.
        Bitmap kBackimg = KMVCallBitmapImg(mkmvRes.mKMVkeypadPopup[nCount]);
        Bitmap kImg = KMVCallBitmapImg(mKeyID);

        if (kBackimg != null ) {
            kBackimg = KMVResizeBitmapImg(kBackimg, v.getWidth()*2, v.getHeight()*2);
        }

        if (kImg != null ) {
            kImg = KMVResizeBitmapImg(kImg, v.getWidth()+(v.getWidth()/5), v.getHeight()+(v.getHeight()/5));
        }

        Bitmap popupImg = Bitmap.createBitmap(v.getWidth()*2, v.getHeight()*2, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(popupImg);
        canvas.drawBitmap(kBackimg, 0,0, null);
        // With a 100 px key the glyph's left edge lands at 20, 40 or 70, so its 120 px span stays
        // inside the 200 px balloon in each case.
        if(nCount == 0) {
            canvas.drawBitmap(kImg, v.getWidth() / 5, 0, null);
        }else if(nCount == 1) {
            canvas.drawBitmap(kImg, (v.getWidth() / 2) - (v.getWidth() / 10), 0, null);
        }else if(nCount == 2) {
            canvas.drawBitmap(kImg, (v.getWidth() / 2) + (v.getWidth() / 5), 0, null);
        }

        mPopUpImage.setImageBitmap(popupImg);

        mPopUpLayout.addView(mPopUpImage);
        mPopUpWindow.setContentView(mPopUpLayout);
        mPopUpWindow.setAnimationStyle(-1);
        // A transparent drawable lets the balloon bitmap's own shape show.
        mPopUpWindow.setBackgroundDrawable(new ColorDrawable(0));

        int nX = 0;
        int nY = 0;
        View mView = null;

        if(mbActivity){
            // The window is first shown below the key, and update() then moves it by nX and nY. It
            // moves up two key heights, so the 2h-tall balloon ends at the key's bottom, and left
            // by 0, half a width or a full width, so it starts at, centres on or ends at the key.
            mPopUpWindow.showAsDropDown(v);
            if(nCount == 0) {
                nX = 0;
            }else if(nCount == 1) {
                nX = -(v.getWidth()/2);
            }else if(nCount == 2) {
                nX = -(v.getWidth());
            }
            nY = -(v.getHeight()*2);
            mView = v;
        }else if(mPopUp){
            // Shown below by showAtLocation, in the window of the pressed key.
            mView = v;
            if(nCount == 0) {
                // getRawX minus getX is the key's left edge on screen. For nCount 2 this gives
                // that edge minus one key width: raw 530, x 30 and w 100 give 530 - (200 - 70) =
                // 400, which aligns the balloon's right edge with the key.
                nX = (int) event.getRawX() - (int) event.getX();
            }else if(nCount == 1) {

                nX = ((int) event.getRawX() - (int) event.getX()) - v.getWidth()/2;
            }else if(nCount == 2) {
                nX = ((int) event.getRawX()) - ((v.getWidth() * 2) - ((v.getWidth() - (int) event.getX())));
            }

            // Vertically the balloon starts one key height above the key's top edge.
            nY = ((int) event.getRawY() - (int) event.getY()) - v.getHeight();
        }

        if(mbActivity){
            mPopUpWindow.update(mView, nX, nY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else if(mPopUp) {
            mPopUpWindow.showAtLocation(mView, Gravity.NO_GRAVITY, (v.getWidth() * 2), v.getHeight() * 3);
            // update() sets the final position nX, nY and a size of two key widths by three key
            // heights.
            mPopUpWindow.update(nX, nY, v.getWidth() * 2, v.getHeight() * 3);
        }
    }

    //인자값이 Layout View에 직접 들어옴
    private void KMVMakekeypadEx(LinearLayout mkeypadLayout){
        // Reads the layout's current pixel size, so it must run after that layout has been
        // measured; before that, getWidth returns 0 and every key would be 0 wide.
        if(mkeypadLayout != null){
            mKMVkeypadLayout = mkeypadLayout;
            mWidth = mkeypadLayout.getWidth();
            mHeight = mKMVkeypadLayout.getHeight();
            boolean imgStat = KMVkeySetImg();
            if(imgStat){
                int defaultPadding = mkmvOption.KMVmakeDPSize(mcontext,2);
                // The counters are zeroed so the first build starts at view and resource index 0.
                mkmvCipher.KMVSetEmptyData();
                mOrgImgCount = 0;
                mImgCount = 0;
                // Rows are created only while null, so calling this again on a built keypad adds
                // no new rows to the layout.
                if(layouts == null) layouts = new LinearLayout[5];
                for(int i = 0; i<layouts.length; i++){
                    if(layouts[i] == null){

                        layouts[i] = new LinearLayout(mcontext);

                        layouts[i].setOrientation(LinearLayout.HORIZONTAL);

                        // Each row gets weight 1, so the rows share the parent's space equally.
                        mGetparams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mGetparams.weight = 1.0f;
                        mGetparams.gravity = Gravity.CENTER;
                        mGetparams.setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                        layouts[i].setLayoutParams(mGetparams);
                        // mFlag true draws fresh blank positions for rows 0 to 3.
                        LinearLayout keyPadView = KMVSetViewKeypad(layouts[i], i,true,mCase_Base);
                        if (keyPadView != null) {
                            mKMVkeypadLayout.addView(keyPadView);
                        }
                    }
                }
            }
        }
    }

    private Bitmap KMVResizeBitmapImg(Bitmap mBitmap,int nWidth,int nHeight){
        // Scales with filtering to the exact size requested, ignoring aspect ratio.
        return Bitmap.createScaledBitmap(mBitmap, nWidth, nHeight, true);
    }

    final LinearLayout KMVSetViewKeypad(LinearLayout mLayout,int idx,boolean mFlag,int mCase){
        // Creates the blank table and the randomiser if a rebuild reaches here before init.
        if(mEmptyArr == null)
            mEmptyArr = new int[5][3];

        if(mkmvRandom == null)
            mkmvRandom = new KMVkeyRandom();

        if(mLayout != null){
            // Walks the row's slots in order, adding a blank where the slot equals the next entry
            // of mEmptyArr[idx] and a key otherwise. Entries are used in order, so only ascending
            // values all become blanks. Rows 0 and 1 have 11 slots, row 2 has 12 and row 3 has 10.
            if(idx == 0){
                // With mFlag false the previous blank positions are reused, which keeps the layout
                // steady across a shift.
                if(mFlag)
                    mEmptyArr[idx] =  mkmvRandom.KMVCreateRandomNum(1, 11,mKca);
                int nEptArr = 0;
                for(int i = 0; i< 11; i++){
                    if(nEptArr < mEmptyArr[idx].length) {
                        if (i == mEmptyArr[idx][nEptArr]) {
                            mLayout.addView(KMVCreateEmptyImg());
                            nEptArr++;
                        }else {
                            KMVkeyAddView(mLayout, mCase);
                            KMVkeySetImgs(idx, i, mCase);
                        }
                    }else{
                        KMVkeyAddView(mLayout, mCase);
                        KMVkeySetImgs(idx, i, mCase);
                    }
                }
            }else if(idx == 1){
                if(mFlag)
                    mEmptyArr[idx] = mkmvRandom.KMVCreateRandomNum(1, 11,mKca);

                int nEptArr = 0;
                for(int i = 0; i< 11; i++){
                    if(nEptArr < mEmptyArr[idx].length) {
                        if (i == mEmptyArr[idx][nEptArr]) {
                            mLayout.addView(KMVCreateEmptyImg());
                            nEptArr++;
                        }else {
                            KMVkeyAddView(mLayout, mCase);
                            KMVkeySetImgs(idx, i, mCase);
                        }
                    }else{
                        KMVkeyAddView(mLayout, mCase);
                        KMVkeySetImgs(idx, i, mCase);
                    }
                }
            }else if(idx == 2){
                if(mFlag)
                    mEmptyArr[idx] = mkmvRandom.KMVCreateRandomNum(3, 12,mKca);

                int nEptArr = 0;
                for(int i = 0; i< 12; i++){
                    if(nEptArr < mEmptyArr[idx].length) {
                        if (i == mEmptyArr[idx][nEptArr]) {
                            mLayout.addView(KMVCreateEmptyImg());
                            nEptArr++;
                        }else {
                            KMVkeyAddView(mLayout, mCase);
                            KMVkeySetImgs(idx, i, mCase);
                        }
                    }else{
                        KMVkeyAddView(mLayout, mCase);
                        KMVkeySetImgs(idx, i, mCase);
                    }
                }
            }else if(idx == 3){
                if(mFlag) {
                    mEmptyArr[idx] = mkmvRandom.KMVCreateRandomNum(1, 8, mKca);
                    // The first blank is placed one slot to the right of the drawn value.
                    mEmptyArr[idx][0] = mEmptyArr[idx][0]+1;
                }
                int nEptArr = 0;
                for(int i = 0; i< 10; i++){
                    if(nEptArr < mEmptyArr[idx].length) {
                        if (i == mEmptyArr[idx][nEptArr]) {
                            mLayout.addView(KMVCreateEmptyImg());
                            nEptArr++;
                        }else {
                            KMVkeyAddView(mLayout, mCase);
                            KMVkeySetImgs(idx, i, mCase);
                        }
                    }else {
                        KMVkeyAddView(mLayout, mCase);
                        KMVkeySetImgs(idx, i, mCase);
                    }
                }
            }else if(idx == 4){
                // Row 4 has four fixed keys and no blanks.
                for(int i = 0; i< 4; i++){
                    KMVkeyAddView(mLayout, mCase);
                    KMVkeySetImgs(idx, i, mCase);
                }
            }
        }
        return mLayout;
    }

    private void KMVkeyAddView(LinearLayout mView,int mCase){
        // Adds the next prebuilt view of the set chosen by mCase. A view still attached to another
        // parent would make addView throw, which is why each rebuild first removes all views from
        // the rows it refills.
        switch (mCase){
            case mCase_Base :
            case mCase_Lower :
                mView.addView(mBmLowImg[mImgCount++]);
                break;
            case mCase_Upper :
                mView.addView(mBmUpperImg[mImgCount++]);
                break;
            case mCase_Special :
                mView.addView(mBmSpecialImg[mImgCount++]);
                break;
        }
    }

    final void KMVkeyBackHandler(){
        // Creates the repeat-delete handler once. Each start message deletes one character,
        // reports the length and reposts itself 30 ms later, about 33 deletes a second, until
        // ACTION_UP removes pending messages.
        if(mhLongBackHandler == null){
            mhLongBackHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == mBackStart){
                        mkmvCipher.KMVkeyDelE2EStr();
                        mkmvEdit.KMVSetText("*", mBackkey, mBackkey);
                        if(mycallback != null) {
                            mycallback.callback(mkmvEdit.KMVGetLength());
                        }
                        sendEmptyMessageDelayed(mBack,30);
                    }
                }
            };
        }
    }

    /**
     * Returns 0 for a slot that holds no character key, because the tables are zeroed or never set
     * there.
     */
    final int KMVkeyGetEditImg(int idx_x,int idx_y){
        return mkeyEditImg[idx_x][idx_y];
    }


    final int KMVkeyGetStrImg(int idx_x,int idx_y){
        return mkeypadImg[idx_x][idx_y];
    }

    private void KMVkeySetEditImg(int nIdx_x,int nIdx_y, Integer mID[]){
        if(mkeyEditImg == null) {
            mkeyEditImg = new int[5][12];
        }
        // Skips row 3 slots 0 and 9 and stops after 36 entries, the size of each echo and
        // encryption table.
        if(mCntEdit < 36 && !(nIdx_x == 3 && nIdx_y == 0) && !(nIdx_x == 3 && nIdx_y == 9))
            mkeyEditImg[nIdx_x][nIdx_y] = mID[mCntEdit++];
    }

    private void KMVkeySetEncCode(int posX,int posY,String mKey[]){
        // Creates the cipher if it is absent; KMVkeypadInit normally has already done so.
        if(mkmvCipher == null) mkmvCipher = new KMVkeyCipher();
        if(mCntEnc < 36 && !(posX == 3 && posY ==0) && !(posX == 3 && posY == 9))
            mEncKey[posX][posY] = mKey[mCntEnc++];
    }

    private void KMVkeySetImgs(int nIdx_x,int nIdx_y,int mCase){
        // Records a glyph for every slot, then an encrypted value and an echo image. The table is
        // chosen from mbUpper and mSpecial rather than mCase, so callers must set those flags
        // before rebuilding.
        KMVkeySetStrImg(nIdx_x,nIdx_y, mCase);
        if(mstrCopy == null)
            mstrCopy = new String[36];

        if(mEditID == null)
            mEditID = new Integer[36];

        if(nIdx_x <= 4){
            if(!mbUpper && !mSpecial){
                mstrCopy = mLowkeyEnc;
                mEditID = mkmvRes.mKMVEditLowImg;
            }else if(mbUpper && !mSpecial){
                mstrCopy = mUpperkeyEnc;
                mEditID = mkmvRes.mKMVEditUpperImg;
            }else if(mSpecial){
                mstrCopy = mSpecialkeyEnc;
                mEditID = mkmvRes.mKMVEditSpecialImg;
            }
            KMVkeySetEncCode(nIdx_x,nIdx_y,mstrCopy);
            KMVkeySetEditImg(nIdx_x,nIdx_y,mEditID);
        }
    }

    private void KMVkeySetStrImg(int nIdx_x,int nIdx_y, int mCase){
        // Unlike the encryption and echo steps, this records a glyph for every key, function keys
        // included. The touch handler draws all key faces from these IDs.
        if(mkeypadImg == null)
            mkeypadImg = new int[5][12];

        int mID = 0;

        switch (mCase){
            case mCase_Base :
            case mCase_Lower :
                mID = mkmvRes.mKMVkeyLowImg[mOrgImgCount++];
                break;
            case mCase_Upper :
                mID = mkmvRes.mKMVkeyUpperImg[mOrgImgCount++];
                break;
            case mCase_Special :
                mID = mkmvRes.mKMVkeySpecialImg[mOrgImgCount++];
                break;
        }

        mkeypadImg[nIdx_x][nIdx_y] = mID;
    }

    private void KMVkeypadInit() {
        // Allocates every per-slot table at 5 rows by 12 slots, because the widest row, row 2, has
        // 12. It also sets up the cipher, popup objects and randomiser, and both constructors run
        // it before setting their mode flag.
        if(mkmvOption == null) mkmvOption = new KMVkeyOption();
        if(mkmvCipher == null) mkmvCipher = new KMVkeyCipher();

        // Key generation runs only when the cipher init reports a positive value.
        if(mkmvCipher.KMVkeyKcryptoInit() > 0){
            mkmvCipher.KMVkeyKcaSKgen();
        }
        mPopUpLayout = new LinearLayout(mcontext);
        mPopUpImage = new ImageView(mcontext);
        mPopUpWindow = new PopupWindow(mcontext);
        mkmvRandom = new KMVkeyRandom();
        mSalt = mkmvRandom.KMVkeyGetSalt();

        //키패드 요소 배열 초기화
        mEmptyArr = new int[5][3];
        mkeypadImg = new int[5][12];
        mkeyEditImg = new int[5][12];
        mSaveImg = new Bitmap[5][12];
        mEncKey = new String[5][12];

        mstrCopy = new String[36];
    }

    public KMVkeypadMakeImage(Context mcontext,KMVkeyResources mRes, KMVkeyActivityEx mActivity, KMVkeyOption mOption, KMVkeyCipher mChipher, KMVkeyImage mImage, ImageView mShowIMG, TextView mShowText){
        // Activity-mode setup: uses the activity bitmap set from mkmvImage and builds the echo
        // view around the given image and text views.
        this.mcontext = mcontext;
        this.mkmvRes = mRes;
        this.mkmvImage = mImage;
        this.mkmvOption = mOption;
        this.mkmvCipher = mChipher;
        this.mkmvMainActivity = mActivity;

        // A length limit of 0 disables the limit checks in the touch and space handlers.
        if(mOption != null) mMaxLength = mkmvOption.getKMVkeyMexLength();

        if(mkmvEdit == null){
            mkmvEdit = new KMVkeyEditView(mcontext,mkmvRes, mShowIMG,mShowText);
        }

        this.mLowImg = mkmvImage.mABmLowImg;
        this.mUpperImg = mkmvImage.mABmUpperImg;
        this.mSpecialImg = mkmvImage.mABmSpecialImg;
        KMVkeypadInit();
        mbActivity = true;
    }

    final void KMVActivityOK() {

        // Puts the header from KMVkeyGetE2EHeader, followed by the encrypted input, under the key
        // "data", then calls KMVkeyFinal and closes the activity with RESULT_OK.
        String strSubmit = "";
        String dataLen = "";
        if(mkmvCipher != null) {
            dataLen = mkmvCipher.KMVkeyGetE2EHeader(mkmvEdit.KMVGetLength(),mkmvCipher.KMVkeyGetInputEncData());
            mkmvCipher.KMVkeyGetInputEncData();
            if(dataLen.length() > 0)
                strSubmit = dataLen + mkmvCipher.KMVkeyGetInputEncData();
        }
        // An empty entry overrides any header, so the caller receives null.
        if(mkmvEdit.KMVGetLength() <= 0)
            strSubmit = null;

        Bundle b = new Bundle();
        Intent i = new Intent();
        b.putString("data", strSubmit);
        i.putExtras(b);
        mkmvCipher.KMVkeyFinal();
        mkmvMainActivity.setResult(RESULT_OK, i);
        mkmvMainActivity.finish();
    }

    public KMVkeypadMakeImage(Context mcontext, KMVkeyResources mRes, KMVkeyCipher mChipher, KMVkeyOption mOption, KMVkeyImage mImage, PopupWindow mWindow,boolean mkeyFixed){

        // Popup-mode setup: uses the popup bitmap set and clears the callback. No echo view is
        // made here, so in this mode KMVMakekeypad(LinearLayout, TextView) must be the build call
        // before any key is touched.
        this.mcontext = mcontext;
        this.mkmvRes = mRes;
        this.mkmvOption = mOption;
        this.mkmvCipher = mChipher;
        this.mkmvImage = mImage;
        this.mPopupWindow = mWindow;
        this.mycallback = null;
        this.mKeyFix = mkeyFixed;
        if(mOption != null) mMaxLength = mkmvOption.getKMVkeyMexLength();

        this.mLowImg = mkmvImage.mPBmLowImg;
        this.mUpperImg = mkmvImage.mPBmUpperImg;
        this.mSpecialImg = mkmvImage.mPBmSpecialImg;
        KMVkeypadInit();
        mPopUp = true;
    }

    private Bitmap KMVCallBitmapImg(int nimg) {
        // Decodes a new bitmap on every call; nothing is cached.
        return BitmapFactory.decodeResource(mcontext.getResources(),
                nimg);

    }

    public void KMVMakekeypad(LinearLayout mkmvLayout){

        KMVMakekeypadEx(mkmvLayout);
    }

    public void KMVMakekeypad(LinearLayout mkmvLayout,TextView mShowText){

        // In popup mode a new echo view is built around the given text view before the keypad is
        // built.
        if(mPopUp){
            mkmvEdit = new KMVkeyEditView(mcontext,mkmvRes, null, mShowText);
        }
        KMVMakekeypadEx(mkmvLayout);
    }

    public void KMVPopupQwertyOk() {

        // Builds the same payload as KMVActivityOK but stores it with KMVSetSubmitData and signals
        // completion by passing 1004 to the callback instead of a length.
        String strSubmit = "";
        String dataLen = "";
        if(mkmvCipher != null) {
            dataLen = mkmvCipher.KMVkeyGetE2EHeader(mkmvEdit.KMVGetLength(),mkmvCipher.KMVkeyGetInputEncData());
            mkmvCipher.KMVkeyGetInputEncData();
            if(dataLen.length() > 0)
                strSubmit = dataLen + mkmvCipher.KMVkeyGetInputEncData();
        }
        if(mkmvEdit.KMVGetLength() <= 0)
            strSubmit = null;

        //키패드 접속시 입력데이터 리턴된 위치

        mkmvCipher.KMVSetSubmitData(strSubmit);
        if(mycallback != null) {
            mycallback.callback(1004);
        }
    }

    /**
     * Builds all 42 views for each of the three sets. On the first call it then overwrites the
     * first 36 entries of each character table with their encrypted values, so from then on only
     * the encrypted form is kept; a later build keeps them as they are.
     */
    public boolean KMVkeySetImg(){

        // The view arrays are allocated once, but their contents are rebuilt on every call, so
        // earlier views are replaced.
        if(mBmLowImg == null) mBmLowImg = new ImageView[42];
        if(mBmUpperImg == null) mBmUpperImg = new ImageView[42];
        if(mBmSpecialImg == null) mBmSpecialImg = new ImageView[42];

        for(int j = 0; j < 42; j++){
            mBmLowImg[j] = KMVCreatekeypadImg(mLowImg[j],j);
            mBmUpperImg[j] = KMVCreatekeypadImg(mUpperImg[j],j);
            mBmSpecialImg[j] = KMVCreatekeypadImg(mSpecialImg[j],j );
        }
        // mSpaceEnc is null only before the first call, so each table is encrypted once.
        if(mSpaceEnc == null) for(int j = 0; j < 36; j++){
            mLowkeyEnc[j] = mkmvCipher.KMVkeyKeyEnc(mLowkeyEnc[j]);
            mUpperkeyEnc[j] = mkmvCipher.KMVkeyKeyEnc(mUpperkeyEnc[j]);
            mSpecialkeyEnc[j] = mkmvCipher.KMVkeyKeyEnc(mSpecialkeyEnc[j]);
        }
        //Space 암호화
        mSpaceEnc = mkmvCipher.KMVkeyKeyEnc(" ");
        return true;
    }

    /**
     * Receives the echo length after each change, or 1004 after a popup submit.
     */
    CallBack mycallback = null;
    public interface CallBack{
        void callback(int result);
    }
    public void setCallBack(CallBack mycallback){
        this.mycallback = mycallback;
    }

    public void shuffleImage() {
        // Rebuilds rows 0 to 3 of the current set with new blank positions and keeps row 4, after
        // zeroing all four counters.
        mOrgImgCount = 0;
        mImgCount = 0;
        mCntEnc = 0;
        mCntEdit = 0;
        int mKeyCase = 0;
        if(!mbUpper && !mSpecial){
            mKeyCase = mCase_Base;
        }else if(mbUpper && !mSpecial){
            mKeyCase = mCase_Upper;
        }else if(mSpecial){
            mKeyCase = mCase_Special;
        }
        for(int i = 0; i < 4; i++){
            layouts[i].removeAllViews();
            Arrays.fill(mkeypadImg[i], 0);
            Arrays.fill(mkeyEditImg[i], 0);
            KMVSetViewKeypad(layouts[i], i,true,mKeyCase);
        }

        // When nothing has been typed yet, a new key is also generated through KMVkeyKcaSKgen.
        if(mkmvEdit.KMVGetLength() == 0) mkmvCipher.KMVkeyKcaSKgen();
    }

}
