/*
 * Draws its image as a rounded rectangle over an orange rounded background. It can also fetch a
 * head image from a URL into the Cocos2dx file directory and then show it. startDonwn starts a
 * DownloadThread, which saves the image to <name>head.jpg and then posts the name to mHander; the
 * handler reads the same path and sets that file as the image. On every draw, onDraw passes the
 * drawable's pixels through getCroppedBitmap, whose mask offsets come from setRectFSize.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RectangleView extends ImageView {

    private float right;
    private float left;
    private float top;
    private float bottom;
    private Paint paint = new Paint();

    public RectangleView(Context context) {
        this(context, null);
    }

    public RectangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    /**
     * The Handler is created without a looper argument, so it runs on the thread that built the
     * view. This lets setImageDrawable run off the download thread.
     */
    private Handler mHander = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			String name = (String) msg.obj;
			String path = Cocos2dxHelper.sFileDirectory+"/"+name+"head.jpg";
			// If the file is missing, createFromPath returns null and onDraw then draws nothing.
			Drawable img = Drawable.createFromPath(path);
            setImageDrawable(img);
		};
	};

    private Bitmap sbmp;

    public Bitmap getCroppedBitmap(Bitmap bitmap, int w, int h, int r) {

        // The image is scaled to exactly w by h, so the output matches the view size that onDraw
        // passes in.
        if (bitmap.getWidth() != w || bitmap.getHeight() != h)
            sbmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
        else
            sbmp = bitmap;

        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, sbmp.getWidth(),
                sbmp.getHeight());
        // left and top move the mask's corner, while right and bottom are added to its size. With
        // all four at zero the mask covers 0,0 to w,h; setRectFSize(5,5,0,0) insets only the
        // top-left corner.
        final RectF rectF = new RectF(left, top, right + sbmp.getWidth(), bottom + sbmp.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawRoundRect(rectF, r, r, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was painted, so everything
        // outside it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);

        return output;
    }

    /**
     * super.onDraw is never called, so only this drawing appears, and a drawable that is not a
     * BitmapDrawable draws nothing.
     */
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 164, 33));
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);

            int w = getWidth(), h = getHeight();

            RectF bounds = new RectF(0, 0, w, h);
            Bitmap roundBitmap = getCroppedBitmap(bitmap, w, h, 10);
            canvas.drawARGB(0, 0, 0, 0);
            // The orange rectangle uses the same radius of 10 as the mask, so it shows only
            // through the transparent parts of the image.
            canvas.drawRoundRect(bounds, 10, 10, paint);
            // draw bitmap
            canvas.drawBitmap(roundBitmap, 0, 0, null);
        }
    }

    public void setRectFSize(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void startDonwn(String url,String name){
        new DownloadThread(url, name, mHander).start();
    }

    class DownloadThread extends Thread {

        private String url;
        private Handler handler;
        private String name;

        public DownloadThread(String url, String n, Handler handler) {
            this.url = url;
            this.handler = handler;
            name = n;
        }

        public void download(String address) {
            InputStream stream = null;
            FileOutputStream fos = null;
            String path = Cocos2dxHelper.sFileDirectory + "/" + name
                    + "head" + ".jpg";
            try {
                // 声明URL对象, 并置URL指向要下载的文件
                URL url = new URL(address);
                // 创建联接对象
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // 设置超时间为6秒
                conn.setConnectTimeout(6 * 1000);
                // 构造输入流
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // Only the connect step has a timeout; no read timeout is set here.
                conn.connect();
                stream = conn.getInputStream();
                BufferedInputStream bstream = new BufferedInputStream(stream);

                fos = new FileOutputStream(new File(path));
                int len = 0;
                byte[] buf = new byte[1024];
                // Copies the data in chunks of up to 1024 bytes until the stream ends.
                while ((len = bstream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                stream.close();
                bstream.close();
                fos.close();
            } catch (Exception e) {e.printStackTrace();
                try {
                    if (stream != null) stream.close();
                    if (fos != null) {
                        fos.close();
                        // A part-written head is removed, so it is not shown as a whole one.
                        new File(path).delete();
                    }
                } catch (Exception closeError) {
                }
            }
        }

        @Override
        public void run() {
            download(url);
            // The message is sent whether or not the download succeeded, so the handler tries to
            // load the file either way.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = name;
            handler.sendMessage(msg);
        }
    }



}
