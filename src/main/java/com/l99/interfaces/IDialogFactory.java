package com.l99.interfaces;

import android.app.Dialog;

/**
 * 对话框构造回调接口
 * 
 */
public interface IDialogFactory {

    /** 创建对话框事件 */
    public Dialog onCreateDialog(int dialogId);

    /** 显示对话框事件 */
    public void onPrepareDialog(int dialogId, Dialog dialog);
}
