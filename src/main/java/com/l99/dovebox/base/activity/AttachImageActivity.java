/*
 * Base activity for screens that attach one image. The chooser dialog starts either the camera,
 * which writes to a new file in the app's save path, or the gallery. The chosen path is checked by
 * determine and then sent to EditImageActivity. The edited path comes back, is scaled into a
 * bitmap and is handed with its file to the subclass through onAttachImage. mSaveFile is the
 * shared state between these steps: it is set before the camera starts, kept across recreation
 * under "key", and replaced by the edited path. Request codes 7 and 8 mark camera and gallery
 * picks, and 13 and 24 mark the edit results for each.
 */
package com.l99.dovebox.base.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.contant.DialogFactory;
import com.l99.support.MediaFile;
import com.l99.support.SystemSupport;
import com.l99.utils.BitmapUtils;
import com.l99.utils.Log;
import com.l99.utils.Utils;

import java.io.File;

/**
 * @ClassName: AttachImageActivity
 * @Description: 以后关于附件图片时继承这个类好了...
 */
public abstract class AttachImageActivity extends BaseFragmentActivity {

    /**
     * Ids passed to showDialog. onCreateDialog maps DIALOG_TAKE_IMAGE to the source chooser, and
     * each of the others to an alert that determine raises when it rejects a file.
     */
    protected final int DIALOG_TAKE_IMAGE = 2048;
    protected final int DIALOG_SMALL_IMAGE = 2049;
    protected final int DIALOG_BIG_IMAGE = 2050;
    protected final int DIALOG_NOT_IMAGE = 2051;
    protected final int DIALOG_NOT_USE = 2052;

    /**
     * Handles the chooser list: item 0 opens the camera with request code 7, and item 1 opens the
     * gallery with request code 8.
     */
    protected DialogInterface.OnClickListener image_select = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = null;
            int req_code = -1;
            switch (which) {
                case 0:
                    req_code = 7;
                    // Must be set before the camera starts, because the code-7 branch of
                    // onActivityResult reads the photo path from this field and not from the
                    // returned intent.
                    mSaveFile = new File(DoveboxApp.getInstance().getSaveImagePath(), Utils.getTakephotoFileName());
                    intent = SystemSupport.getStartCameraIntent(mSaveFile);
                    break;
                case 1:
                    req_code = 8;
                    intent = SystemSupport.getStartGalleryIntent();
                    break;
            }
            startActivityForResult(intent, req_code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path so that a camera result can still find its file if this
        // activity was recreated while the camera was in front.
        if (savedInstanceState != null) {
            String filePath = savedInstanceState.getString("key");
            if (!TextUtils.isEmpty(filePath)) {
                mSaveFile = new File(filePath);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInsanceState) {
        super.onSaveInstanceState(savedInsanceState);
        // Written only when a file is set; the key must match the one read in onCreate.
        if (mSaveFile != null) {
            savedInsanceState.putString("key", mSaveFile.toString());
        }
    }


    /**
     * Unknown ids fall through and return null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TAKE_IMAGE:
                dialog = DialogFactory.createDialog(this,
                        android.R.drawable.ic_menu_add, R.string.title_photo_from_source2,
                        R.array.list_photoes, image_select);
                break;
            case DIALOG_SMALL_IMAGE:
                dialog = DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert,
                        R.string.prompt, R.string.alert_small_image);
                break;
            case DIALOG_BIG_IMAGE:
                dialog = DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert,
                        R.string.prompt, R.string.alert_big_image);
                break;
            case DIALOG_NOT_IMAGE:
                dialog = DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert,
                        R.string.prompt, R.string.alert_not_image);
                break;
            case DIALOG_NOT_USE:
                dialog = DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert,
                        R.string.prompt, R.string.alert_not_use);
                break;
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7:
                switch (resultCode) {
                    case RESULT_OK:
                        // Camera result: the path comes from mSaveFile, so if that field is null
                        // the result is ignored.
                        if (mSaveFile != null) {
                            String file = mSaveFile.getAbsolutePath();
                            if (file == null) {
                                showDialog(DIALOG_NOT_IMAGE);
                            } else {
                                Log.d("l99", file);
                                // determine shows its own alert when it rejects the file, so only
                                // the accepted case needs handling here; the edited image returns
                                // with code 13.
                                if (determine(file)) {
                                    Intent intent = new Intent(this, EditImageActivity.class);
                                    intent.putExtra(EditImageActivity.KEY_IMAGE, file);
                                    startActivityForResult(intent, 13);
                                }
                            }
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            case 8:
                switch (resultCode) {
                    case RESULT_OK:
                        // Gallery result: the content URI is resolved to a file path and goes
                        // through the same checks; the edited image returns with code 24.
                        Uri uri = data.getData();
                        String file = SystemSupport.getRealPathFromURI(this, uri);
                        Log.d("l99", file);
                        if (determine(file)) {
                            Intent intent = new Intent(this, EditImageActivity.class);
                            intent.putExtra(EditImageActivity.KEY_IMAGE, file);
                            startActivityForResult(intent, 24);
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            case 13:
                switch (resultCode) {
                    case RESULT_OK:
                        // The edited path replaces mSaveFile. The subclass then receives that file
                        // together with the bitmap that BitmapUtils.scale builds from it, using
                        // 100 and the screen's density.
                        String str = data.getStringExtra(EditImageActivity.KEY_IMAGE);
                        mSaveFile = new File(str);
                        onAttachImage(mSaveFile,
                                BitmapUtils.scale(str, 100, getResources().getDisplayMetrics().densityDpi));
                        break;
                    case RESULT_CANCELED:
                        // Cancelling the edit of a camera photo closes this whole activity; the
                        // gallery edit branch (code 24) ignores a cancel.
                        finish();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            case 24:
                switch (resultCode) {
                    case RESULT_OK:
                        String str = data.getStringExtra(EditImageActivity.KEY_IMAGE);
                        mSaveFile = new File(str);
                        onAttachImage(mSaveFile,
                                BitmapUtils.scale(str, 100, getResources().getDisplayMetrics().densityDpi));
                        break;
                    default:
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called on the UI thread after an edit is confirmed, with the final file and its scaled
     * bitmap.
     */
    protected abstract void onAttachImage(File imageFile, Bitmap result);

    /**
     * Returns true only for a non-empty path with an image file type, decoded bounds of at least
     * 120 wide and 60 high, and a file length of at most 6291456 bytes (6 × 1024 × 1024). Each
     * failure shows its own alert: an empty path shows NOT_USE, a non-image shows NOT_IMAGE, a
     * small image shows SMALL_IMAGE and a large file shows BIG_IMAGE. For example, a 100×300 image
     * fails the width test and shows SMALL_IMAGE.
     */
    protected boolean determine(String file) {
        boolean result = false;
        if (!TextUtils.isEmpty(file)) {
            if (MediaFile.isImageFileType(file) && !TextUtils.isEmpty(file)) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels. If
                // the file cannot be decoded they are -1, so the check below fails with
                // SMALL_IMAGE.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, opts);
                if (opts.outWidth >= 120 && opts.outHeight >= 60) {
                    if (new File(file).length() <= 6291456L) {
                        result = true;
                    } else {
                        showDialog(DIALOG_BIG_IMAGE);
                    }
                } else {
                    showDialog(DIALOG_SMALL_IMAGE);
                }
            } else {
                showDialog(DIALOG_NOT_IMAGE);
            }
        } else {
            showDialog(DIALOG_NOT_USE);
        }
        return result;
    }

    /**
     * Current image file: first the camera target, then the path returned by the editor.
     */
    protected File mSaveFile;


    /**
     * overridePendingTransition must come right after finish so that the slide animation replaces
     * the default exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // The back key exits with the same slide animation as finish.
        super.onBackPressed();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }
}
