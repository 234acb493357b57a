/*
 * An AsyncTask whose background step only calls publishProgress, so the keypad is built by
 * KMVMakeKeyPad in onProgressUpdate on the UI thread. The KMVkeypadView is created eagerly in the
 * constructor, and that also attaches the OK, Cancel and Clear listeners.
 */
package kr.co.ixdador.kmvkeypad.Main;

import android.content.Context;
import android.os.AsyncTask;

import kr.co.ixdador.kmvkeypad.Init.KMVkeyActivityEx;
import kr.co.ixdador.kmvkeypad.Init.KMVkeyResources;

public class KMVkeyImageHandler extends AsyncTask<Void, Void, Void> {
    public KMVkeypadView mKMVKeypadView;
    private int mwidth = 0;
    private int mheight = 0;

    public KMVkeyImageHandler(KMVkeyActivityEx mainActivity,KMVkeyResources Resource, Context context,int width, int height){
        mwidth = width;
        mheight = height;
        mKMVKeypadView = new KMVkeypadView(mainActivity, Resource, context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // onProgressUpdate runs on the main thread, where the view work must happen.
        publishProgress();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        mKMVKeypadView.KMVMakeKeyPad(mwidth,mheight);
    }
}
