/*
 * Builds a keypad entry screen in code, on top of the root layout from activity_kmvkey_ex. It
 * reads a KMVkeyOption from the launching intent and picks prompt text by keypad type; type 1 also
 * adds a title and a divider. It then stacks an input frame (edit background, length-limited text
 * view and clear icon), an OK/Cancel row whose images are two bitmaps drawn on top of each other,
 * and a spacer. Fixed sizes go through LayoutParams and KMVmakeDPSize as dp, while the main blocks
 * are sized as fractions of the display's pixel size. It finishes by starting a KMVkeyImageHandler
 * with this activity, the shared resources and that pixel size.
 */
package kr.co.ixdador.kmvkeypad.Init;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.ixdador.kmvkeypad.Main.KMVkeyImageHandler;
import kr.co.ixdador.kmvkeypad.Main.KMVkeyOption;
import kr.co.ixdador.kmvkeypad.Main.KMVkeypadView;
import kr.co.ixdador.kmvkeypad.R;

public class KMVkeyActivityEx extends AppCompatActivity {

    //저장된 키패드 뷰 정보
    private KMVkeypadView kmvkeypadView;
    /**
     * Created in onCreate only when still null, then passed to the KMVkeyImageHandler.
     */
    private KMVkeyResources kmvkeyRes;
    
    /**
     * Both values are raw pixels from display metrics, not dp; the fractional sizes in onCreate
     * multiply them directly.
     */
    private int mWidth; // 윈도우의 넓이
    private int mHeight;//윈도우의 높이

    public LinearLayout mKMVActivityLayout;//최상위 레이아웃
    private LinearLayout mKMVActivityButtonLayout;//버튼 레이아웃
    /**
     * Holds the edit background, the password text and the clear icon as overlapping children; a
     * RelativeLayout draws later children over earlier ones.
     */
    private RelativeLayout mKMVActivityFrameLayout;
    
    //inputFilter의 최대 길이 위해서...
    private InputFilter[] mkmvfilterArray;
    
    //공용 전역
    private TextView mKMVActivityTitle;//타이틀 
    private View mKMVActivityLine;
    private TextView mKMVActivityText;//메인 텍스트 뷰
    /**
     * Filled only for keypad type 1 (qwertyTop, qwertyMid) or type 2 (numTop); other types leave
     * these null.
     */
    private String qwertyTop;
    private String qwertyMid;
    private String numTop;

    /**
     * Shows the entered text; when the option gives a positive maximum length, a LengthFilter caps
     * it.
     */
    public TextView mKMVActivityEditPassword;
    public ImageView mKMVActivityEdit;
    public ImageView mKMVActivityClearButton;
    public ImageView mKMVActivityOK;
    public ImageView mKMVActivityCancel;

    private DisplayMetrics mKMVActivitydm; //안드로이드 dp 사이즈 변경을 핸한 객체

    public LinearLayout mKMVUILayout;
    public LinearLayout mKMVEmptyLayout;

    /**
     * Scratch params: each step assigns a new object to it before setting it on a view, so views
     * do not share one instance.
     */
    public LinearLayout.LayoutParams mGetparams;

    public KMVkeyOption mkmvkeyOption;//어떤 옵션을 생성하는지 정보를 담고 있는 객체
    private Intent mkmvGetIntent; //KMVkey액티비티의 정보 객체


    //뷰 정보 생성
    public LinearLayout.LayoutParams LayoutParams(int width, int height)
    {
    	// A size of 0 means FILL_PARENT, and any other value is taken as dp; for example 52 at
    	// density 2.0 becomes 104 px.
    	LinearLayout.LayoutParams params;
    	
        if(width == 0)
        	width = LinearLayout.LayoutParams.FILL_PARENT;
        else
        	width = KMVmakeDPSize(width);
        
        if(height == 0) 
        	height = LinearLayout.LayoutParams.FILL_PARENT;
        else
        	height = KMVmakeDPSize(height);
        
        params = new LinearLayout.LayoutParams(width, height);
        
        return params;
    }

    /**
     * Returns null when either drawable fails to decode; callers pass that straight to
     * setImageBitmap.
     */
    public Bitmap KMVMakeButtonImg(int param_img, int param_img2){

        Bitmap img = BitmapFactory.decodeResource(getResources(), param_img);
        Bitmap img2 = BitmapFactory.decodeResource(getResources(), param_img2);
        Bitmap agImg = null;

        if (img != null && img2 != null) {
            int width = img.getWidth();
            int height = img.getHeight();

            int width2 = img2.getWidth();
            int height2 = img2.getHeight();

            // Scaling to each bitmap's own size keeps the dimensions unchanged and yields a
            // separate bitmap to draw from.
            Bitmap resizeImg1 = Bitmap.createScaledBitmap(img, width, height, true);
            Bitmap resizeImg2 = Bitmap.createScaledBitmap(img2, width2, height2, true);
            // The canvas has the size of the first image, so any part of the overlay beyond its
            // edges is cut off.
            agImg = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(agImg);

            canvas.drawBitmap(resizeImg1, 0, 0, null);
            // The overlay is offset by a third of the width and a quarter of the height; for a
            // 300x120 base it starts at (100, 30).
            canvas.drawBitmap(resizeImg2, width / 3, height / 4, null);
        }

        return agImg;

    }



    //dp 사이즈 변환
    public int KMVmakeDPSize(int input)
    {
        /* converts dps to pixel -- used when setting width and height */

        /* scale is the screen density in pixels per one dp */
    	mKMVActivitydm = getResources().getDisplayMetrics();
        // Math.round rounds half up, so 10 dp at density 2.75 gives 27.5 and then 28 px.
        float scale = mKMVActivitydm.density;
        return Math.round(input * scale);
    }
    
    //Layer 전체 배경 색상
    public void SetBackGroundColor(int id, int red, int green, int blue)
    {
    	// findViewById only works once setContentView has run, so this must not be called before
    	// that.
    	mKMVActivityLayout = findViewById(id);
    	mKMVActivityLayout.setBackgroundColor(Color.rgb(red, green, blue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mKMVkeyTheme;//keypad 테마 호출각

        // Window features must be requested before setContentView, which is the next step.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kmvkey_ex);

        //현재 디스플레이 정보 측정
        DisplayMetrics mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        
        //현재 디스플레이 길이 얻기
        mWidth = mDisplayMetrics.widthPixels;
        // The application context's metrics give the full display size, used below as the basis
        // for the 40% block, the 90% by 11% frame and the spacer.
        mHeight = mDisplayMetrics.heightPixels;
        
        //레이아웃 대상 전체 길이로 설정
        mKMVActivityLayout = findViewById(R.id.activity_kmvkey_ex);
        SetBackGroundColor(R.id.activity_kmvkey_ex, 255, 255, 255);
        
        mkmvGetIntent  = getIntent();
        // The extra must be present; if it is missing this yields null and the next line throws
        // NullPointerException.
        mkmvkeyOption = (KMVkeyOption)mkmvGetIntent.getSerializableExtra("KMVkeyOption");
        mKMVkeyTheme = mkmvkeyOption.getKMVKeypadType();

        mKMVUILayout = new LinearLayout(this);
        // Full width and 40% of the display height, with weight 4; on a 1080x1920 display that is
        // 1080x768.
        mGetparams = new LinearLayout.LayoutParams(mWidth, (int)(mHeight*0.4));
        mGetparams.gravity = Gravity.CENTER;
        mGetparams.weight = 4;

        mKMVUILayout.setOrientation(LinearLayout.VERTICAL);
        mKMVUILayout.setLayoutParams(mGetparams);

        mKMVActivityText = new TextView(this);

        // Type 2 shows only numTop as the prompt; type 1 shows qwertyMid and also builds a title
        // and divider; any other type leaves the prompt empty.
        if(mKMVkeyTheme == 2) {
            numTop = mkmvkeyOption.getKMVKeypadnumTop();
            if(numTop!=null)
                mKMVActivityText.setText(numTop);
        }
        else if (mKMVkeyTheme== 1){
            qwertyMid=mkmvkeyOption.getKMVKeypadqwertyMid();
            if(qwertyMid!=null)
                mKMVActivityText.setText(qwertyMid);

            mKMVActivityTitle = new TextView(this);

            qwertyTop=mkmvkeyOption.getKMVKeypadqwertyTop();
            if(qwertyTop!=null)
                mKMVActivityTitle.setText((mkmvkeyOption.getKMVKeypadqwertyTop()));
            
            //레이아웃 구성
            mGetparams = LayoutParams( 0, 52);
            mKMVActivityTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf"));//글씨체 
            mKMVActivityTitle.setTextSize(20);//글씨크기
            mKMVActivityTitle.setTextColor(Color.rgb(51, 51, 51));//글씨 색
            mKMVActivityTitle.setGravity(Gravity.CENTER);
            mKMVActivityTitle.setLayoutParams(mGetparams);

            mKMVActivityLine = new View(this);
            mGetparams = LayoutParams(0, 1);
            mKMVActivityLine.setBackgroundColor(Color.rgb(221, 221, 221));
            mKMVActivityLine.setLayoutParams(mGetparams);

        }

        mKMVActivityText.setTextSize(25);
        mKMVActivityText.setTextColor(Color.GRAY);
        mKMVActivityText.setGravity(Gravity.CENTER);
        // The prompt keeps 50 dp as its base height, and weight 1 lets it share leftover vertical
        // space with the frame and button row.
        mGetparams = LayoutParams(0, 50);
        mGetparams.weight = 1;
        mKMVActivityText.setLayoutParams(mGetparams);

        mKMVActivityFrameLayout = new RelativeLayout(this);
        // 90% of the width by 11% of the height with 10 dp side margins; on 1080x1920 that is
        // 972x211 px.
        mGetparams = new LinearLayout.LayoutParams((int)(mWidth * 0.9), (int)(mHeight * 0.11));
        mGetparams.setMargins(KMVmakeDPSize(10),0, KMVmakeDPSize(10),0);
        mGetparams.gravity = Gravity.CENTER;
        mGetparams.weight = 1;
        mKMVActivityFrameLayout.setLayoutParams(mGetparams);

        mKMVActivityEdit = new ImageView(this);
        mKMVActivityEdit.setImageResource(R.drawable.kmv_edit);
        mGetparams = new LinearLayout.LayoutParams((int)(mWidth * 0.9), (int)(mHeight * 0.11));
        mGetparams.gravity = Gravity.CENTER;
        mKMVActivityEdit.setLayoutParams(mGetparams);


        mKMVActivityClearButton = new ImageView(this);
        mKMVActivityClearButton.setImageResource(R.drawable.kmv_clear);

        // The clear icon is 10% of the width, as tall as the frame, and pinned to its right edge,
        // so it sits over the right end of the edit image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(mWidth * 0.1), (int)(mHeight * 0.11));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mKMVActivityClearButton.setLayoutParams(params);


        mKMVActivityEditPassword = new TextView(this);
        mKMVActivityEditPassword.setTextColor(Color.GRAY);
        mKMVActivityEditPassword.setTextSize(30);
        mKMVActivityEditPassword.setGravity(Gravity.CENTER);

        mGetparams = new LinearLayout.LayoutParams((int)(mWidth * 0.9), (int)(mHeight * 0.11));
        mGetparams.gravity = Gravity.CENTER;
        mKMVActivityEditPassword.setLayoutParams(mGetparams);


        // Only a positive value installs the filter; zero or less leaves the length unlimited.
        if(mkmvkeyOption.getKMVkeyMexLength()>0)
        {
            mkmvfilterArray = new InputFilter[1];
            mkmvfilterArray[0]= new InputFilter.LengthFilter(mkmvkeyOption.getKMVkeyMexLength());
            mKMVActivityEditPassword.setFilters(mkmvfilterArray);
        }

        mKMVActivityButtonLayout = new LinearLayout(this);
        // Button row is 80 dp tall, full width, and lays out its children horizontally.
        mGetparams = LayoutParams(0,80);
        mGetparams.weight = 1;
        mKMVActivityButtonLayout.setLayoutParams(mGetparams);
        mKMVActivityButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mKMVActivityButtonLayout.setOrientation(LinearLayout.HORIZONTAL);


        mKMVActivityOK = new ImageView(this);
        // Zero sizes become FILL_PARENT; with weight 1 each, OK and Cancel split the row, with 50
        // dp outer margins and 3 dp between them.
        mGetparams = LayoutParams(0,0);
        mGetparams.weight = 1;
        mGetparams.setMargins(KMVmakeDPSize(50),0, KMVmakeDPSize(3),0 );
        mKMVActivityOK.setLayoutParams(mGetparams);
        mKMVActivityOK.setImageBitmap(KMVMakeButtonImg(R.drawable.kmv_back_ob, R.drawable.kmv_ob));

        mKMVActivityCancel = new ImageView(this);
        mGetparams = LayoutParams(0,0);
        mGetparams.weight = 1;
        mGetparams.setMargins(KMVmakeDPSize(3),0, KMVmakeDPSize(50),0 );
        mKMVActivityCancel.setLayoutParams(mGetparams);
        mKMVActivityCancel.setImageBitmap(KMVMakeButtonImg(R.drawable.kmv_back_cb, R.drawable.kmv_cb));


        // The title and divider exist only for type 1, so these checks keep other types from
        // adding null views.
        if(mKMVActivityTitle != null)
            mKMVUILayout.addView(mKMVActivityTitle);
        if(mKMVActivityLine != null)
            mKMVUILayout.addView(mKMVActivityLine);
        mKMVUILayout.addView(mKMVActivityText);
        mKMVUILayout.addView(mKMVActivityFrameLayout);
        mKMVUILayout.addView(mKMVActivityButtonLayout);

        // The order sets the drawing order: the password text draws over the edit image, and the
        // clear icon over both.
        mKMVActivityFrameLayout.addView(mKMVActivityEdit);
        mKMVActivityFrameLayout.addView(mKMVActivityEditPassword);
        mKMVActivityFrameLayout.addView(mKMVActivityClearButton);

        mKMVActivityButtonLayout.addView(mKMVActivityOK);
        mKMVActivityButtonLayout.addView(mKMVActivityCancel);

        mKMVEmptyLayout = new LinearLayout(this);

        // The spacer is 10% of the height with weight 1 for type 1 and 20% with weight 2 for type
        // 2; any other type keeps the params last built, those of the Cancel button.
        if (mKMVkeyTheme == 1){
            mGetparams = new LinearLayout.LayoutParams(mWidth, (int)(mHeight*0.1));
            mGetparams.weight = 1;
        }
        else if (mKMVkeyTheme == 2){
            mGetparams = new LinearLayout.LayoutParams(mWidth, (int)(mHeight*0.2));
            mGetparams.weight = 2;
        }

        mKMVEmptyLayout.setLayoutParams(mGetparams);

        mKMVActivityLayout.addView(mKMVUILayout);
        mKMVActivityLayout.addView(mKMVEmptyLayout);

        setContentView(mKMVActivityLayout);


        //최초 레이아웃 구성 정보를 가져오지 못했으면 구성하고, 레이아웃 구성 정보가 있으면 스킵
        if(kmvkeyRes == null)
            kmvkeyRes = new KMVkeyResources();
        // The handler receives this activity, the resources object, the layout's context and the
        // pixel size of the display, and starts with execute().
        if(kmvkeypadView ==null)
        {
            KMVkeyImageHandler mKMVImageHandler = new KMVkeyImageHandler(this, kmvkeyRes, mKMVActivityLayout.getContext(), mWidth, mHeight);
            mKMVImageHandler.execute();
        }

    }

}
