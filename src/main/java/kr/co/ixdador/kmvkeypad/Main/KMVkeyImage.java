/*
 * Builds the scaled key bitmaps for a 42-key keypad from resource ids held in KMVkeyResources.
 * KMVkeyQwertyImage reads the layout's size into mWidth and mHeight, decodes and scales six key
 * backgrounds into mResizeBack, then composes each key through KMVCreateReSizeImg and
 * KMVCreateCanvasBitImg. Those two helpers depend on mWidth, mHeight and mResizeBack, so
 * KMVkeyQwertyImage must run first. The results go into the mA arrays for NumView 1 or the mP
 * arrays for NumView 2, and a flag records that the set exists.
 */
package kr.co.ixdador.kmvkeypad.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.ixdador.kmvkeypad.Init.KMVkeyResources;

public class KMVkeyImage  extends AppCompatActivity {
	/**
	 * The mA arrays are filled for NumView 1 and the mP arrays for NumView 2, each indexed by key
	 * 0 to 41, with low, upper and special faces kept separately.
	 */
	public Bitmap[] mABmLowImg;
	public Bitmap[] mABmUpperImg;
	public Bitmap[] mABmSpecialImg;
	public Bitmap[] mPBmLowImg;
	public Bitmap[] mPBmUpperImg;
	public Bitmap[] mPBmSpecialImg;
	private KMVkeyResources mkmvRes;
	private int mHeight = 0;
	private int mWidth = 0;
	/**
	 * Set once the NumView 1 arrays are built, so a caller can skip rebuilding them.
	 */
	private boolean mbActivityAlreadyImg = false;
	private boolean mbPOPUPAlreadyIm = false;

	/**
	 * mBackRes holds the decoded backgrounds and mResizeBack the same six scaled to key widths.
	 */
	private Bitmap [] mBackRes;
	private Bitmap [] mResizeBack;

	private Context mcontext;

	/**
	 * NumView values: 1 gives each row a fifth of the layout height, 2 gives each row a sixth.
	 */
	private static final int mActivity = 1;
	private static final int mAPOPUP = 2;

	/**
	 * Decodes with BitmapFactory, which returns null when the resource cannot be decoded.
	 */
	private Bitmap KMVCallBitmapImg(int id){
		return BitmapFactory.decodeResource(mcontext.getResources(), id);
	}

/**
 * Draws key face imageId onto the background for key index keyIndex. mResizeBack must already be filled
 * by KMVkeyQwertyImage. The canvas takes the background's size, so Width and Height must match the
 * widths used there.
 */
private Bitmap KMVCreateCanvasBitImg(int imageId, int Width, int Height, int keyIndex) {
	Bitmap img;
	int newWidth = 0;
	int newHeight = 0;
	// Keys 0 to 9 use background 0, while keys 10 to 28 and 30 to 36 use background 1.
	if (keyIndex < 29 || (keyIndex > 29 && keyIndex < 37)) {
		if(keyIndex < 10)
			img = mResizeBack[0];	// 숫자판
		else
			img = mResizeBack[1];
			// Both branches above run these two lines, because only the img assignment belongs to
			// the else. The face is scaled to three quarters of the height and drawn at Height/8,
			// so Height 200 gives a 150-high face at y 25, centred vertically.
			newHeight = Height - Height / 4;
			newWidth = Width;
	} else if (keyIndex == 29 || keyIndex == 37) {
		// Keys 29 and 37 shrink the face on both axes. With Width 150 and Height 200 the face is
		// 113 by 150, drawn at (18, 25).
		img = mResizeBack[2];
			newHeight = Height - Height / 4;
			newWidth = Width - Width / 4;
	} else if (keyIndex == 38 || keyIndex == 39) {
		// Keys 38 to 41 fill their whole background and are drawn at the origin.
		img = mResizeBack[3];
			newHeight = Height;
			newWidth = Width;
	} else if (keyIndex == 40) {
		img = mResizeBack[4];
			newHeight = Height;
			newWidth = Width;
	} else if (keyIndex == 41) {
		img = mResizeBack[5];
			newHeight = Height;
			newWidth = Width;
	} else {
		img = null;
	}
	Bitmap bitmapImg = KMVCallBitmapImg(imageId);
	Bitmap resizebitmap = null;
	if (bitmapImg != null) {
		resizebitmap = KMVResizeBitmapImg(bitmapImg,newWidth,newHeight);
	}
	int width = img.getWidth();
	int height = img.getHeight();
	Bitmap canvasBImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(canvasBImg);
	canvas.drawBitmap(img, 0.0f, 0.0f, null);
	if (keyIndex == 29 || keyIndex == 37) {
		canvas.drawBitmap(resizebitmap, Width / 8, Height / 8, null);
	} else if (keyIndex == 38 || keyIndex == 39 || keyIndex == 40 || keyIndex == 41) {
		canvas.drawBitmap(resizebitmap, 0.0f, 0.0f, null);
	} else {
		canvas.drawBitmap(resizebitmap, 0.0f, (float) (Height / 8), null);
	}
	return canvasBImg;
}

/**
 * Here keyIndex comes first and imageId second; they swap places in the call below. Widths
 * are multiples of the cell mWidth/11. Example: mWidth 1100 gives a 100 cell, so key 29 is 150, 38
 * is 200, 41 is 300 and 40 is 400.
 */
private Bitmap KMVCreateReSizeImg(int keyIndex, int imageId, int NumView) {
	// Row height depends on NumView. With mHeight 1000, NumView 1 gives 200 and NumView 2 gives
	// 166.
	int newWidth = mWidth / 11;
	int newHeight = 0;
	if ( mActivity == NumView ) {
		newHeight = mHeight / 5;
	}else if ( mAPOPUP == NumView ) {
		newHeight = mHeight / 6;
	}
	if (keyIndex < 29 || (keyIndex > 29 && keyIndex < 37)) {
		newWidth = mWidth / 11;
	} else if (keyIndex == 29 || keyIndex == 37) {
		newWidth = (mWidth / 11) + (newWidth / 2);
	} else if (keyIndex == 38 || keyIndex == 39) {
		newWidth = (mWidth / 11) + newWidth;
	} else if (keyIndex == 40) {
		newWidth = (mWidth / 11) + (newWidth * 3);
	} else if (keyIndex == 41) {
		newWidth = (mWidth / 11) + (newWidth * 2);
	} else {
		newWidth = 0;
	}
	return KMVCreateCanvasBitImg(imageId, newWidth, newHeight, keyIndex);
}

private Bitmap KMVResizeBitmapImg(Bitmap img, int width, int height) {
	// Passing true filters the image while scaling.
	return Bitmap.createScaledBitmap(img, width, height, true);
}

public boolean KMVGetStateActivityImage(){
	return mbActivityAlreadyImg;
}

public boolean KMVGetStatePOPUPImage(){
	return mbPOPUPAlreadyIm;
}

public KMVkeyImage(Context context,KMVkeyResources Resoure){
	mcontext = context;
	mkmvRes = Resoure;
}

public void KMVkeyQwertyImage(LinearLayout keypadobj, int NumView) {
	// The layout must already be measured. KMVkeypadView calls this from a posted Runnable for
	// that reason.
	mWidth = keypadobj.getWidth();
	mHeight = keypadobj.getHeight();
		int newUpperBackHeight = 0;
		// Recreated on each call, so the backgrounds always match the current layout size.
		mBackRes = new Bitmap [6];
		mResizeBack = new Bitmap[6];
		int BackGroundWidth = mWidth / 11;
		if ( mActivity == NumView ) {
			newUpperBackHeight =  mHeight / 5 ;
		}else if ( mAPOPUP == NumView ) {
			newUpperBackHeight =  mHeight / 6 ;
		}
		// Slot 3 is decoded three times so that indices 3, 4 and 5 can each be scaled to their own
		// width.
		mBackRes[0] = KMVCallBitmapImg(mkmvRes.mKMVkeyBackImg[0]);
		mBackRes[1] = KMVCallBitmapImg(mkmvRes.mKMVkeyBackImg[1]);
		mBackRes[2] = KMVCallBitmapImg(mkmvRes.mKMVkeyBackImg[2]);
		mBackRes[3] = KMVCallBitmapImg(mkmvRes.mKMVkeyBackImg[3]);
		mBackRes[4] = KMVCallBitmapImg(mkmvRes.mKMVkeyBackImg[3]);
		mBackRes[5] = KMVCallBitmapImg(mkmvRes.mKMVkeyBackImg[3]);

		// The widths are 1, 1, 1.5, 2, 4 and 3 cells. They match the widths that
		// KMVCreateReSizeImg gives keys 29/37, 38/39, 40 and 41, as the canvas-drawing step
		// requires.
		mResizeBack[0] = KMVResizeBitmapImg(mBackRes[0],(mWidth / 11), newUpperBackHeight);
		mResizeBack[1] = KMVResizeBitmapImg(mBackRes[1],(mWidth / 11), newUpperBackHeight);
		mResizeBack[2] = KMVResizeBitmapImg(mBackRes[2],(mWidth / 11 + (BackGroundWidth / 2)), newUpperBackHeight);
		mResizeBack[3] = KMVResizeBitmapImg(mBackRes[3],(mWidth / 11 + (BackGroundWidth * 1)), newUpperBackHeight);
		mResizeBack[4] = KMVResizeBitmapImg(mBackRes[4],(mWidth / 11 + (BackGroundWidth * 3)), newUpperBackHeight);
		mResizeBack[5] = KMVResizeBitmapImg(mBackRes[5],(mWidth / 11 + (BackGroundWidth * 2)), newUpperBackHeight);

		// Output arrays are allocated only once. Each call overwrites all 42 slots of all three
		// arrays, using the resource id at the same index.
		if(mActivity == NumView){
			if (mABmLowImg == null) {
				mABmLowImg = new Bitmap[42];
			}
			if (mABmUpperImg == null) {
				mABmUpperImg = new Bitmap[42];
			}
			if (mABmSpecialImg == null) {
				mABmSpecialImg = new Bitmap[42];
			}
			int i = 0;
			while (i < 42) {
				mABmLowImg[i] = KMVCreateReSizeImg(i, mkmvRes.mKMVkeyLowImg[i], NumView);
				mABmUpperImg[i] = KMVCreateReSizeImg(i, mkmvRes.mKMVkeyUpperImg[i], NumView);
				mABmSpecialImg[i] = KMVCreateReSizeImg(i, mkmvRes.mKMVkeySpecialImg[i], NumView);
				i++;
			}
			mbActivityAlreadyImg = true;
		}else if(mAPOPUP == NumView){
			if (mPBmLowImg == null) {
				mPBmLowImg = new Bitmap[42];
			}
			if (mPBmUpperImg == null) {
				mPBmUpperImg = new Bitmap[42];
			}
			if (mPBmSpecialImg == null) {
				mPBmSpecialImg = new Bitmap[42];
			}
			int i =0;
			while (i < 42) {
				mPBmLowImg[i] = KMVCreateReSizeImg(i, mkmvRes.mKMVkeyLowImg[i], NumView);
				mPBmUpperImg[i] = KMVCreateReSizeImg(i, mkmvRes.mKMVkeyUpperImg[i], NumView);
				mPBmSpecialImg[i] = KMVCreateReSizeImg(i, mkmvRes.mKMVkeySpecialImg[i], NumView);
				i++;
			}
			mbPOPUPAlreadyIm = true;
		}
		}
}
