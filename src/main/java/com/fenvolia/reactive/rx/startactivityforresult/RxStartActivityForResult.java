/*
 * Exposes an activity launch for result as a Single by routing it through a headless fragment
 * keyed by request code. startActivityForResult first moves onto the main thread. getFragment then
 * reuses the fragment already tagged for that code, or adds a new one from getNewFragment. The
 * fragment does the launch and returns its Single. Subclasses choose the fragment type and so the
 * launch and conversion logic.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Single;

public abstract class RxStartActivityForResult<TArgs extends ArgsStartActivityForResult, TPublish, TFragment extends RxFragmentStartActivityForResult<TArgs, TPublish>> {

    private FragmentActivity activity;
    private static final String TAG = "RxStartActivityForResultFragment";

    protected abstract TFragment getNewFragment();

    public RxStartActivityForResult(FragmentActivity activity) {
        this.activity = activity;
    }

    public static android.app.Fragment findRxPermissionsFragmentStatic(Activity activity, int requestCode) {
        return (android.app.Fragment) activity.getFragmentManager().findFragmentByTag(getFragmentTag(requestCode));
    }

    private static String getFragmentTag(int requestCode) {
        // For request code 54 this yields "RxStartActivityForResultFragment:54", which is the key
        // shared by the add and the lookup.
        return TAG + ":"+requestCode;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    protected Single<TPublish> startActivityForResult(TArgs args) {
        // Fragment lookup and transactions run after observeOn on the main thread. Nothing happens
        // until the returned Single is subscribed.
        return UtilRx.doOnMainThread().flatMap(o -> getFragment(args).startActivityForResult(args));
    }

    protected TFragment getFragment(TArgs args) {
        TFragment rxStartActivityForResultFragment = findRxPermissionsFragment(activity, args.getRequestCode());
        boolean isNewInstance = rxStartActivityForResultFragment == null;
        if (isNewInstance) {
            rxStartActivityForResultFragment = getNewFragment();
            android.app.FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(rxStartActivityForResultFragment, getFragmentTag(args.getRequestCode()))
                    .commitAllowingStateLoss();
            // Executes the add right away, so the fragment is attached before it starts the
            // activity. commitAllowingStateLoss lets the add go through even after the activity
            // has saved its state.
            fragmentManager.executePendingTransactions();
        }
        return rxStartActivityForResultFragment;
    }


    private TFragment findRxPermissionsFragment(Activity activity, int requestCode) {
        // Unchecked cast: whatever fragment is found under the tag is treated as this helper's
        // TFragment type.
        return (TFragment) findRxPermissionsFragmentStatic(activity, requestCode);
    }

}
