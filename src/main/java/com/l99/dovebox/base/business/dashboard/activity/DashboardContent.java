/*
 * Hosts one dashboard detail fragment in R.id.content_frame and lets other screens push more
 * fragments over it. On a fresh start it copies dashboard_id, dashboard_type and dashboard_data
 * from the launching intent into the fragment's arguments. onCreateFragment adds or replaces later
 * fragments and puts each on the back stack. When a pushed OperateDoveActionFrag reports success,
 * the fragment in the content frame is told to show the new comment or to reload. The activity
 * also reports whether it is in the foreground to the application object on resume and on stop.
 */
package com.l99.dovebox.base.business.dashboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.business.dashboard.activity.fragment.DashboardcontentFragment2;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dto.Response;

public class DashboardContent extends
        BaseFragmentActivity<DoveboxApp, Response> implements OperateDoveActionFrag.IOperateDoveResult {

    /**
     * Cleared on every new intent and on every back press; nothing in this class sets it to true.
     */
    public boolean isClickSource = false;
    public int pinStatus = -1;
    public boolean isClickOperation;

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        // Returns null, so this activity supplies no API response handler of its own.
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A failed pop, lookup or cast only prints a stack trace here instead of crashing the
        // activity.
        try {
            isClickSource = false;
            if (getSupportFragmentManager() != null) {
                // Pops one back-stack entry so that a fragment pushed by onCreateFragment is
                // removed before the frame is looked up. If something other than a
                // DashboardcontentFragment2 is still in the frame, the cast throws and the
                // exception is caught below.
                getSupportFragmentManager().popBackStackImmediate();
                if(getSupportFragmentManager().findFragmentById(R.id.content_frame)!=null){
                    DashboardcontentFragment2 fragment = (DashboardcontentFragment2) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    fragment.onNewIntent(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as visible in the app-wide activity state; onStop records false.
        DoveboxApp.getInstance().addActivityState(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Builds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing one and adding here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // 设置初次打开该Fragment标识
            bundle.putBoolean("Add", true); // 打开
            // Requires the launching intent to carry extras, since getExtras() is dereferenced
            // directly. A missing key reads as 0.
            bundle.putLong("dashboard_id", this.getIntent().getExtras().getLong("dashboard_id"));
            bundle.putInt("dashboard_type", this.getIntent().getExtras().getInt("dashboard_type"));
            bundle.putLong("dashboard_data", this.getIntent().getExtras().getLong("dashboard_data"));
            DashboardcontentFragment2 fragment = new DashboardcontentFragment2();
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            // 事务装载
            fragmentTransaction.add(R.id.content_frame, fragment);
            fragmentTransaction.commit();
            // Applies the add at once, so the fragment is already in content_frame when
            // onNewIntent or onOperateDoveSuccess look it up.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Pushes preFragment over the content frame as a new back-stack entry. Its arguments must be
     * non-null, because their "Add" flag chooses between add, which keeps the previous fragment
     * underneath, and replace. Enter and exit animations are 0; reserveIn and reserveOut apply
     * only when the entry is popped.
     */
    public void onCreateFragment(Fragment preFragment, int reserveIn,
            int reserveOut) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(0, 0, reserveIn, reserveOut);
        Bundle bundle = preFragment.getArguments();
        if (bundle.getBoolean("Add")) {
            ft.add(R.id.content_frame, preFragment);
        } else {
            ft.replace(R.id.content_frame, preFragment);
        }
        // Registers this activity so that onOperateDoveSuccess can refresh the dashboard fragment
        // after the operation finishes.
        if (preFragment instanceof OperateDoveActionFrag) {
            ((OperateDoveActionFrag) preFragment).addOperateDoveListener(this);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        // Lets the push go through even after state has been saved; executePendingTransactions
        // then applies it immediately.
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

	@Override
	public void onOperateDoveSuccess(Comment comment) {
        // The frame's fragment is cast directly, so this relies on the dashboard fragment being
        // the one in content_frame when the callback arrives.
        DashboardcontentFragment2 fragment = (DashboardcontentFragment2) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        if (fragment != null) {
            // A non-null comment is inserted through updateComment, while null triggers a full
            // reload through data().
            if (comment != null)
                fragment.updateComment(comment);
            else
                fragment.data();
        }
	}

    public void finish() {
        super.finish();
        // Must come right after super.finish() so the slide-in-from-left and slide-out-to-right
        // pair replaces the default closing animation.
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // Clears both click flags before the default handling, which pops a pushed fragment or
        // finishes the activity.
        isClickSource = false;
        isClickOperation = false;
        super.onBackPressed();
    }

}
