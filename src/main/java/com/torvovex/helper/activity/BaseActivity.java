/*
 * Base class for the app's activities. It tracks a single current fragment so that showFragment,
 * addFragment and showFragmentByTag hide the previous fragment before revealing the next. It
 * forwards resume and pause to MobclickAgent analytics, swallowing any exception, and routes the
 * action-bar home button to onBackPressed. It also hides the soft keyboard when a touch starts
 * outside the focused EditText.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends PermissionActivity {

    /**
     * This is the last fragment shown or added through these helpers; transactions made elsewhere
     * do not update it.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when the fragment is already current. Otherwise the old current fragment
     * is hidden and the new one shown, and currentFragment is updated afterwards.
     */
    public void showFragment(Fragment fragment) {
        if (currentFragment != null && currentFragment == fragment) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if( currentFragment != null ) {
            ft.hide(currentFragment);
        }
        ft.show(fragment);
        // commitAllowingStateLoss does not throw when called after onSaveInstanceState, but the
        // hide/show may then be lost if the activity state is restored.
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any failure in the analytics call is swallowed so it can never break the activity
            // lifecycle.
            MobclickAgent.onResume(this);
        } catch (Throwable ignore) {
        }
    }

    @Override
    protected void onPause() {
        try {
            // The analytics pause is recorded before super.onPause, mirroring onResume, where it
            // comes after super.
            MobclickAgent.onPause(this);
        } catch (Throwable ignore){
        }
        super.onPause();
    }

    public void addFragment(final int containerViewId, final Fragment fragment) {
        // Adding the instance that is already current is skipped, so the same fragment is not
        // added twice in a row.
        if (currentFragment == fragment) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if( currentFragment != null ) {
            ft.hide(currentFragment);
        }
        // The fragment is tagged with its class name, so showFragmentByTag can later find it by
        // that name.
        ft.add(containerViewId, fragment, fragment.getClass().getName());
        // Unlike showFragment, this uses plain commit, which throws IllegalStateException if
        // called after the activity state has been saved.
        ft.commit();
        currentFragment = fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 对ActionBar的返回按钮进行监听
            case android.R.id.home:
                // 单击Action Bar的返回按钮按默认方式处理即可
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    protected void showFragmentByTag(String tag) {
        if (tag == null) {
            return;
        }
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.getTag().equals(tag)) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        // After the bulk hide/show, showFragment records the tagged fragment as current; if it
        // already was current, that call returns early.
        Fragment f = manager.findFragmentByTag(tag);
        showFragment(f);
    }

    protected void hideFragments() {
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Only DialogFragments are removed.
                if (fragment instanceof DialogFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, so each gesture triggers it at most once, and the
        // event is always passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            // The EditText's bounds are taken in window coordinates and compared with the event's
            // x/y.
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds test uses strict comparisons, so a touch exactly on an edge counts as
            // outside; e.g. with left 100 and width 200, x = 150 keeps the keyboard and x = 350
            // hides it.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    protected void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED is left open.
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
