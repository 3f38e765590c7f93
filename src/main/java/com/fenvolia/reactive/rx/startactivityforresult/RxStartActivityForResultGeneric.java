/*
 * Narrows the fragment launcher to plain ArgsStartActivityForResult with one shared fragment type,
 * RxFragmentGeneric. That fragment forwards intent building and result conversion back to the
 * helper that created it. Because getNewFragment sets this back link, subclasses only implement
 * getIntentToStartActivityForResult and convertResults. They may also override onNoDataDefault to
 * turn a missing result intent into a success value. The static startActivityForResult builds a
 * one-off anonymous subclass that launches destinationClass with the given tag. That subclass
 * reads the result as a JSON payload of resultClass.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvolia.common.Util;

import io.reactivex.Single;

public abstract class RxStartActivityForResultGeneric<TPublish> extends RxStartActivityForResult<ArgsStartActivityForResult, TPublish, RxStartActivityForResultGeneric.RxFragmentGeneric<TPublish>> {
    /**
     * Request code used by the static launcher, so all of its launches share the fragment tagged
     * with 54.
     */
    public static final int REQUEST_CODE_GENERIC = 54;


    public RxStartActivityForResultGeneric(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected RxStartActivityForResultGeneric.RxFragmentGeneric<TPublish> getNewFragment() {
        RxStartActivityForResultGeneric.RxFragmentGeneric<TPublish> fragment = constructFragment();
        // Must happen before the fragment is used, because getIntent, convertResults and
        // handleNoResultData all dereference this link.
        fragment.setStartActivityForResultGeneric(this);
        return fragment;
    }

    protected RxStartActivityForResultGeneric.RxFragmentGeneric<TPublish> constructFragment() {
        return new RxStartActivityForResultGeneric.RxFragmentGeneric<>();
    }

    public static <TResult> Single<TResult> startActivityForResult(final FragmentActivity context, final Class<? extends Activity> destinationClass, final Object tag, final Class<TResult> resultClass) {
        return new RxStartActivityForResultGeneric<TResult>(context) {
            @Override
            protected Intent getIntentToStartActivityForResult(ArgsStartActivityForResult args) {
                return Util.getIntentToStartActivityForResult(context, destinationClass, args.getTag());
            }

            @Override
            protected TResult convertResults(Intent data) throws Exception {
                return Util.getJsonPayloadFromIntent(data, resultClass);
            }

            // Called directly on the anonymous instance expression, which is why a private method
            // of the anonymous class can be reached there.
            private Single<TResult> getResult(Object tag) {
                return startActivityForResult(new ArgsStartActivityForResult(REQUEST_CODE_GENERIC).setTag(tag));
            }
        }.getResult(tag);
    }

    public static class RxFragmentGeneric<TPublish> extends RxFragmentStartActivityForResult<ArgsStartActivityForResult, TPublish> {
        /**
         * Set by getNewFragment. The forwarding methods below rely on it being non-null.
         */
        private RxStartActivityForResultGeneric<TPublish> startActivityForResultGeneric;

        @Override
        protected Intent getIntent(ArgsStartActivityForResult args) {
            return startActivityForResultGeneric.getIntentToStartActivityForResult(args);
        }

        @Override
        protected TPublish convertResults(Intent data) throws Exception {
            return startActivityForResultGeneric.convertResults(data);
        }

        public RxStartActivityForResultGeneric<TPublish> getStartActivityForResultGeneric() {
            return startActivityForResultGeneric;
        }

        public void setStartActivityForResultGeneric(RxStartActivityForResultGeneric<TPublish> startActivityForResultGeneric) {
            this.startActivityForResultGeneric = startActivityForResultGeneric;
        }

        @Override
        protected void handleNoResultData() {
            // A null default falls back to the base "No result data" error. For example, an
            // override returning Boolean.FALSE makes an OK result without an intent emit false
            // instead of failing.
            TPublish onNoDefault = startActivityForResultGeneric.onNoDataDefault();
            if (onNoDefault == null)
                super.handleNoResultData();
            else
                announce(onNoDefault);
        }

        @Override
        protected String getResultNotOkMessage() {
            // Becomes the message of the ExceptionCancelled raised for any non-OK result code.
            return "Cancelled";
        }
    }

    /**
     * Returning null keeps an OK result with no intent an error.
     */
    protected TPublish onNoDataDefault() {
        return null;
    }
    protected abstract Intent getIntentToStartActivityForResult(ArgsStartActivityForResult args);

    protected abstract TPublish convertResults(Intent data) throws Exception;

}
