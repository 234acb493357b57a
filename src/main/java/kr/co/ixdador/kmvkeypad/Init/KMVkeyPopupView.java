/*
 * Shows a secure numeric or QWERTY keypad in a PopupWindow at the bottom of a host view, with an
 * edit row above the pad holding a cancel button, a text display and an OK button. The constructor
 * records the screen size and creates the shared resource, option, cipher and image helpers. Each
 * create method sets the length limit, prepares the root layout and window, and posts the pad
 * build so it runs on the UI queue after the current call returns. Both pad classes receive the
 * same mCipher, mOption and window, and the string getters read their results back from mCipher.
 * The close paths dismiss the window and null the layout, window and pad fields, so the next
 * create call builds new ones.
 */
package kr.co.ixdador.kmvkeypad.Init;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.ixdador.kmvkeypad.Main.KMVkeyCipher;
import kr.co.ixdador.kmvkeypad.Main.KMVkeyImage;
import kr.co.ixdador.kmvkeypad.Main.KMVkeyNumPadMakeImage;
import kr.co.ixdador.kmvkeypad.Main.KMVkeyOption;
import kr.co.ixdador.kmvkeypad.Main.KMVkeypadMakeImage;

/**
 * Although it extends AppCompatActivity, it is built with a plain constructor, and every view and
 * bitmap here uses the host Context passed in.
 */
public class KMVkeyPopupView extends AppCompatActivity {

    private static final int mActivity = 1;
    /**
     * Passed to KMVkeyImage.KMVkeyQwertyImage as the mode when the popup QWERTY images are loaded.
     */
    private static final int mAPOPUP = 2;

    /**
     * Kinds values for KMVkeyEditButtonCanvas; they choose index 0 or 1 of mKMVPopUPBack as the
     * button background.
     */
    private static final int mCancel = 1;
    private static final int mOK = 2;

    /**
     * Root vertical layout and the popup's content view; the edit row is added first, so the pad
     * added after it sits below.
     */
    LinearLayout mPopUpLayout;
    PopupWindow mPopupWindow;

    private Context mActivityContext;
    private View mActivityView;

    private LinearLayout.LayoutParams mGetparams;

    private boolean mPopUp = false;
    /**
     * Full-screen flags from the create calls (both start false). When either is set, the edit row
     * shows only a label and a touch outside does not close the popup.
     */
    boolean mNumFix, mKeyFix = false;
    private boolean misNumpad = false;
    private boolean misKeypad = false;

    /**
     * Screen pixel size, read once in the constructor; the popups are 40% (numeric) or 50%
     * (QWERTY) of mheight tall.
     */
    int mwidth, mheight;

    KMVkeyResources mkmvRes;
    KMVkeyOption mOption;
    KMVkeyCipher mCipher;
    KMVkeyImage mImage;

    KMVkeyNumPadMakeImage mkeyNumPadImg;
    KMVkeypadMakeImage mkeypadImg;

    /**
     * Picks which pad the OK button confirms. Only KMVCreatePopUpQwertyPad assigns it (to true),
     * so once a QWERTY popup has been made, OK goes to mkeypadImg.
     */
    boolean mbActivity = false;

    public KMVkeyPopupView(Context mActivityContext, View mActivityView) {
        this.mActivityContext = mActivityContext;
        this.mActivityView = mActivityView;

        // Sizes come from the host's resources, so a later rotation is not reflected in mwidth and
        // mheight.
        final DisplayMetrics displayMetrics = mActivityContext.getResources().getDisplayMetrics();

        mwidth = displayMetrics.widthPixels;
        mheight = displayMetrics.heightPixels;

        if (mPopUpLayout == null)
            this.mPopUpLayout = new LinearLayout(mActivityContext);
        if (mkmvRes == null)
            this.mkmvRes = new KMVkeyResources();
        if (mOption == null)
            this.mOption = new KMVkeyOption();
        if (mCipher == null)
            this.mCipher = new KMVkeyCipher();
        // The fields are still null here, so each helper is created; mImage is given mkmvRes and
        // must come after it.
        if (mImage == null)
            this.mImage = new KMVkeyImage(mActivityContext, mkmvRes);
    }

    /**
     * The button is identified by its index in the parent row, which relies on KMVMakeEdit adding
     * cancel, text and OK in that order (indexes 0, 1 and 2).
     */
    private void KMVEditEvent(ImageView edit) {

        // Child index 0 is the cancel button, index 2 the OK button
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A detached view has a null parent, and the resulting NullPointerException is
                    // caught below, which makes the click do nothing.
                    int ImageID = ((ViewGroup) v.getParent()).indexOfChild(v);

                    if (ImageID == 0) {
                        KMVPopUpClose();
                    } else if (ImageID == 2) {
                        if (mbActivity)
                            mkeypadImg.KMVPopupQwertyOk();
                        else
                            mkeyNumPadImg.KMVPopupNumOk();
                    }

                } catch (NullPointerException e) {

                }
            }
        });

        // Returns false in every case, so the touch is not consumed and the click listener above
        // still fires.
        edit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    ((ViewGroup) v.getParent().getParent()).indexOfChild((ViewGroup) v.getParent());
                    int ImageID = ((ViewGroup) v.getParent()).indexOfChild(v);

                    if (ImageID == 0 || ImageID == 2) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            return false;
                        event.getAction();
                    }
                } catch (NullPointerException e) {

                }
                return false;
            }
        });

    }

    /**
     * Builds the edit row into PopUpLayout and returns its TextView, which the pad then uses as
     * its display. For example, with w=1080 the buttons get 162 px and the text 810 px of width.
     */
    final TextView KMVMakeEdit(LinearLayout PopUpLayout, int w, int h) {

        LinearLayout editlayout = new LinearLayout(mPopUpLayout.getContext());
        int margin = mOption.KMVmakeDPSize(mPopUpLayout.getContext(), 2);

        editlayout.setOrientation(LinearLayout.HORIZONTAL);
        editlayout.setGravity(Gravity.CENTER);
        editlayout.setBackgroundColor(Color.rgb(230, 230, 230));

        // mGetparams is reused for each child; every assignment replaces it, so each view keeps
        // the params object it was given.
        mGetparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mGetparams.weight = 1.0f;
        editlayout.setLayoutParams(mGetparams);

        ImageView editCancleImg = new ImageView(mPopUpLayout.getContext());

        mGetparams = new LinearLayout.LayoutParams((int) (w*0.15), (int)(h*0.7));
        mGetparams.weight = 1.0f;
        mGetparams.gravity = Gravity.CENTER;
        mGetparams.setMargins(margin, margin, margin, margin);
        editCancleImg.setLayoutParams(mGetparams);
        editCancleImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The bitmap is only h*0.06 tall (115 px for h=1920), not h*0.7. CENTER_INSIDE keeps it
        // unscaled and centered in the taller slot.
        editCancleImg.setImageBitmap(KMVkeyEditButtonCanvas(mkmvRes.mKMVPopupEdit[0], (int) (w*0.15), (int)(h*0.06), mCancel));
        KMVEditEvent(editCancleImg);

        TextView edit = new TextView(mPopUpLayout.getContext());
        edit.setTextColor(Color.GRAY);
        edit.setTextSize(30);
        edit.setGravity(Gravity.CENTER);

        mGetparams = new LinearLayout.LayoutParams((int)(w*0.75), (int)(h*0.7));
        mGetparams.gravity = Gravity.CENTER;
        mGetparams.weight = 1.0f;
        edit.setLayoutParams(mGetparams);

        // The create methods store 6 to 29 for a zero or large value, but a negative MaxLength
        // passes through them unchanged and leaves the text without a limit here.
        if (mOption.getKMVkeyMexLength() > 0)
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mOption.getKMVkeyMexLength())});

        ImageView editOKImg = new ImageView(mPopUpLayout.getContext());

        mGetparams = new LinearLayout.LayoutParams((int)(w*0.15), (int)(h*0.7));
        mGetparams.weight = 1.0f;
        mGetparams.gravity = Gravity.CENTER;
        mGetparams.setMargins(margin, margin, margin, margin);
        editOKImg.setLayoutParams(mGetparams);
        editOKImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        editOKImg.setImageBitmap(KMVkeyEditButtonCanvas(mkmvRes.mKMVPopupEdit[1], (int)(w*0.15), (int)(h*0.06), mOK));

        // In full-screen mode the OK button gets no listeners, so it cannot confirm even if it
        // were made visible.
        if (!mKeyFix && !mNumFix) {
            KMVEditEvent(editOKImg);

        }
        TextView security = new TextView(mPopUpLayout.getContext());
        security.setTextColor(Color.WHITE);
        security.setText("보안키패드 작동중");
        security.setGravity(Gravity.CENTER);
        security.setTextSize(20);

        // Full-screen mode hides all three views with GONE, so they take no space. The label is
        // added before them, at index 0, and the row turns a darker background color.
        if (mNumFix || mKeyFix) {
            editCancleImg.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            editOKImg.setVisibility(View.GONE);

            editlayout.addView(security);
            editlayout.setBackgroundColor(Color.parseColor("#837a71"));

        } else if (misNumpad && !mNumFix)
            editOKImg.setVisibility(View.INVISIBLE);

        editlayout.addView(editCancleImg);
        editlayout.addView(edit);
        editlayout.addView(editOKImg);

        // Added before the pad's own views, so it forms the top row of the vertical PopUpLayout.
        PopUpLayout.addView(editlayout);

        return edit;
    }

    /**
     * Views are removed before the dismiss, and the nulls make the next create call build a new
     * layout, window and numeric pad; mkeypadImg is left as it is.
     */
    final void KMVPopUpClose() {
        mPopUpLayout.removeAllViews();
        mPopupWindow.dismiss();
        mPopUpLayout = null;
        mkeyNumPadImg = null;
        mPopupWindow = null;
    }

    // Draws the button image over its scaled background
    private Bitmap KMVkeyEditButtonCanvas(int drawable, int w, int h, int Kinds) {
        Integer Background = 0;

        if (Kinds == mCancel)
            Background = mkmvRes.mKMVPopUPBack[0];
        else if (Kinds == mOK)
            Background = mkmvRes.mKMVPopUPBack[1];
        Bitmap back = BitmapFactory.decodeResource(mActivityContext.getResources(), Background);
        if (back != null) {
            back = Bitmap.createScaledBitmap(back, w, h, true);
        }

        Bitmap image = BitmapFactory.decodeResource(mActivityContext.getResources(), drawable);
        if (image != null) {
            image = Bitmap.createScaledBitmap(image, (int) (w * 0.8), (int) (h * 0.6), true);
        }
        // The output takes the scaled background's size, that is w by h.
        Bitmap finish = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finish);

        canvas.drawBitmap(back, 0, 0, null);
        canvas.drawBitmap(image, (int) (w * 0.1), (int) (h * 0.2), null);

        return finish;
    }

    /**
     * Writes "*" through KMVSetText into each pad's edit that exists, then calls the shared
     * cipher's cleanup.
     */
    public void KMVCleanUp() {

        if (mkeypadImg != null) {

            mkeypadImg.mkmvEdit.KMVSetText("*", 3, 3);
        }
        if (mkeyNumPadImg != null) {
            mkeyNumPadImg.mkmvEdit.KMVSetText("*", 3, 3);
        }

        mCipher.KMVkeyCleanUp();
    }

    /**
     * Order: store the flags and limit, prepare the layout, create or reuse the window, show it,
     * then post the pad build and install the outside-touch handler.
     */
    public void KMVCreatePopNumPad(int MaxLength, KMVkeyNumPadMakeImage.CallBack callback, boolean FullScreen) {
        mNumFix = FullScreen;

        misNumpad = true;

        if (mPopUpLayout == null)
            mPopUpLayout = new LinearLayout(mActivityContext);

        // Clamp example: 40 becomes 29, 0 becomes 6, and 15 stays 15.
        if (MaxLength >= 30)
            MaxLength = 29;
        else if (MaxLength == 0)
            MaxLength = 6;

        if (mOption != null)
            mOption.setKMVkeyMexLength(MaxLength);
        else
            mOption.setKMVkeyMexLength(0);

        mPopUpLayout.setOrientation(LinearLayout.VERTICAL);
        mPopUpLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        LinearLayout.LayoutParams Linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A layout already shown in the window keeps the params the window gave it.
        if (mPopUpLayout.getParent() == null)
            mPopUpLayout.setLayoutParams(Linearparams);

        // An existing window, for example one left by endKMVNumpad or made by the QWERTY path, is
        // reused with its current size and content.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mActivityView, mwidth, (int) (mheight * 0.4), false);

            // mKeyFix from an earlier QWERTY call also counts here, because the two flags are
            // checked together.
            if (!mNumFix && !mKeyFix)
                mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mActivityContext.getResources(), ""));
            mPopupWindow.setContentView(mPopUpLayout);
        }

        mPopupWindow.showAtLocation(mActivityView, Gravity.BOTTOM, 0, -(int) (mheight * 0.4));

        // Builds only when mkeyNumPadImg is null, so repeated calls while a pad exists just show
        // the window again. The edit row is made before the pad so the pad can be bound to its
        // TextView.
        mPopUpLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mkeyNumPadImg == null) {
                    mkeyNumPadImg = new KMVkeyNumPadMakeImage(mPopUpLayout.getContext(), mkmvRes, mCipher, mOption, mPopupWindow, mNumFix);
                    mkeyNumPadImg.setCallBack(callback);

                    TextView txtFocus = KMVMakeEdit(mPopUpLayout, mwidth, mheight);

                    if (mkeyNumPadImg != null) {
                        mkeyNumPadImg.KMVkeyMakeNumPad(mPopUpLayout, txtFocus);
                        // Shuffles the numeric keys once at creation; KMVNumRearray does the same
                        // on request.
                        mkeyNumPadImg.shuffleImage();
                    }
                }
            }
        });
        // Installed on every non-fixed call, so it replaces any earlier interceptor on a reused
        // window.
        if (!mNumFix && !mKeyFix) {
            // Close the popup on a touch outside of it
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Does the same teardown as KMVPopUpClose. Returning false lets the window go
                    // on handling the event.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPopUpLayout.removeAllViews();
                        mPopupWindow.dismiss();
                        mPopUpLayout = null;
                        mkeyNumPadImg = null;
                        mPopupWindow = null;
                    }
                    return false;
                }
            });
        }
        mPopUp = true;
    }

    /**
     * Unlike the numeric path, it rebuilds the pad on every call and treats 0 as 29, not 6.
     */
    public void KMVCreatePopUpQwertyPad(int MaxLength, KMVkeypadMakeImage.CallBack callback, boolean FullScreen) {
        mKeyFix = FullScreen;
        misKeypad = true;
        // Clearing this lets KMVMakeEdit show the OK button for the QWERTY row.
        misNumpad = false;

        if (mPopUpLayout == null)
            this.mPopUpLayout = new LinearLayout(mActivityContext);

        if (MaxLength >= 30 || MaxLength == 0)
            MaxLength = 29;

        if (mOption != null)
            mOption.setKMVkeyMexLength(MaxLength);
        else
            mOption.setKMVkeyMexLength(0);

        if (mPopUpLayout != null) {
            mPopUpLayout.setOrientation(LinearLayout.VERTICAL);
            mPopUpLayout.setBackgroundColor(Color.rgb(255, 255, 255));
            LinearLayout.LayoutParams Linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (mPopUpLayout.getParent() == null)
                mPopUpLayout.setLayoutParams(Linearparams);

            // The post runs after this method returns, so the window below has already been
            // created and shown when the pad is built.
            mPopUpLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mImage != null) {
                        // Loads the popup QWERTY images only if KMVkeyImage reports they are not
                        // already loaded.
                        if (!mImage.KMVGetStatePOPUPImage())
                            mImage.KMVkeyQwertyImage(mPopUpLayout, mAPOPUP);
                    }
                    // The QWERTY pad and its edit row are rebuilt every time this runs, in place of
                    // those shown before.
                    mPopUpLayout.removeAllViews();
                    // A new pad object is made on each run and is handed the current mPopupWindow.
                    mkeypadImg = new KMVkeypadMakeImage(mPopUpLayout.getContext(), mkmvRes, mCipher, mOption, mImage, mPopupWindow, mKeyFix);
                    mkeypadImg.setCallBack(callback);
                    TextView txtFocus = KMVMakeEdit(mPopUpLayout, mwidth, mheight);
                    if (mkeypadImg != null)
                        mkeypadImg.KMVMakekeypad(mPopUpLayout, txtFocus);

                }
            });
        }
        if (mPopupWindow == null) {
            // Not focusable (false), like the numeric window, but 50% of the screen height: 960 px
            // for mheight=1920.
            mPopupWindow = new PopupWindow(mActivityView, mwidth, (int) (mheight * 0.5), false);

            if (!mKeyFix && !mNumFix)
                mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mActivityContext.getResources(), ""));
            mPopupWindow.setContentView(mPopUpLayout);
        }

        mPopupWindow.showAtLocation(mActivityView, Gravity.BOTTOM, 0, -(int) (mheight * 0.5));
        if (!mNumFix && !mKeyFix) {
            // Close the popup on a touch outside of it
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPopUpLayout.removeAllViews();
                        mPopupWindow.dismiss();
                        mPopUpLayout = null;
                        mkeypadImg = null;
                        mPopupWindow = null;
                    }
                    return false;
                }
            });
        }
        // From here on, the edit row's OK button confirms through mkeypadImg.
        mbActivity = true;
    }

    /**
     * These four delegate to the mCipher that both pads received, so they return whatever the pads
     * last fed into it.
     */
    public String KMVGetDecString(String EncVal) {
        return mCipher.KMVGetDecString(EncVal);
    }

    public String KMVGetE2EStr() {
        return mCipher.KMVGetSubmitData();
    }

    public String KMVGetPentaStr() {
        return mCipher.KMVGetPentaSubmitData();
    }

    public String KMVGetPlainStr() {
        return mCipher.KMVGetPlainData();
    }

    /**
     * Reshuffles the QWERTY keys only when a pad exists; otherwise it does nothing.
     */
    public void KMVKeyRearray() {
        if (mkeypadImg != null) {
            mkeypadImg.shuffleImage();
        }
    }

    public void KMVNumRearray() {
        if (mkeyNumPadImg != null) {
            mkeyNumPadImg.shuffleImage();
        }
    }

    /**
     * Does nothing unless a QWERTY pad exists. It dismisses the pad's window and then this view's
     * window, clearing the layout and the window fields.
     */
    public void endKMVKeypad() {
        if (mkeypadImg != null) {
            mkeypadImg.mKMVkeypadLayout.removeAllViews();
            mkeypadImg.mPopUpWindow.dismiss();

            if (mPopUpLayout != null) {
                mPopUpLayout.removeAllViews();
                mPopUpLayout = null;
            }
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            // The numeric pad reference is cleared here; mkeypadImg keeps its value.
            mkeyNumPadImg = null;
        }
    }

    /**
     * Leaves mPopUpLayout and mPopupWindow set. A later KMVCreatePopNumPad reuses that window and
     * builds a new pad in it.
     */
    public void endKMVNumpad() {
        if (mkeyNumPadImg != null) {
            // The pad's layout is emptied before its window is dismissed. Nulling mkeyNumPadImg
            // lets the null check in KMVCreatePopNumPad's posted task build a new pad.
            mkeyNumPadImg.mkmvNumPadLayout.removeAllViews();
            mkeyNumPadImg.mPopupWindow.dismiss();
            mkeyNumPadImg = null;
        }
    }

}
