/*
 * Downloads a chat attachment into the local chat cache on a background thread and reports the
 * outcome to a Handler. onPreExecute checks external storage first; doInBackground maps the server
 * path in params[0] to a cache file, skips the network when that file already exists, and
 * otherwise streams it from a host chosen by mode and the distribution setting. For mode 103 it
 * also fetches a video thumbnail. onPostExecute then writes the local paths into the shared
 * ChatMessage and sends it as what 1, or sends an empty what -1 on any failure.
 */
package com.l99.dovebox.business.chat.beans;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.business.chat.utils.HttpUtils;
import com.l99.dovebox.business.chat.utils.StreamUtils;
import com.l99.support.SystemSupport;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class MultiMediaLoadTask extends AsyncTask<String, Void, Integer> {

    /**
     * Media kind. 102 and 103 keep the server path as a file name under the cache root, 103 also
     * has a thumbnail, 104 picks the bigger-photo endpoint, and everything else is stored under
     * "image/".
     */
    private int mode;
    private Handler handler;
    private String path;
    /**
     * Set in doInBackground and read in onPostExecute, so the task must run before the paths are
     * applied.
     */
    private String newFileName;
    private ChatMessage msg;
    private String thumbnail;
    private String imageName;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(DoveboxApp.getInstance(), R.string.sd_no_have, Toast.LENGTH_SHORT).show();
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the handler
            // gets no message when the card is missing.
            cancel(true);
        } else {
            // sdcard内存检测。
            long canAccess = SystemSupport.readSDCard();
            // The threshold is compared against whatever SystemSupport.readSDCard reports; low
            // space only shows a warning and the download still goes ahead.
            if (canAccess < 1024) {
                Toast.makeText(DoveboxApp.getInstance(), R.string.room_lack, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        switch (result) {
            case 1:
                // This branch rebuilds the same paths that doInBackground wrote to: the video sits
                // at the cache root, and its thumbnail sits under "image/". imageName stays null
                // unless a mode-103 thumbnail was downloaded.
                if (mode == 103 || mode == 102) {
                    msg.setLocalPath(ChatUtils.CHAT_CACHE_PATH + newFileName);
                    msg.setVideoThumbnailLocalPath(ChatUtils.CHAT_CACHE_PATH + "image/" + imageName);
                } else {
                    msg.setLocalPath(ChatUtils.CHAT_CACHE_PATH + "image/" + newFileName);
                }
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                handler.sendMessage(message);
                break;

            default:
                // Every result other than 1 collapses to a -1 signal without the message, so the
                // receiver cannot tell a bad path from a network error.
                handler.sendEmptyMessage(-1);
                break;
        }

    }

    public MultiMediaLoadTask(Handler handler, int mode, ChatMessage msg) {
        super();
        this.handler = handler;
        this.mode = mode;
        this.msg = msg;
    }

    /**
     * Only this constructor sets thumbnail, so mode 103 needs it for a thumbnail download.
     */
    public MultiMediaLoadTask(Handler handler, int mode, String thumbnail, ChatMessage msg) {
        super();
        this.handler = handler;
        this.mode = mode;
        this.thumbnail = thumbnail;
        this.msg = msg;
    }

    @Override
    protected Integer doInBackground(String... params) {
        path = params[0];
        if (path == null) {
            return -1;
        } else {
            // 根据类型判断是否加缓存目录。另外处理缩略图。
            File file;
            if (mode == 103 || mode == 102) {
                newFileName = path;
                file = new File(ChatUtils.CHAT_CACHE_PATH + newFileName);
                // Rejects server-supplied names that would resolve outside the cache root, for
                // example "../x", before anything is read or written.
                if (!isInsideDirectory(new File(ChatUtils.CHAT_CACHE_PATH), file)) {
                    return -1;
                }
            } else {
                // Image paths must be exactly "dir/name". For example, "abc/1.jpg" is stored as
                // image/1.jpg, while "1.jpg" or "a/b/c" returns -1.
                String[] p = path.split("/");
                if (p.length != 2) {
                    return -1;
                }
                newFileName = p[1];
                file = new File(ChatUtils.CHAT_CACHE_PATH + "image/" + newFileName);
            }
            if (file.exists()) {
                // A cache hit returns success without touching the network.
                return 1;
            } else {
                HttpEntity entity = null;
                // 从服务端识别url判断。
                try {
                    switch (mode) {
                        case 104:
                            entity = HttpUtils.getEntity("http://photo.example/bigger/"
                                    + path, null, 1);
                            break;
                        default:
                            // For non-104 modes the host depends on
                            // BaseApplication.getDistribute(): 0 and 1 each pick a server, and any
                            // other value leaves entity null.
                            switch (BaseApplication.getDistribute()) {
                                case 0:
                                    entity = HttpUtils.getEntity(
                                            "http://video.example/nyx/file/" + path, null,
                                            1);
                                    break;

                                case 1:
                                    entity = HttpUtils.getEntity(
                                            "http://proxy.dev.example/image.php?type=nyx&ifile=" + path, null,
                                            1);
                                    break;

                                default:
                                    break;
                            }
                            break;
                    }
                    // The main file is saved before the thumbnail, so a failed thumbnail can leave
                    // the main file cached even though -1 is returned.
                    com.l99.dovebox.business.chat.utils.StreamUtils.save(HttpUtils
                            .getSTStream(entity), file, null);
                    // 下载缩略图
                    if (mode == 103 && thumbnail != null
                            && !"".equals(thumbnail)) {
                        String[] p = thumbnail.split("/");
                        if (p.length != 2) {
                            return -1;
                        }
                        imageName = p[1];
                        File imageFile = new File(ChatUtils.CHAT_CACHE_PATH + "image/" + imageName);
                        StreamUtils.save(HttpUtils.getSTStream(HttpUtils.getEntity("http://photo.example/bigger/"
                                + thumbnail, null, 1)), imageFile, null);
                    }
                    return 1;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught IllegalStateException or IOException from the download or
        // save.
        return -1;
    }

    /**
     * Compares canonical paths, which resolves "..", so traversal tricks in the name are caught.
     * The separator appended to the base stops "/cache/chat" from accepting a sibling such as
     * "/cache/chatother/x".
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
