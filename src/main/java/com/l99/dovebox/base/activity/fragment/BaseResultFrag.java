/*
 * Adds to BaseFrag an ApiResponseHandler typed to T, which the subclass supplies and onAttach
 * stores.
 */
package com.l99.dovebox.base.activity.fragment;

import android.app.Activity;

import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;

public abstract class BaseResultFrag<T extends ErrorResponse> extends BaseFrag{

    protected ApiResponseHandler<T> mApiResultHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched after super.onAttach(), so the activity is attached while getApiResultHandler
        // runs; each re-attach replaces the handler.
        mApiResultHandler = getApiResultHandler();
    }

    /**
     * @return 取得ApiResultHandler实现{@link com.l99.client.ApiResponseHandler}
     */
    protected abstract ApiResponseHandler<T> getApiResultHandler();

}
