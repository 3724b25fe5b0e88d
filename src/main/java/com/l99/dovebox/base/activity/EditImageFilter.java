/*
 * Hosts an image editor screen inside a given Activity. It loads the image passed under
 * "image_path" and shows it in a GLSurfaceView, where the user can pick an android.media.effect
 * filter from a one-row grid or rotate in quarter turns. Each requested frame uploads mBitmap to
 * texture 0 when not yet initialized, applies the current effect into texture 1, renders one of
 * them, then reads the screen back into mBitmap through draw(). Rotation reloads the original file
 * and rotates it in an EditImageTask, whose result becomes the next texture source. Confirm saves
 * mBitmap and returns the resulting path to the caller.
 */
package com.l99.dovebox.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.media.effect.EffectUpdateListener;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.DialogTask;
import com.l99.dovebox.base.adapter.EditImageGvAdapter;
import com.l99.utils.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class EditImageFilter implements GLSurfaceView.Renderer, View.OnClickListener, EffectUpdateListener{

	private EffectContext mEffectContext;
	private Effect mEffect;
	private GLSurfaceView mEffectView;

	/**
	 * Index 0 holds the uploaded source bitmap; index 1 receives the effect output written by
	 * applyEffect().
	 */
	private int[] mTextures = new int[2];
	private int mImageWidth, mImageHeight;
	
	private boolean mInitialized = false;
	/**
	 * Resource id of the chosen filter; initEffect() switches on it and renderResult() compares it
	 * with com.l99.R.id.none to pick which texture to draw.
	 */
	private int mCurrentEffect,mCurrentEffect2;
	
	private String mImagepath;
	
	/**
	 *编辑图片的button 
	 */
	private TextView button_cancel;
	private TextView button_confirm;
	private ImageView button_lift;
	private ImageView button_right;
	//需要修改的bitmap
	private Bitmap mBitmap;
	private String newFileName;
    /**
     * 底部的滤镜
     */
    private GridView gl_gv;
    private Activity mAct;
    private TextureRenderer mTexRenderer = new TextureRenderer();

    private View mPreItemView;
    /**
     * Cleared when a rotate click is accepted and set again at the end of onDrawFrame, so further
     * rotate clicks are ignored until the previous rotation has been drawn.
     */
    private volatile boolean isDrawFinish = true;
    /**
     * Signed count of quarter turns from the original: right adds one, left subtracts one, and it
     * is reset to zero at any multiple of four.
     */
    private int bitmapflag = 0;
    private boolean mIsChanged;
    /**
     * Becomes 1 once any filter or rotate button is used; confirm saves only when it is 1.
     */
    private int flag = 0;
    
    public void setCurrentEffect(int effect) {
        mCurrentEffect = effect;
    }
    //11个滤镜名称资源列表
    private Integer[] name = {
    		 
    		 R.string.none,
    		 R.string.bw,
    		 R.string.contrast, 
    		 R.string.filllight,
    		 R.string.fisheye,
    		 R.string.grain,
    		 R.string.grayscale,
    		 R.string.lomoish,
    		 R.string.posterize,
    		 R.string.sharpen,
    		 R.string.temperature,
    };
	/**
	 * Must be called with the hosting Activity before anything else; if no bitmap can be loaded
	 * from the intent's image_path the Activity finishes and no views are wired.
	 */
	public void onCreate(Activity act) {
		mAct = act;
		mAct.setContentView(R.layout.editimage);
		if (mAct.getIntent() != null && mAct.getIntent().getStringExtra("image_path") != null) {
			createNewBitmap(mAct.getIntent().getStringExtra("image_path"));
		}
		if(mBitmap == null){
			mAct.finish();
			return;
		}
		initBtn();
		initEditImageGv();
		initEffectView();
	}
	//加载图片，成功时替换当前bitmap
	private boolean createNewBitmap(String pImagePath) {
		mImagepath = pImagePath;
		Bitmap newBitMap = Utils.create1MBitmap(pImagePath);
		if (newBitMap == null) {
			return false;
		} else {
			mBitmap = newBitMap;
			return true;
		}
	}
	
	private void initEditImageGv() {
		EditImageGvAdapter ed = new EditImageGvAdapter(mAct);
		gl_gv = (GridView) mAct.findViewById(R.id.gl_gv);
		gl_gv.setBackgroundResource(R.drawable.filter_background);
		gl_gv.setAdapter(ed);
		// One column per adapter item lays all filters out in a single row.
		gl_gv.setNumColumns(ed.getCount());
		gl_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				onClickFilter(position, view);
			}
		});
	}
	
	private void initBtn(){
		button_cancel = (TextView) mAct.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		button_confirm = (TextView) mAct.findViewById(R.id.button_confirm);
		button_confirm.setOnClickListener(this);
		button_right = (ImageView) mAct.findViewById(R.id.button_right);
		button_lift = (ImageView) mAct.findViewById(R.id.button_left);
		button_right.setOnClickListener(this);
		button_lift.setOnClickListener(this);
	}
	
	private void initEffectView() {
		mEffectView = (GLSurfaceView) mAct.findViewById(R.id.effectsview);
		// The client version has to be set before setRenderer, and the GLES20 calls made by this
		// renderer need an ES 2.0 context.
		mEffectView.setEGLContextClientVersion(2);
		mEffectView.setRenderer(this);
		// Frames are drawn only on requestRender(), which filter taps, rotation results and the
		// reset after a full turn issue.
		mEffectView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mCurrentEffect = com.l99.R.id.none;
	}

	/**
	 * Runs on the GL thread from onDrawFrame whenever mInitialized is false; it records the bitmap
	 * size used by applyEffect() and the renderer, and uploads mBitmap into texture 0.
	 */
	private void loadTextures() {
		GLES20.glGenTextures(2, mTextures, 0);

		mImageWidth = mBitmap.getWidth();
		mImageHeight = mBitmap.getHeight();
		mTexRenderer.updateTextureSize(mImageWidth, mImageHeight);

		// Upload to texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

		// Set texture parameters
		GLToolbox.initTexParams();
	}

	/**
	 * Called on every frame that has an effect selected, so the previous Effect is released first
	 * and a fresh one is built with fixed parameters; the none entry uses a 360-degree rotate,
	 * which leaves the orientation unchanged while still writing texture 1.
	 */
	private void initEffect() {
        EffectFactory effectFactory = mEffectContext.getFactory();
        if (mEffect != null) {
            mEffect.release();
        }

        switch (mCurrentEffect) {

            case R.string.none:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_ROTATE);
                mEffect.setParameter("angle", 360);
            break;

            case R.string.autofix:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_AUTOFIX);
                mEffect.setParameter("scale", 0.5f);
            break;

            case R.string.bw:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_BLACKWHITE);
                mEffect.setParameter("black", .1f);
                mEffect.setParameter("white", .7f);
            break;

            case R.string.brightness:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_BRIGHTNESS);
                mEffect.setParameter("brightness", 2.0f);
            break;

            case R.string.contrast:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_CONTRAST);
                mEffect.setParameter("contrast", 1.4f);
            break;

            case R.string.crossprocess:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_CROSSPROCESS);
            break;

            case R.id.documentary:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_DOCUMENTARY);
            break;

            case R.string.duotone:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_DUOTONE);
                mEffect.setParameter("first_color", Color.YELLOW);
                mEffect.setParameter("second_color", Color.DKGRAY);
            break;

            case R.string.filllight:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_FILLLIGHT);
                mEffect.setParameter("strength", .8f);
            break;

            case R.string.fisheye:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_FISHEYE);
                mEffect.setParameter("scale", .5f);
            break;

            case R.string.flipvert:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_FLIP);
                mEffect.setParameter("vertical", true);
            break;

            case R.string.fliphor:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_FLIP);
                mEffect.setParameter("horizontal", true);
            break;

            case R.string.grain:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_GRAIN);
                mEffect.setParameter("strength", 1.0f);
            break;

            case R.string.grayscale:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_GRAYSCALE);
            break;

            case R.string.lomoish:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_LOMOISH);
            break;

            case R.string.negative:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_NEGATIVE);
            break;

            case R.string.posterize:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_POSTERIZE);
            break;

            case R.string.rotate:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_ROTATE);
                mEffect.setParameter("angle", 180);
            break;

            case R.string.saturate:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SATURATE);
                mEffect.setParameter("scale", .5f);
            break;

            case R.string.sepia:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SEPIA);
            break;

            case R.string.sharpen:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SHARPEN);
            break;

            case R.string.temperature:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_TEMPERATURE);
                mEffect.setParameter("scale", .9f);
            break;

            case R.string.tint:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_TINT);
                mEffect.setParameter("tint", Color.MAGENTA);
            break;

            case R.string.vignette:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_VIGNETTE);
                mEffect.setParameter("scale", 5.0f);
            break;
            
            case R.string.button_left:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_ROTATE);
                mEffect.setParameter("angle", -90);
            break;
            
            case R.string.button_right:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_ROTATE);
                mEffect.setParameter("angle", 90);
            break;
        }
    }

	/**
	 * Reads texture 0 at the recorded image size and writes the filtered result into texture 1;
	 * mEffect must already have been built by initEffect() on the GL thread.
	 */
	private void applyEffect() {
		mEffect.apply(mTextures[0], mImageWidth, mImageHeight, mTextures[1]);
	}

	private void renderResult() {
		if (mCurrentEffect != com.l99.R.id.none) {
			// render the result of applyEffect()
			mTexRenderer.renderTexture(mTextures[1]);
		} else {
			// if no effect is chosen, just render the original bitmap
			mTexRenderer.renderTexture(mTextures[0]);
		}
	}
	@Override 
	public void onDrawFrame(GL10 gl) {
		if (!mInitialized) {
			// The EffectContext is bound to the GL context current on this thread, so it is
			// created here and only on the first frame; later re-initializations after a rotation
			// only re-upload textures.
			if (mEffectContext == null) {
				//Only need to do this once
				mEffectContext = EffectContext.createWithCurrentGlContext();
				mTexRenderer.init();
			}
			loadTextures();
			mInitialized = true;
		}
		
		// Because mCurrentEffect survives a rotation, the chosen filter is re-applied to the newly
		// uploaded rotated image.
		if (mCurrentEffect != com.l99.R.id.none) {
			//if an effect is chosen initialize it and apply it to the texture
			initEffect();
			applyEffect();
			mIsChanged = true;
		}
		mIsChanged = true;
		renderResult();
		// The drawn frame is read back and becomes mBitmap, so confirm saves what is on screen;
		// draw() recycles the previous mBitmap.
		mBitmap = draw();
		// Re-enables rotate clicks now that the latest image has been drawn.
		isDrawFinish = true;
	}

	@Override 
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mTexRenderer != null) {
			mTexRenderer.updateViewSize(width, height);
			mEffectView.getDrawingCache();
		}
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

	@Override
	public void onEffectUpdated(Effect effect, Object info) {}
	
	/**
	 * Captures the whole GL surface into a Bitmap, then crops it to a centered rectangle with the
	 * current bitmap's aspect ratio. It must run on the GL thread after rendering, because
	 * glReadPixels reads the current framebuffer.
	 */
	private Bitmap draw() {
		int width = mEffectView.getWidth();
		int height = mEffectView.getHeight();
	    int screenshotSize = width * height;
	    ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
	    bb.order(ByteOrder.nativeOrder());
	    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
	    int pixelsBuffer[] = new int[screenshotSize];
	    bb.asIntBuffer().get(pixelsBuffer);
	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    // Starting at the last row with a negative stride flips the rows vertically, since
	    // glReadPixels returns the bottom row first.
	    bitmap.setPixels(pixelsBuffer, screenshotSize-width, -width, 0, 0, width, height);
	    pixelsBuffer = null;

	    short sBuffer[] = new short[screenshotSize];
	    ShortBuffer sb = ShortBuffer.wrap(sBuffer);
	    bitmap.copyPixelsToBuffer(sb);

	    //Making created bitmap (from OpenGL points) compatible with Android bitmap
	    for (int i = 0; i < screenshotSize; ++i) {                  
	        short v = sBuffer[i];
	        sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x7e0) | ((v&0xf800) >> 11));
	    } 
	    sb.rewind();
	    bitmap.copyPixelsFromBuffer(sb);
	    
	    float scale = mBitmap.getWidth() * 1f / mBitmap.getHeight();
	    float effectscale = width * 1f / height;

	    
	    int bitWidth;
	    int bitHeight;
	    //图像本身一边在控件内，一边超出控件
	    if(mBitmap.getHeight() > height && mBitmap.getWidth() < width){
	    	bitWidth = (int)(height * scale);
	    	bitHeight = height;
	    }else if(mBitmap.getWidth() > width && mBitmap.getHeight() < height){//图像本身一边在控件内，一边超出控件
	    	bitWidth = width;
	    	bitHeight = (int)(width / scale);
	    }else if(effectscale > scale){
	    	bitWidth = (int)(height * scale);
	    	bitHeight = height;
	    }else{
	    	bitWidth = width;
	    	bitHeight = (int)(width / scale);
	    }
	    Bitmap newBitMap = Bitmap.createBitmap(bitmap, (width - bitWidth) / 2, (height - bitHeight) / 2, bitWidth, bitHeight);
	    // The full capture is freed once the crop exists, unless createBitmap returned that same
	    // object because the crop covers the whole capture.
	    if(bitmap != null && bitmap != newBitMap && !bitmap.isRecycled()){
	    	bitmap.recycle();
	    }
	    // The previous mBitmap is recycled here, so no other code may keep using an earlier
	    // reference to it.
	    if(mBitmap != newBitMap && !mBitmap.isRecycled()){
	    	mBitmap.recycle();
	    }
	    return newBitMap;
	}
	
    /**
     * Stores the tapped filter and requests a frame; the effect itself is built on the GL thread
     * in onDrawFrame. It then moves the highlight from the previously tapped item to this one.
     */
    private void onClickFilter(int position, View view) {
    	flag = 1;
        mCurrentEffect2 = name[position];
        setCurrentEffect(mCurrentEffect2);
        mEffectView.requestRender();
        
        if(mPreItemView != null && mPreItemView != view){
        	mPreItemView.findViewById(R.id.angel).setBackgroundResource(R.drawable.filter_black);
        }
        view.findViewById(R.id.angel).setBackgroundResource(R.drawable.filter_blue);
        mPreItemView = view;
	}
    
    /**
     * Deletes the source file only when the caller marked it as a camera shot; confirm calls this
     * after the edited copy has been saved.
     */
    private void removePhotoByCamera(){
		if(mAct.getIntent() != null && mAct.getIntent().getBooleanExtra("is_from_camera", false)){
			File file = new File(mAct.getIntent().getStringExtra("image_path"));
			if(file.exists()){
				file.delete();
			}
		}
	}
    
    /**
     * Asks the media scanner to index the saved file so that it shows up in media listings.
     */
    private void refreshMediaMounted(){
    	//刷新数据库
		String s=String.valueOf(Environment.getExternalStorageDirectory());
		mAct.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(newFileName))));
    }
    
	//保存编辑后的图片
    private void saveBitMap(){
    	// Confirm checks the returned name with TextUtils.isEmpty and treats an empty or null
    	// value as not saved.
    	newFileName = Utils.create50KBFile(mImagepath, mBitmap, true);
    }

	@Override
	public void onClick(View v) {
		// Cancel finishes without setting a result.
		switch (v.getId()) {
			//图片编辑界面
		case R.id.button_cancel:
			if (mAct != null) {
				mAct.finish();
			}
			break;
		case R.id.button_confirm:
			//保存图片
            if(mIsChanged && flag == 1){
            	saveBitMap();
            	if(!TextUtils.isEmpty(newFileName)){
            		refreshMediaMounted();
            		removePhotoByCamera();
            	}
            }
            //未保存时返回原图路径
			if(TextUtils.isEmpty(newFileName)){
				newFileName = mAct.getIntent().getStringExtra("image_path");
			}
			// mBitmap is freed before finishing, since nothing reads it after the result is set.
			if(mBitmap != null && !mBitmap.isRecycled()){
				mBitmap.recycle();
			}
			//设置返回结果给调用activity
			Intent intent = new Intent();
			intent.putExtra("image_path",newFileName);
			mAct.setResult(Activity.RESULT_OK, intent);
			mAct.finish();
			break;
		case R.id.button_left:
			flag = 1;
			// Each click starts from a fresh copy of the original file and rotates it by the total
			// count, so rotations do not build on earlier screen captures. Example: three left
			// clicks give bitmapflag -3; Java's remainder keeps the sign, so -3 % 4 * 90 = -270
			// degrees.
			if (isDrawFinish && createNewBitmap(mImagepath)) {//加载新的图片，防止重复操作
				isDrawFinish = false;
				bitmapflag--;
				// At a full turn no rotation is needed: the freshly loaded original is re-uploaded
				// on the next frame.
				if(bitmapflag % 4 == 0){
					bitmapflag = 0;
					//旋转一圈后退回原图
					mInitialized = false;
					mEffectView.requestRender();
				}else{
					EditImageTask leftImageTask = new EditImageTask(mAct,bitmapflag % 4 * 90);
					leftImageTask.execute(mBitmap);
				}
			}
			break;
		case R.id.button_right:
			flag = 1;
			// Mirrors the left case with positive counts: 1, 2 and 3 give 90, 180 and 270 degrees,
			// and the fourth click resets to the original.
			if(isDrawFinish && createNewBitmap(mImagepath)){//加载新的图片，防止重复操作
				isDrawFinish = false;
				bitmapflag++;
				if(bitmapflag % 4 == 0){
					bitmapflag = 0;
					//旋转一圈后退回原图
					mInitialized = false;
					mEffectView.requestRender();
				}else{
					EditImageTask rightImageTask = new EditImageTask(mAct,bitmapflag % 4 * 90);
					rightImageTask.execute(mBitmap);
				}
			}
			break;
		}

	}
	/**
	 * 图片旋转任务
	 */
	public class EditImageTask  extends DialogTask<Activity, Bitmap, Void, Bitmap> {
		
		private Matrix mMatrix;
		private int mRotateDegree;
		
		/**
		 * degree is the total rotation from the original, from -270 to 270 in steps of 90.
		 */
		public EditImageTask(Activity context,int degree) {
			super(context, true, false);
			mRotateDegree = degree;
		}
		
		@Override
		public boolean onTaskStarted(Activity context) {
			setTitle(mAct.getString(R.string.wait_message));
			setMessage(mAct.getString(R.string.title_edit_image));
			return super.onTaskStarted(context);
		}

		@Override
		public Bitmap run(Bitmap... params) throws Exception {
			isDrawFinish = false;//防止重复操作
			int width = params[0].getWidth();
			int height = params[0].getHeight();
			if (mMatrix == null) {
				mMatrix = new Matrix();
			}
			// The matrix is reused across runs, so it is reset before the new rotation is applied.
			mMatrix.reset();
			//旋转角度
			mMatrix.postRotate(mRotateDegree);
			Bitmap bitmap = null;
			try {
				// With a 90 or 270 degree matrix the result has width and height swapped;
				// filter=true smooths the resampling. If an Exception is thrown it is printed and
				// null is returned.
				bitmap = Bitmap.createBitmap(params[0], 0, 0, width, height, mMatrix, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		public boolean onTaskCompleted(Activity context, Bitmap result) {
			if (result != null) {
				if(mBitmap != result && mBitmap != null && !mBitmap.isRecycled()){
					mBitmap.recycle();
				}
				mBitmap = result;
				mInitialized = false;
				mEffectView.requestRender();
			}
			return super.onTaskCompleted(context, result);
		}
		
	}
	
}
