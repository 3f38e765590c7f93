/*
 * Headless fragment that turns one activity launch into a Single. startActivityForResult stores
 * the args, creates a new SingleSubject, lets the subclass launch, and returns the subject.
 * onActivityResult later filters by the stored request code. It then goes to announce on success,
 * or to onError when the activity was cancelled, the result has no data or conversion throws.
 * Subclasses supply the launch intent, the conversion of the result intent and the message used
 * when the activity is cancelled.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

public abstract class RxFragmentStartActivityForResult<TArgs extends ArgsStartActivityForResult, TPublish> extends Fragment {
    private TArgs args;
    SingleSubject<TPublish> publishSubject;

    public SingleSubject<TPublish> getPublishSubject() {
        return publishSubject;
    }

    public Single<TPublish> startActivityForResult(TArgs args) {
        this.args = args;
        // Each call replaces the subject, so only the most recent caller's Single can receive the
        // next result.
        this.publishSubject = SingleSubject.create();
        startActivityForResultSpecific(args);
        return publishSubject;
    }

    protected void startActivityForResultSpecific(TArgs args) {
        startActivityForResult(getIntent(args), args.getRequestCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any launch, or that carry another request code, are ignored.
        // For example, a result for code 7 is skipped when args holds 54.
        if (args == null) return;
        if (requestCode != args.getRequestCode()) return;
        if (resultCode != Activity.RESULT_OK) {
            handleResultNotOk(data);
            return;
        }

        if (data == null) {
            handleNoResultData();
            return;
        }
        try {
            announce(convertResults(data));
        } catch (Exception e) {
            onError(e);
            return;
        }
    }

    protected void handleNoResultData() {
        onError(new Exception("No result data"));
    }

    protected void handleResultNotOk(Intent data) {
        onError(new ExceptionCancelled(getResultNotOkMessage()));
    }

    protected void onError(Throwable ex) {
        // An error is pushed only while someone is subscribed. If there is no observer, it is
        // dropped rather than kept for later.
        if (publishSubject != null && publishSubject.hasObservers()) publishSubject.onError(ex);
    }

    protected void announce(TPublish publish) {
        publishSubject.onSuccess(publish);
    }

    protected abstract Intent getIntent(TArgs args);

    protected abstract TPublish convertResults(Intent data) throws Exception;

    protected abstract String getResultNotOkMessage();

    /**
     * Emitted for any non-OK result code, so subscribers can tell a cancel apart from a missing
     * result or a conversion failure.
     */
    public static class ExceptionCancelled extends RuntimeException {

        public ExceptionCancelled(String resultNotOkMessage) {
            super(resultNotOkMessage);
        }
    }

}
