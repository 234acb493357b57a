/*
 * Shows keypad input in a TextView and hides it after a delay. KMVSetText appends, deletes or
 * clears text, can draw the newest character as an image, and schedules a masking message on the
 * handler built in the constructor. When that message arrives, the whole text is replaced by one
 * '*' per character.
 */
package kr.co.ixdador.kmvkeypad.Main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.ixdador.kmvkeypad.Init.KMVkeyResources;

public class KMVkeyEditView extends AppCompatActivity{
    private Context mcontext;
    private static final int mSpaceKey = 1;
    private static final int mBackkey =2;
    private KMVkeyResources mkmvRes;
    private ImageView meditView;
    TextView mtextview;
    int mtextLength = 0;
    private static final int mBack = 2;
    private static final int mClear = 3;
    private Handler mHandler=null;
    private static final int minput =1;
    private boolean bfirstText = true;

    public KMVkeyEditView(Context context, KMVkeyResources kmvRes, ImageView editView, TextView textview) {
        mcontext = context;
        mkmvRes = kmvRes;
        meditView = editView;
        mtextview = textview;
        KMVEditPWDHandler();
    }

    /* 키패드 입력시 커스텀 EditView: 입력 2초 후 문자를 '*'로 가림 */
    private void KMVEditPWDHandler(){
        // Masks on the first pending message and then removes the rest. For calls at 0, 1 and 1.5
        // seconds, masking therefore happens at 2 seconds, two seconds after the earliest unmasked
        // call rather than the latest.
        if (mHandler == null) {
            mHandler = new Handler() {
                public void handleMessage (Message m){
                    if (m.what==minput){
                        String minputstring ="";
                        mtextLength = mtextview.getText().length();
                        if (mtextLength > 0){
                            for (int i = 0 ; i < mtextLength;i++){
                                minputstring =minputstring + "*";
                            }
                        }
                        mtextview.setText(minputstring);
                        this.removeMessages(minput);
                    }
                }
            };
        }
    }

    /**
     * Mode 1 appends strValue, mode 2 drops the last character and mode 3 empties the field; other
     * modes still restyle and reschedule masking. In mode 1, an imgvalue of 1 or 2 means plain
     * text and any other value is treated as a drawable id over the last character. The text is
     * rebuilt from getText().toString(), so earlier spans are lost and only the newest character
     * shows an image.
     */
    public void KMVSetText(String strValue ,int Mode, int imgvalue) {

        String text = mtextview.getText().toString();

        int ntextlength = text.length();

        if (Mode == 1) {
            text = text + strValue;
            if (imgvalue == 2 || imgvalue== 1) {
                this.mtextview.setText(text);
            } else {
                SpannableString editspan = new SpannableString(text);
                ImageView imageview = new ImageView(mcontext);
                imageview.setImageResource(imgvalue);
                Drawable d = imageview.getDrawable();
                d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan is = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);
                // Only the first image in this view uses the resource-id ImageSpan constructor;
                // later ones use the drawable sized to its intrinsic bounds with baseline
                // alignment.
                if (bfirstText) {
                    is = new ImageSpan(mcontext, imgvalue);
                    editspan.setSpan(is,editspan.length()-1,editspan.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bfirstText=false;

                } else {
                    editspan.setSpan(is,editspan.length()-1,editspan.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                this.mtextview.setText(editspan);

            }
        } else if (Mode == mBack) {
            if (ntextlength >0){
                text = text.substring(0,ntextlength-1);
            } else if (ntextlength==1 || ntextlength==0){
                text = "";
            }
            this.mtextview.setText(text);
        } else if (Mode==mClear) {
            text ="";
            this.mtextview.setText(text);
        }
        if (this.mtextview != null) {
            this.mtextview.setTextSize(25);
            this.mtextview.setGravity(Gravity.CENTER);
            this.mtextview.invalidate();
        }
        if (this.meditView != null) {
            this.meditView.invalidate();
        }
        if (mHandler!=null){
            mHandler.sendEmptyMessageDelayed(minput,2000);
        }
    }


    /**
     * After masking, this counts asterisks, which matches the earlier character count.
     */
    public int KMVGetLength() {
        return this.mtextview.getText().toString().length();
    }
}
