/*
 * Image editing screen. It takes a file path in KEY_IMAGE, shows a decode sized to the screen,
 * lets the user rotate it in quarter turns on a background DialogTask, and returns a path with
 * RESULT_OK. GIFs return their path unchanged at once, and on API 14 and above the screen is
 * delegated to EditImageFilter instead of this class's layout. mBitmap is the shared current
 * image: each rotation result replaces it (the old one is recycled), SaveImage writes it, and
 * onDestroy recycles it. rotateTime lets confirm skip saving when the net rotation is a whole
 * number of turns, and return the original path instead.
 */
package com.l99.dovebox.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.DialogTask;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.utils.BitmapUtils;
import com.l99.utils.Log;
import com.l99.utils.Utils;

import java.io.File;

/**
 * @ClassName: EditImageActivity
 * @Description: (图片编辑Activity)
 */
public class EditImageActivity extends com.l99.base.BaseActivity<DoveboxApp, Response> implements View.OnClickListener {
    /**
     * Extra that carries the image path both into this screen and back in its result.
     */
    public static final String KEY_IMAGE = "image_path";
    public static final String KEY_IMAGE_SELECT = "image_select";
    /**
     * When true, the original file is deleted after a rotated copy has been saved.
     */
    public static final String KEY_FROM_CAMERA = "is_from_camera";

    private Matrix mMatrix = new Matrix();
    private ImageView mImageView;
    private Bitmap mBitmap;
    private EditImageTask mEidtImageTask;
    /**
     * Set after a failed decode or rotation; from then on the rotate buttons only show a memory
     * toast.
     */
    private boolean mIsOutOfMemory = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as visible in app-wide state; onStop clears the mark.
        DoveboxApp.getInstance().addActivityState(EditImageActivity.this, true);
        if (DoveboxApp.getInstance().getUser_2() != null) {
            DoveboxApp.getInstance().getFloatService(8);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp.getInstance().addActivityState(EditImageActivity.this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing without setResult gives the caller RESULT_CANCELED.
        if (this.getIntent().getStringExtra(KEY_IMAGE) == null) {
            this.finish();
        } else {
            /**
             * .gif 图片不做编辑，直接返回原路径
             */
            if (".gif".equals(getSuffix(this.getIntent().getStringExtra(KEY_IMAGE)))) {
                Intent intent = new Intent();
                intent.putExtra(KEY_IMAGE, this.getIntent().getStringExtra(KEY_IMAGE));
                setResult(Activity.RESULT_OK, intent);
                this.finish();
            } else {
                // The layout and initView below are used only before API 14.
                if (Build.VERSION.SDK_INT >= 14) {
                    EditImageFilter imageActivity2 = new EditImageFilter();
                    imageActivity2.onCreate(this);
                } else {
                    setContentView(R.layout.layout_image_edit);
                    initView();
                }
            }
        }
    }

    /**
     * Returns the extension with its dot and drops a query only when the '?' comes after the last
     * '.'. For example, "a/b.jpg?x=1" gives ".jpg". Without a '.', an empty string is
     * returned.
     */
    public static String getSuffix(String remote) {
        int start = remote.lastIndexOf(".");
        if (start == -1) {
            return "";
        }
        int end = remote.lastIndexOf("?");
        // A '?' before the last dot is part of the name, so "a?v=1.png" gives ".png".
        if (-1 == end || end <= start) {
            end = remote.length();
        }
        String suffix = remote.substring(start, end);
        return suffix;
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.imageview_edit);
        mImageView.setBackgroundColor(Color.WHITE);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_left).setOnClickListener(this);
        findViewById(R.id.button_right).setOnClickListener(this);
        findViewById(R.id.button_confirm).setOnClickListener(this);
        // Posting defers setImageView to a later pass of the main thread's message queue, after
        // onCreate has returned.
        mImageView.post(new Runnable() {
            public void run() {
                setImageView();
            }
        });
    }


    /**
     * @Description:图片的保存及删除加载进来的图片
     */
    private String doImage(Bitmap bitmap, boolean isMake) {
        // Runs on SaveImage's background thread. It returns null when isMake is false. Otherwise
        // it writes the bitmap into the app save path, triggers a media rescan and deletes a
        // camera original, returning the new file's path.
        String s = null;
        if (isMake) {
            s = Utils.create50KBFile(DoveboxApp.getInstance().getSaveImagePath(), bitmap, isMake);
            refreshMediaMounted();
            removePhotoByCamera();
        }
        return s;
    }

    /**
     * @Description: 删除拍照得到的原图
     */
    private void removePhotoByCamera() {
        if (getIntent() != null) {
            // Only camera originals are deleted; a file picked from the gallery is left in place.
            if (getIntent().getBooleanExtra(KEY_FROM_CAMERA, false)) {
                File file = new File(getIntent().getStringExtra("image_path"));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * @Description: 用广播的方式刷新媒体
     */
    private void refreshMediaMounted() {
        String s = String.valueOf(Environment.getExternalStorageDirectory());
        // Broadcasting ACTION_MEDIA_MOUNTED for the storage root asks the media scanner to rescan,
        // so that the newly written file appears in galleries.
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + s)));
    }

    private void setImageView() {
        // A missing or nonexistent path closes the screen without a result.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(KEY_IMAGE)) && new File(getIntent().getStringExtra(KEY_IMAGE)).exists()) {
            try {
                String path = getIntent().getStringExtra(KEY_IMAGE);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                if (opts.outWidth <= DoveboxApp.screenWidth && opts.outHeight <= DoveboxApp.screenHeight) {
                    mBitmap = BitmapFactory.decodeFile(path);
                } else {
                    // Integer division picks the larger ratio. For example, a 3000×2000 image on a
                    // 720×1280 screen gives max(4, 1) = 4, which decodes to about 750×500; the
                    // decoder may round the sample size down to a power of two.
                    opts.inSampleSize = Math.max(opts.outWidth / DoveboxApp.screenWidth, opts.outHeight / DoveboxApp.screenHeight);
                    opts.inJustDecodeBounds = false;
                    mBitmap = BitmapUtils.decodeBitmapFromDescriptor(path, opts);
                }
                mImageView.setImageBitmap(mBitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.has_no_memory), Toast.LENGTH_LONG).show();
                mIsOutOfMemory = true;
            }
        } else {
            finish();
        }
    }

    /**
     * Net quarter turns: left adds 1 and right subtracts 1. The count changes only when a rotation
     * is started.
     */
    private int rotateTime;
    /**
     * Cleared once a save starts, so that later confirm taps show a "saving" toast instead of
     * starting a second SaveImage.
     */
    private boolean isSavePicture = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.button_confirm:
                // Only re-save the image if the net rotation is not a multiple of 360 degrees
                if (isSavePicture && ((Math.abs(rotateTime) & 3) != 0)) {
                    // For example, two left taps and one right tap leave rotateTime at 1, so
                    // confirm saves a copy; four left taps give 4, and 4 & 3 = 0 returns the
                    // original file.
                    new SaveImage(EditImageActivity.this).execute();
                    isSavePicture = false;
                    break;
                }

                if (isSavePicture) {
                    onConfirm("");
                } else {
                    Toast.makeText(this, getString(R.string.editimg_saveing_picture), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_left:
                if (mIsOutOfMemory) {
                    Toast.makeText(this, getString(R.string.has_no_memory), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mBitmap != null) {
                    rotateTime++;
                    // A left tap rotates -90 degrees, which is counterclockwise on screen; each
                    // task turns the bitmap that already holds the earlier rotations.
                    mEidtImageTask = new EditImageTask(this, -90);
                    mEidtImageTask.execute(mBitmap);
                }
                break;
            case R.id.button_right:
                if (mIsOutOfMemory) {
                    Toast.makeText(this, getString(R.string.has_no_memory), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mBitmap != null) {
                    rotateTime--;
                    mEidtImageTask = new EditImageTask(this, 90);
                    mEidtImageTask.execute(mBitmap);
                }
                break;

        }
    }

    /**
     * An empty path means the image was not changed, so the incoming path is returned as the
     * result.
     */
    private void onConfirm(String path) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(path)) {
            intent.putExtra(KEY_IMAGE, path);
        } else {
            intent.putExtra(KEY_IMAGE, getIntent().getStringExtra("image_path"));
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Called with true when a rotation completes or is cancelled.
     */
    private void setButtonEnable(boolean flag) {
        findViewById(R.id.button_right).setEnabled(flag);
        findViewById(R.id.button_left).setEnabled(flag);
        findViewById(R.id.button_cancel).setEnabled(flag);
        findViewById(R.id.button_confirm).setEnabled(flag);
    }

    @Override
    protected ApiResponseHandler getApiResultHandler() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops a bitmap that was already recycled from being recycled a second time.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    /**
     * Rotates mBitmap, not the task's parameters, by mRotateDegree on a background thread while a
     * progress dialog is shown.
     */
    class EditImageTask extends DialogTask<Activity, Bitmap, Void, Bitmap> {
        private int mRotateDegree;

        public EditImageTask(Activity context, int degree) {
            super(context, true, true);
            mRotateDegree = degree;
        }

        @Override
        public boolean onTaskStarted(Activity context) {
            setTitle(EditImageActivity.this.getString(context, R.string.wait_message));
            setMessage(EditImageActivity.this.getString(context, R.string.title_edit_image));
            Log.e("onTaskStarted", "onTaskStarted");
            return super.onTaskStarted(context);
        }

        @Override
        public Bitmap run(Bitmap... params) throws Exception {
            Bitmap bitmap = null;
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            // The shared matrix is reset each run so that rotations do not add up in it; the
            // accumulated rotation lives in mBitmap itself.
            mMatrix.reset();
            mMatrix.postRotate(mRotateDegree);
            try {
                // Width and height swap, so an 800×600 bitmap becomes 600×800. On failure null is
                // returned, and onTaskCompleted handles that case.
                bitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, mMatrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public boolean onTaskCompleted(Activity context, Bitmap result) {
            setButtonEnable(true);
            if (result != null) {
                // Recycles the previous bitmap only if createBitmap returned a new object, so the
                // displayed bitmap is never the one recycled.
                if (mBitmap != null && mBitmap != result) {
                    mBitmap.recycle();
                }
                mBitmap = result;
                mImageView.setImageBitmap(result);
            } else {
                Toast.makeText(EditImageActivity.this, EditImageActivity.this.getString(R.string.has_no_memory), Toast.LENGTH_LONG).show();
                mIsOutOfMemory = true;
            }

            return super.onTaskCompleted(context, result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setButtonEnable(true);
        }

    }

    /**
     * Saves the current mBitmap off the UI thread through doImage. On success it confirms with the
     * new path; on a null result the screen stays open.
     */
    class SaveImage extends DialogTask<Activity, String, Void, String> {

        public SaveImage(Activity context) {
            super(context, true, false);
        }

        @Override
        public boolean onTaskStarted(Activity context) {
            setTitle(EditImageActivity.this.getString(context, R.string.wait_message));
            setMessage(EditImageActivity.this.getString(context, R.string.deal_image));
            return super.onTaskStarted(context);
        }

        @Override
        public String run(String... params) throws Exception {
            // The parameters are ignored; mBitmap already holds the latest rotation.
            return doImage(mBitmap, true);
        }

        @Override
        public boolean onTaskCompleted(Activity context, String result) {
            if (result != null) {
                onConfirm(result);
            }
            return super.onTaskCompleted(context, result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

}
