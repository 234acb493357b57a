/*
 * Builds and drives a four-row numeric keypad of bitmap keys inside a caller-supplied
 * LinearLayout, either for a host activity or inside a popup window. The constructors pick the
 * mode and prepare the option, random and cipher helpers. KMVkeyMakeNumPad then reads the layout's
 * measured size, draws normal and pressed key bitmaps, and lays out rows of three keys whose
 * positions index parallel arrays of images, encoded digit strings and edit-view images. Touch
 * handlers turn a key's row and column into that index, feed the encoded digit to the cipher, add
 * a star to the edit view and record per-position values for checkInput. A full entry ends through
 * KMVActivityOK or KMVPopupNumOk, and the shuffle key permutes the parallel arrays and rebuilds
 * the rows.
 */
package kr.co.ixdador.kmvkeypad.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import kr.co.ixdador.kmvkeypad.Init.KMVkeyActivityEx;
import kr.co.ixdador.kmvkeypad.Init.KMVkeyResources;

/**
 * It extends AppCompatActivity but is built through its own constructors, and it works on the
 * context and host activity passed in rather than on itself.
 */
public class KMVkeyNumPadMakeImage extends AppCompatActivity {
    public LinearLayout mkmvNumPadLayout;
    private KMVkeyActivityEx mkmvMainActivity;
    private KMVkeyOption mkmvOption;
    KMVkeyCipher mkmvCipher;
    private KMVkeyResources mkmvRes;
    private KMVkeyRandom mkmvRandom;
    public KMVkeyEditView mkmvEdit;
    /**
     * The four row layouts, kept so that shuffleImage can clear and refill each row in place.
     */
    private LinearLayout[] mlayouts;
    /**
     * Drives repeated deletion while the delete key is held; it is created lazily by
     * KMVkeyBackHandler.
     */
    Handler mhLongBackHandler;
    /**
     * Pressed images of the bottom-row option keys: [0] is the shuffle key and [1] is the delete
     * key, both filled by KMVkeyCreateOptionImg.
     */
    Bitmap[] mEffectOptImage = new Bitmap[2];
    /**
     * Normal images of the same two option keys, with the same indices as mEffectOptImage,
     * restored on ACTION_UP.
     */
    Bitmap[] mOptImage = new Bitmap[2];

    /**
     * Running index into mNumArray while rows are built: rows 0 to 2 use 0 to 8 and the bottom
     * centre key uses 9, so it must be 0 before row 0 is built.
     */
    private int mImgCnt    = 0;
    /**
     * Digit images in fixed order (1 to 9, then 0) before any shuffle; mEffectImage holds the
     * pressed versions.
     */
    private Bitmap[] mNumpadImage   = null;
    private Bitmap[] mEmptyImage    = null;
    private Bitmap[] mEffectImage   = null;
    private Context mcontext        = null;
    /**
     * True only for the activity-mode constructor; a full entry then finishes the host activity.
     */
    private boolean mbActivity       = false;
    /**
     * In popup mode the pad layout's first child is not a key row, so touch handlers shift row
     * numbers down by one.
     */
    boolean mPopUp = false;
    /**
     * A single LayoutParams object shared by the last row and every key view; its weight of 1
     * splits space evenly, and its margins are set again before each use.
     */
    private LinearLayout.LayoutParams mGetparams;
    private int minit = 0;
    private boolean mNumFix         = false;
    public PopupWindow mPopupWindow;
    /**
     * 0 means no length limit.
     */
    int mMaxLength;
    /**
     * Pad size read when the pad is built; each digit key is mWidth/3 by mHeight/4.
     */
    int mWidth;
    int mHeight;

    private static final int mBackStart = 1;
    private static final int mNumImg = 1;
    private static final int mBackkey = 2;
    private static final int mEffectImg = 3;
    static final int mOrg = 1;
    static final int mKca = 2;
    /**
     * Parallel arrays indexed by key position (0 to 8 top-left to middle-right, 9 bottom centre);
     * shuffleImage permutes them together, so image, pressed image, encoded value and edit image
     * stay matched.
     */
    Bitmap[] mNumArray;
    Bitmap[] mEffArray;
    String[] mEncKeyData;
    Integer[] mEditImg;
    private String[] mStrNum;

    private static final int minputkey = 1;
    // KMVKeyPadCallBack  용
    CallBack mycallback;
    public interface CallBack{
        void callback(int value);
    }

    /**
     * Encrypted value per entered position, compared in threes by checkInput and set to "" when
     * that position is deleted.
     */
    public String[] checkList;

    // UI 용
    public KMVkeyNumPadMakeImage(Context context, KMVkeyResources res, KMVkeyActivityEx act,
                            KMVkeyOption opt, KMVkeyCipher c, ImageView v, TextView t){
        // Activity mode: the edit view shows input in the given ImageView and TextView.
        mcontext     = context;
        mkmvRes      = res;
        mkmvCipher   = c;
        this.mkmvMainActivity = act;
        mkmvOption   = opt;
        // Without options the max length is 0 (no limit): checkList starts with one entry and
        // grows as digits are entered.
        if( mkmvOption != null ){
            mMaxLength  = mkmvOption.getKMVkeyMexLength();
        } else {
            mMaxLength=0;
        }
        mkmvEdit     = new KMVkeyEditView(mcontext, res, v, t);
        checkList    = new String[Math.max(mMaxLength, 1)];
        KMVkeyNumPadInit();
        mbActivity   = true;
    }

    //KMVKeypad Call 용
    public KMVkeyNumPadMakeImage(Context context,KMVkeyResources res, KMVkeyCipher c,
                                 KMVkeyOption opt, PopupWindow popupWindow, boolean numFix){

        // Popup mode: no edit view exists until the two-argument KMVkeyMakeNumPad creates one, so
        // that overload must run before any key is touched.
        mcontext    = context;
        mkmvRes     = res;
        mkmvOption  = opt;

        mkmvCipher      = c;

        mPopupWindow    = popupWindow;
        // Stays null until setCallBack; every callback step in the touch handlers is skipped while
        // it is null.
        mycallback      = null;
        mNumFix         = numFix;

        if( mkmvOption != null ){
            mMaxLength  = mkmvOption.getKMVkeyMexLength();
        } else {
            mMaxLength=0;
        }
        checkList = new String[Math.max(mMaxLength, 1)];

        KMVkeyNumPadInit();
        mPopUp      = true;
    }

    // INIT 시 실행
    private void KMVkeyNumPadInit(){

        // Fills in any helper the caller left null, so later methods can use them without null
        // checks.
        if( mkmvOption == null ){
            mkmvOption = new KMVkeyOption();
        }
        if( mkmvRandom == null ){
            mkmvRandom = new KMVkeyRandom();
        }
        if( mEncKeyData == null ){
            mEncKeyData = new String[10];
        }
        if( mkmvCipher == null ){
            mkmvCipher = new KMVkeyCipher();
        }
        if( mEditImg == null ){
            mEditImg = new Integer[10];
        }
        if( mStrNum == null ){
            mStrNum = new String[10];
        }
        if( mkmvCipher != null ){
            // KMVkeyKcaSKgen runs only when cipher initialisation returns a positive value.
            if( mkmvCipher.KMVkeyKcryptoInit() > 0) {
                mkmvCipher.KMVkeyKcaSKgen();
            }
        }
    }

    private boolean KMVkeyMakeNumPadEx(LinearLayout F1){

        mkmvNumPadLayout    = F1;
        // A new pad starts without the input of one built before it on the same cipher.
        mkmvCipher.KMVSetEmptyData();

        if( mkmvRandom == null ){
            mkmvRandom = new KMVkeyRandom();
        }
        if( mkmvNumPadLayout != null){

            // 숫자패드 레이아웃 세팅
            mWidth      = mkmvNumPadLayout.getWidth();
            // The layout must already be measured: a zero width or height makes
            // Bitmap.createBitmap and createScaledBitmap throw IllegalArgumentException.
            mHeight     = mkmvNumPadLayout.getHeight();

            mlayouts    = new LinearLayout[4];

            // Images and encoded strings must exist before KMVkeyMakeRansArray copies them into
            // the position arrays that the row builder reads.
            KMVSetImg(mWidth, mHeight);
            KMVkeyMakeRansArray();
            int ldpSize = mkmvOption.KMVmakeDPSize(mcontext, 2);
            for(int i=0;i<mlayouts.length;i++){

                mlayouts[i] = new LinearLayout(mcontext);
                mlayouts[i].setOrientation(LinearLayout.HORIZONTAL);

                // Each row fills the parent, and weight 1 lets the four rows share the height
                // equally.
                mGetparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mGetparams.weight = 1;
                mGetparams.setMargins(ldpSize,ldpSize,ldpSize,0);
                mlayouts[i].setLayoutParams(mGetparams);

                LinearLayout layout = KMVkeyCreateInitNumPad(mlayouts[i], i);
                if( layout != null ){
                    mkmvNumPadLayout.addView(layout);
                }
            }
        }
        return true;
    }

    /**
     * Wraps a key bitmap in a new ImageView with the shared mGetparams, so KMVkeyMakeNumPadEx must
     * have set mGetparams first; w and h are not used.
     */
    private ImageView KMVChangeView(Bitmap b, int w, int h){

        ImageView v = new ImageView(mcontext);
        int ldpSize = mkmvOption.KMVmakeDPSize(mcontext, 2);
        mGetparams.setMargins(ldpSize,ldpSize,ldpSize,0);
        v.setLayoutParams(mGetparams);
        v.setImageBitmap(b);
        return  v;
    }

    /**
     * Swaps the bitmap on an existing key view and invalidates it, so the pressed or normal image
     * shows at once during a touch.
     */
    final void KMVChangeView(View v, Bitmap b, int w, int h){

        ImageView cv = (ImageView)v;
        if(cv != null){
            int ldpSize = mkmvOption.KMVmakeDPSize(mcontext, 2);
            mGetparams.setMargins(ldpSize,ldpSize,ldpSize,0);
            cv.setLayoutParams(mGetparams);
            cv.setImageBitmap(b);
            cv.invalidate();
        }
    }

    /**
     * Decodes a resource, scales it to w by h, and copies it into a new ARGB_8888 bitmap.
     */
    private Bitmap KMVCreateCanvasEImg( int keyRid, int w, int h){

        Bitmap kBitmap  = KMVCallBitmapImg(keyRid);
        Bitmap kResize  = null;
        if(kBitmap != null){
            kResize = KMVResizeBitmapImg(kBitmap,w,h);
        }
        Bitmap bm       = Bitmap.createBitmap(kResize.getWidth(), kResize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas keyCanvas= new Canvas(bm);

        keyCanvas.drawBitmap(kResize, 0, 0, null);

        return bm;
    }

    /**
     * Draws one key: a frame picked by keyType (mOrg uses mKMVNumKeyBack[0], mEffectImg uses
     * mKMVNumKeyBack[1]), then the backgroundRid resource over it, both scaled to w by h.
     */
    private Bitmap KMVCreateCanvasKImg( int backgroundRid, int w, int h, int keyType){

        int keyTypeRid  = 0;
        if( keyType == mOrg){
            keyTypeRid  = mkmvRes.mKMVNumKeyBack[0];
        } else if( keyType == mEffectImg){
            keyTypeRid  = mkmvRes.mKMVNumKeyBack[1];
        }

        Bitmap kbBitmap = KMVCallBitmapImg(keyTypeRid);
        Bitmap kbResize = null;
        if(kbBitmap != null){
            kbResize    = KMVResizeBitmapImg( kbBitmap, w, h);
        }

        Bitmap kBitmap  = KMVCallBitmapImg(backgroundRid);
        Bitmap kResize  = null;
        if(kBitmap != null){
            kResize     = KMVResizeBitmapImg(kBitmap,w,h);
        }

        Bitmap bm       = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        Canvas keyCanvas= new Canvas(bm);

        keyCanvas.drawBitmap(kbResize, 0, 0, null);
        // Drawn second, so the digit resource lies on top of the frame.
        keyCanvas.drawBitmap(kResize, 0, 0, null);

        return bm;
    }

    /**
     * The empty click listener makes the view clickable, so View.onTouchEvent keeps handling the
     * gesture after the touch listener returns false.
     */
    private void KMVKeyPadSetEvent(ImageView v){

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int p;
                int ch;
                try {
                    // Row is the row's position in the pad layout and column is the key's position
                    // in its row; a view with no parent is ignored.
                    ViewGroup vg = (ViewGroup)v.getParent().getParent();
                    p    = vg.indexOfChild((ViewGroup)v.getParent());
                    ch   = ((ViewGroup)v.getParent()).indexOfChild(v);
                } catch(NullPointerException e){
                    return false;
                }

                if( mPopUp ){
                    p -= 1;
                }
                // Rows 0 to 2 map to row*3+column, for example row 1, column 2 gives 5; in the
                // bottom row only the centre key maps to 9, and its side keys are option keys.
                int index = 0;
                if( p == 0 ){
                    index   = ch+0;
                } else if ( p == 1 ){
                    index   = ch+3;
                } else if ( p == 2 ){
                    index   = ch+6;
                } else if ( p == 3 ){
                    index   = 9;
                }

                if( p >= 0 || ch >=0 ){
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // Pressing the shuffle key only shows its pressed image; the shuffle
                        // itself happens on release.
                        if( p == 3 && ch == 0 ){
                            KMVChangeView(v,mEffectOptImage[0],mWidth,mHeight);
                        } else if( p == 3 && ch == 2 ){
                            // Delete: the cipher drops its last value and the edit view removes
                            // one star; the new length is the index of the removed position, so a
                            // length going from 4 to 3 clears checkList[3].
                            mkmvCipher.KMVkeyDelE2EStr();

                            mkmvEdit.KMVSetText("*", mBackkey, mBackkey);
                            checkList[mkmvEdit.KMVGetLength()] = "";

                            // A length equal to mMaxLength submits instead of reporting the
                            // length; with mMaxLength 0, this happens when the entry becomes
                            // empty.
                            if(mycallback != null){
                                if(mkmvEdit.KMVGetLength() == mMaxLength){
                                    KMVPopupNumOk();
                                }else{
                                    mycallback.callback(mkmvEdit.KMVGetLength());
                                }
                            }
                            KMVChangeView(v,mEffectOptImage[1],mWidth,mHeight);
                        } else if( p < 3 || (p == 3 && ch == 1)){

                            // A digit counts only while under the limit and only when its slot's
                            // data is not "Empty".
                            if((mMaxLength == 0 || mkmvEdit.KMVGetLength() < mMaxLength)
                                    && !mEncKeyData[index].equals("Empty")){

                                // The cipher and checkList are updated before KMVSetText, because
                                // the length read here is the slot index before the digit is
                                // added.
                                mkmvCipher.KMVkeyE2EEncStr(mEncKeyData[index]);
                                // The slot index is the length before KMVSetText adds the digit,
                                // so checkList holds one entry per entered position; without a
                                // limit it grows to fit.
                                if(mkmvEdit.KMVGetLength() >= checkList.length) checkList = Arrays.copyOf(checkList, mkmvEdit.KMVGetLength() + 1);
                                checkList[mkmvEdit.KMVGetLength()] = mkmvCipher.KMVgetE2EEncStr(mEncKeyData[index]);
                                mkmvEdit.KMVSetText("*", minputkey,mEditImg[index]);

                                if(mycallback != null){
                                    // From the third digit on, a non-zero checkInput result goes
                                    // to the callback first, so one press can cause two callbacks.
                                    if(mkmvEdit.KMVGetLength() >= 3){
                                        int check = checkInput();
                                        if(check != 0){
                                            mycallback.callback(check);
                                        }
                                    }
                                    // Reaching the limit submits through KMVPopupNumOk, which
                                    // reports 1004, in place of the length.
                                    if(mkmvEdit.KMVGetLength() == mMaxLength){
                                        KMVPopupNumOk();
                                    }else{
                                        mycallback.callback(mkmvEdit.KMVGetLength());
                                    }
                                } else if(mbActivity && mkmvEdit.KMVGetLength() == mMaxLength){
                                    // Activity mode: a full entry is handed back at once.
                                    KMVActivityOK();
                                }
                            }
                            KMVChangeView(v,mEffArray[index],mWidth,mHeight);
                        } else {
                            // Other keys are not handled and the touch is passed on.
                            return false;
                        }
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {

                        if( p == 3 && ch == 0 ){
                            // On release the arrays are shuffled and all four rows are rebuilt.
                            shuffleImage();
                            KMVChangeView(v,mOptImage[0],mWidth,mHeight);
                        } else if( p == 3 && ch == 2 ){
                            // 길게 누른 삭제 반복 중지
                            if(mhLongBackHandler != null){
                                // Releasing the delete key cancels the pending repeat message,
                                // which ends the long-press deletion.
                                mhLongBackHandler.removeMessages(mBackStart);
                            }
                            KMVChangeView(v,mOptImage[1],mWidth,mHeight);
                        } else if( p < 3 || (p == 3 && ch == 1)){
                            KMVChangeView(v,mNumArray[index],mWidth,mHeight);
                        }
                    }
                }

                // Returning false lets View.onTouchEvent run as well, which the long-click
                // detection depends on.
                return false;
            }
        });

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int p;
                int ch;
                try {
                    ViewGroup vg = (ViewGroup) v.getParent().getParent();
                    p = vg.indexOfChild((ViewGroup) v.getParent());
                    ch = ((ViewGroup) v.getParent()).indexOfChild(v);
                } catch(NullPointerException e){
                    return false;
                }

                if( mPopUp ){
                    p -= 1;
                }
                // Only the delete key (row 3, column 2) reacts to a long press, by starting the
                // repeating deletion.
                if( p == 3 && ch == 2 ){

                    KMVkeyBackHandler();
                    if( mhLongBackHandler != null){
                        mhLongBackHandler.sendEmptyMessage(mBackStart);
                    }
                }

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Each mBackStart message deletes one digit exactly as a delete press does, then posts itself
     * again 30 ms later. Deletion repeats about 33 times a second until ACTION_UP removes pending
     * messages. The Handler binds to the calling thread's looper, which is the main thread when
     * called from onLongClick.
     */
    final void KMVkeyBackHandler(){

        if( mhLongBackHandler == null ){
            mhLongBackHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what){
                        case mBackStart:
                            mkmvCipher.KMVkeyDelE2EStr();
                            mkmvEdit.KMVSetText("*", mBackkey, mBackkey);
                            // After the deletion, the length is the index of the position just
                            // removed.
                            checkList[mkmvEdit.KMVGetLength()] = "";

                            if(mycallback != null){
                                if(mkmvEdit.KMVGetLength() == mMaxLength){
                                    KMVPopupNumOk();
                                }else{
                                    mycallback.callback(mkmvEdit.KMVGetLength());
                                }
                            }
                            sendEmptyMessageDelayed(mBackStart, 30);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Fills one row with three key views; p is the row number, and rows must be built in order
     * because mImgCnt carries over from one row to the next.
     */
    private LinearLayout KMVkeyCreateInitNumPad(LinearLayout res, int p){

        // Used only for the option keys of the bottom row.
        int height = mHeight/4;

        if(res != null){
            if(p < 3){
                for(int i=0;i<3;i++){
                    int index   = mImgCnt;
                    ImageView iv = KMVChangeView(mNumArray[index],mWidth,mHeight);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    if(iv != null){
                        res.addView(iv);

                        // Touch Event 저장 부분
                        KMVKeyPadSetEvent(iv); // 이미지에 이벤트 부여
                        mImgCnt++;
                    }
                }
                return res;
            } else {
                // Bottom row: position 0 is the shuffle option key, 1 is the digit at mImgCnt
                // (index 9), and 2 is the delete option key.
                for(int i=0;i<3;i++){

                    ImageView iv;
                    if(i == 1){
                        iv =  KMVChangeView(mNumArray[mImgCnt],mWidth,mHeight);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        if(iv != null){
                            mImgCnt++;
                        } else {
                            continue;
                        }
                    } else {
                        int calWidth = mWidth/3;
                        // The option image is picked by i; KMVkeyCreateOptionImg reads
                        // mKMVNumKeyOptionIDs[i+1].
                        iv = KMVkeyCreateOptionImg( calWidth, height,i);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        if( iv == null){
                            continue;
                        }
                    }
                    res.addView(iv);
                    KMVKeyPadSetEvent(iv); // 이미지에 이벤트 부여
                }
                return res;
            }
        }
        return null;
    }

    /**
     * Builds the pressed version (frame mKMVNumKeyBack[2]) and the normal version (frame
     * mKMVNumKeyBack[1]) of option icon p. The view shows the normal version, and both are stored
     * by p so the touch handler can swap them.
     */
    private ImageView KMVkeyCreateOptionImg( int w, int h, int p){

        ImageView iv                = new ImageView(mcontext);

        Bitmap kbBitmap     = KMVCallBitmapImg(mkmvRes.mKMVNumKeyBack[2]);
        Bitmap kBitmap      = KMVCallBitmapImg(mkmvRes.mKMVNumKeyOptionIDs[p+1]);
        Bitmap kbResize     = KMVResizeBitmapImg(kbBitmap,w,h);
        Bitmap kResize      = KMVResizeBitmapImg(kBitmap,w,h);
        Bitmap bm           = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas keyCanvas    = new Canvas(bm);

        keyCanvas.drawBitmap(kbResize, 0, 0, null);
        keyCanvas.drawBitmap(kResize, 0, 0, null);

        // Effect 이미지 세팅
        if( p == 2 ){
            mEffectOptImage[1] = bm;           // 삭제 키
        } else if( p == 0 ){
            mEffectOptImage[0] = bm;           // 재배열 키
        }
////////////// 오리지 날 이미지 세팅
        Bitmap Obg    = KMVCallBitmapImg(mkmvRes.mKMVNumKeyBack[1]);
        Bitmap Oimg    = KMVCallBitmapImg(mkmvRes.mKMVNumKeyOptionIDs[p+1]);
        Bitmap Obgre  = KMVResizeBitmapImg( Obg, w, h);
        Bitmap ORes   = KMVResizeBitmapImg(Oimg, w, h);
        Bitmap OBit = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas Okc = new Canvas(OBit);

        Okc.drawBitmap(Obgre, 0, 0, null);
        Okc.drawBitmap(ORes, 0, 0, null);

        iv.setImageBitmap(OBit);

        int ldpSize = mkmvOption.KMVmakeDPSize(mcontext, 2);
        mGetparams.setMargins(ldpSize,ldpSize,ldpSize,0);

        iv.setLayoutParams(mGetparams);

        if( p == 2 ){
            mOptImage[1] = OBit;           // original 삭제 키
        } else if( p == 0 ){
            mOptImage[0] = OBit;           // original 재배열 키
        }

        return iv;
    }

    // 새로 만든 비트맵 반환하는 부분
    private Bitmap KMVCallBitmapImg(int rid){
        // BitmapFactory.decodeResource returns a newly decoded bitmap on each call, so repeated
        // keys are decoded again each time.
        return BitmapFactory.decodeResource( mcontext.getResources(), rid);
    }

    // 이미지 가지고 와서 한번에 할당해주는 부분
    private void KMVSetImg(int w, int h){

        // Builds normal and pressed images for the ten digits at one third of the width and one
        // quarter of the height, in resource order.
        if( mNumpadImage == null ){
            mNumpadImage = new Bitmap[10];
        }
        if( mEffectImage == null ){
            mEffectImage = new Bitmap[10];
        }
        if( mEmptyImage == null ){
            mEmptyImage = new Bitmap[2];
        }
        for(int i=0;i<10;i++) {

            // 숫자 순서대로 넣기
            mNumpadImage[i] = KMVCreateCanvasKImg(mkmvRes.mKMVNumKeyExIDs[i], w/3, h/4, mOrg);
            mEffectImage[i] = KMVCreateCanvasKImg(mkmvRes.mKMVNumKeyExIDs[i], w/3, h/4, mEffectImg);
        }
        // Encoded values in key order: slots 0 to 8 hold digits 1 to 9, and slot 9 holds 0, which
        // matches the bottom centre key.
        for(int i=0; i<9;i++){
            mStrNum[i] = mkmvCipher.KMVkeyKeyEncEx(i+1);
            if(i == 8){
                mStrNum[9] = mkmvCipher.KMVkeyKeyEncEx(0);
            }
        }
    }

    private Bitmap KMVResizeBitmapImg(Bitmap b, int w, int h){

        // The filter flag set to true gives bilinear scaling for smoother key images.
        return Bitmap.createScaledBitmap(b,w,h,true);
    }

    /**
     * Copies images, encoded values and edit images into the position arrays in fixed order; any
     * reordering is done later by shuffleImage.
     */
    private void KMVkeyMakeRansArray(){

        if( mkmvRandom == null ){
            mkmvRandom = new KMVkeyRandom();
        }
        if( mNumArray == null ){
            mNumArray = new Bitmap[10];
        }
        if( mEffArray == null ){
            mEffArray = new Bitmap[10];
        }

        for(int i=0;i<10;i++){
            mNumArray[i] = mNumpadImage[i];
            mEffArray[i] = mEffectImage[i];
            mEncKeyData[i] = mStrNum[i];
            mEditImg[i] = mkmvRes.mKMVEditNumImg[i];
        }
    }

    private void KMVActivityOK(){

        Bundle bundle   = new Bundle();
        Intent intent   = new Intent();

        String data     = "";
        if( mkmvCipher != null ){

            // The result is the header for the entered length and input data, followed by the
            // input data when the header is non-empty.
            data = mkmvCipher.KMVkeyGetE2EHeader(mkmvEdit.KMVGetLength(),mkmvCipher.KMVkeyGetInputEncData());

            mkmvCipher.KMVkeyGetInputEncData();

            if( data.length() > 0 ){
                data += mkmvCipher.KMVkeyGetInputEncData();
            }
        }

        // An empty entry is returned as a null "data" extra.
        if( mkmvEdit.KMVGetLength() <= 0 ){
            data = null;
        }
        bundle.putString("data", data);
        intent.putExtras(bundle);
        // KMVkeyFinal runs before the result is set and the host activity finishes.
        mkmvCipher.KMVkeyFinal();
        this.mkmvMainActivity.setResult(RESULT_OK,intent);

        this.mkmvMainActivity.finish();
    }

    /**
     * Assembles the result the same way as KMVActivityOK, stores it with KMVSetSubmitData, and
     * signals completion with callback value 1004.
     */
    public void KMVPopupNumOk(){

        String data     = "";

        if( mkmvCipher != null ){
            data = mkmvCipher.KMVkeyGetE2EHeader(mkmvEdit.KMVGetLength(),mkmvCipher.KMVkeyGetInputEncData());
            mkmvCipher.KMVkeyGetInputEncData();
            if( data.length() > 0 ){
                data += mkmvCipher.KMVkeyGetInputEncData();
            }
        }

        if( mkmvEdit.KMVGetLength() <= 0 ){
            data = null;
        }

        mkmvCipher.KMVSetSubmitData(data);

        if(this.mycallback != null){
            this.mycallback.callback(1004);
        }
    }

    /**
     * In popup mode this overload leaves mkmvEdit null.
     */
    public boolean KMVkeyMakeNumPad(LinearLayout F1){

        return KMVkeyMakeNumPadEx(F1);
    }

    /**
     * In popup mode the edit view is bound to the given TextView; in activity mode the one from
     * the constructor is kept.
     */
    public boolean KMVkeyMakeNumPad(LinearLayout F1, TextView t){

        if( mPopUp ){
            mkmvEdit = new KMVkeyEditView(mcontext, mkmvRes, null, t);
        }
        return KMVkeyMakeNumPadEx(F1);
    }

    /**
     * Compares consecutive entries in windows of three: 5 entries give (0,1,2), (1,2,3) and
     * (2,3,4). The first result other than 1000 is returned as its absolute value; the method
     * returns 0 when every window gives 1000 or when there are fewer than three entries.
     */
    public int checkInput(){

        for(int i=0;i< mkmvEdit.KMVGetLength()-2;i++){
            int checkResult = mkmvCipher.KMVInputComp(checkList[i],checkList[i+1],checkList[i+2]);
            if(checkResult != 1000){
                return Math.abs(checkResult);
            }
        }
        return 0;
    }

    public void setCallBack(CallBack callback){
        mycallback = callback;
    }

    /**
     * Resets mImgCnt so the rebuilt rows read positions 0 to 9 from the start.
     */
    public void shuffleImage(){
        mImgCnt = 0;
        List<Integer> order = new ArrayList<>();
        for(int i=0;i<mNumArray.length;i++){
            order.add(i);
        }
        // SecureRandom makes the new key order hard to predict.
        Collections.shuffle(order, new SecureRandom());
        // The clones keep the old order readable while the arrays are overwritten; if order[0] is
        // 3, slot 0 takes the old slot 3 in all four arrays.
        Bitmap[] NumMap = mNumArray.clone();
        Bitmap[] EffMap = mEffArray.clone();
        String[] EncMap = mEncKeyData.clone();
        Integer[] EditIm = mEditImg.clone();
        for(int i=0;i<order.size();i++){
            int from = order.get(i);
            mNumArray[i]   = NumMap[from];
            mEffArray[i]   = EffMap[from];
            mEncKeyData[i] = EncMap[from];
            mEditImg[i]    = EditIm[from];
        }

        // Every row is cleared and refilled from the permuted arrays.
        for(int i=0;i<4;i++){
            mlayouts[i].removeAllViews();
            KMVkeyCreateInitNumPad(mlayouts[i],i);
        }
        // KMVkeyKcaSKgen runs again only while nothing has been entered; once digits exist it is
        // skipped.
        if(mkmvEdit.KMVGetLength() == 0){
            mkmvCipher.KMVkeyKcaSKgen();
        }
    }
}
