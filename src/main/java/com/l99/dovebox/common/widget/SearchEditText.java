/*
 * Filters a user list as the text changes. Each non-empty query is converted to pinyin and matched
 * by SearchUtil, and the matches are sorted on a background HandlerThread before they reach
 * OnSearchComplete on the UI handler. mSearchGeneration goes up on every change and travels with
 * each sort job, so only the newest query's result reaches the callback. An empty query hands back
 * the full, unsorted mUsers list at once.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.util.GetPinyin;
import com.l99.dovebox.util.SearchUtil;
import com.l99.nyx.data.dto.CompareNamePinyin;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.SystemSupport;
import com.l99.widget.EditTextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchEditText extends EditTextWrapper implements TextWatcher,TextView.OnEditorActionListener{
    private OnSearchComplete mCallBack;
    private OnTextChange mOnTextChangeListener;
    private List<NYXUser> mUsers;
    private List<NYXUser> mTempUsers;
    private Handler mSubThreadHandler;
    /**
     * Incremented on every text change; a sort result carrying a different value is dropped.
     */
    private int mSearchGeneration;
    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * view.
     */
    private Handler mUiHandler = new Handler(){
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: // sub Thread
                // E.g. the user types "a" (generation 1) and then "ab" (generation 2) before the
                // first sort finishes: the generation-1 message is discarded here.
                if(msg.arg1 != mSearchGeneration){
                    break;
                }
                mTempUsers.clear();
                mTempUsers.addAll((List<NYXUser>) msg.obj);
                if(mCallBack!=null){
                    mCallBack.onSearchComplete(mTempUsers);
                }
                break;
            }
        }
    };

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextChangedListener(this);
        mEditText.setHint(R.string.search_at);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(this);
    }

    /**
     * Copies the users into a list this view owns; the caller's list itself is not kept.
     */
    public void updateData(List<NYXUser> users) {
        if(mUsers == null){
            mUsers = new ArrayList<NYXUser>();
        }else{
            mUsers.clear();
        }
        mUsers.addAll(users);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<NYXUser> getData(){
        return mUsers;
    }

    public void setSearchCallBack(OnSearchComplete mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void setOnTextChange(OnTextChange mOnTextChangeListener) {
        this.mOnTextChangeListener = mOnTextChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence strTemp, int start, int before, int count) {
        // Trimmed, so input that is only whitespace counts as empty.
        CharSequence strCompare = strTemp.toString().trim();
        // Incremented before either branch, so clearing the text also cancels any pending sort
        // result.
        mSearchGeneration++;
        if(null!=mOnTextChangeListener){
            mOnTextChangeListener.onTextChange(strCompare);
        }
        if(mUsers==null){
            mUsers = new ArrayList<NYXUser>();
        }
        if(mTempUsers==null){
            mTempUsers = new ArrayList<NYXUser>();
        }
        // 搜索匹配给出搜索结果list mTempUsers
        if (strCompare != null && strCompare.length() > 0) {
            mTempUsers.clear(); // 清空数据源，准备用于搜索结果的存储
            SearchUtil sUtil = new SearchUtil();
            List<NYXUser> tempList = sUtil.searchMethod(GetPinyin.getPingYin(strCompare.toString()), mUsers); // mUsers为原始输入的数据
            mTempUsers.addAll(tempList);
            // Until the sorted copy comes back, mTempUsers holds the unsorted matches.
            sortUser();
            //如果输入文字清空，返回原始数据
        } else if (strCompare.length() == 0) {
            if(mCallBack!=null){
                mCallBack.onSearchComplete(mUsers);
            }
        }
    }

    private void sortUser() {
        if(mSubThreadHandler==null){
            // A single worker thread, created on the first search and reused after that.
            HandlerThread ht = new HandlerThread("SearchEditText");
            ht.start();
            mSubThreadHandler = new Handler(ht.getLooper());
        }
        final int generation = mSearchGeneration;
        // Sorts a snapshot, so the worker never touches mTempUsers, which the UI handler clears
        // and refills.
        final List<NYXUser> sorted = new ArrayList<NYXUser>(mTempUsers);
        mSubThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Collections.sort(sorted, new CompareNamePinyin());
                mUiHandler.obtainMessage(0, generation, 0, sorted).sendToTarget();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        SystemSupport.hideSoftKeyboard(getContext(), mEditText);
        // Hides the keyboard and returns false, so the editor's default action handling still
        // runs.
        return false;
    }

    public interface OnSearchComplete{
        public void onSearchComplete(List<NYXUser> tUsers);
    }

    public interface OnTextChange{
        public void onTextChange(CharSequence s);
    }

}
