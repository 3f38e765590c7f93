/*
 * Wraps Android's SpeechRecognizer so callers receive recognized text either through plain
 * callbacks or as an RxJava stream of RecognizedSpeechEvent. The constructor creates the
 * recognizer. The four-argument recognize installs a RecognitionListener, prepares the shared
 * recognizerIntent and calls startRecognition, which posts startListening to a UIHandler. Listener
 * results go to the callbacks; recognizeRx adapts those callbacks onto the PublishSubject held in
 * observable, and the listener checks that field to know which mode it is in. finish completes the
 * subject and destroys the recognizer, and once mSpeechRecognizer is null, recognize and
 * startRecognition return without doing anything.
 */
package com.fenvolia.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Action2;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Date;

public class AutoVoiceRecognizer {

    /**
     * Default for the shorter recognize overloads: do not start listening again after a result or
     * error.
     */
    public static final boolean RESTART_LISTENER_WHEN_FINISHED_DEFAULT = false;
    /**
     * Default for the shorter recognize overloads: tear the recognizer down after the first result
     * or handled error.
     */
    public static final boolean STOP_LISTENER_WHEN_FINISHED_DEFAULT = true;
    /**
     * Non-null only between recognizeRx and finish, so a null value tells the listener it is
     * serving plain callbacks rather than the Rx stream.
     */
    PublishSubject<RecognizedSpeechEvent> observable = null;
    private static final String TAG = "AUTOVOICERECOGNIZER";
    protected SpeechRecognizer mSpeechRecognizer;
    private Context context;

    public AutoVoiceRecognizer(Context context) {
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
    }

    /**
     * Builds a fresh recognizer per subscription inside the flatMap over UtilRx.doOnMainThread().
     * When the subscriber disposes, finish is posted through UIHandler rather than called
     * directly, so teardown runs on that handler's thread.
     */
    public static Observable<AutoVoiceRecognizer.RecognizedSpeechEvent> recognizeRx(Context context, boolean stopListenerWhenFinished, boolean restartListenerWhenFinished) {
        return UtilRx.doOnMainThread().toObservable().flatMap(aVoid -> {
            AutoVoiceRecognizer recognizer = new AutoVoiceRecognizer(context);
            return recognizer.recognizeRx(stopListenerWhenFinished, restartListenerWhenFinished)
                    .doOnDispose(() -> new UIHandler().post(recognizer::finish));
        });
    }

    private Intent recognizerIntent;

    /**
     * A null argument gets a new intent; a non-null one is reused with its action overwritten.
     * Either way the calling package extra is added before the intent is stored. recognize passes
     * the stored field back in, so an intent set earlier keeps its extras.
     */
    public void setRecognizerIntent(Intent recognizerIntent) {
        if (recognizerIntent == null)
            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        else
            recognizerIntent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        this.recognizerIntent = recognizerIntent;
    }

    /**
     * The subject is completed first so subscribers see onComplete. The listener is detached
     * before stop, cancel and destroy so no further callbacks arrive. Clearing the field in
     * finally makes a second finish, and any later recognize or startRecognition, a no-op even
     * when teardown threw.
     */
    public void finish() {
        if (observable != null) {
            observable.onComplete();
            observable = null;
        }
        if (mSpeechRecognizer != null) {
            try {
                mSpeechRecognizer.setRecognitionListener(null);
                mSpeechRecognizer.stopListening();
                mSpeechRecognizer.cancel();
                mSpeechRecognizer.destroy();
            } catch (Exception e) {
                ActivityLogTabs.insertLog(context, "Warning shutting down recognition service: " + e.getMessage());
            } finally {
                mSpeechRecognizer = null;
            }
        }
    }

    public void recognize(Action<ArrayList<String>> onResults) {
        recognize(onResults, null);
    }

    public void recognize(Action<ArrayList<String>> onResults, Action<ArrayList<String>> onPartialResults) {
        recognize(onResults, onPartialResults, STOP_LISTENER_WHEN_FINISHED_DEFAULT, RESTART_LISTENER_WHEN_FINISHED_DEFAULT);
    }


    /**
     * Requests partial results and emits one event for every string in each result list, each
     * flagged as partial or final. The returned PublishSubject does not replay, so events raised
     * before a subscriber attaches are lost.
     */
    public Observable<RecognizedSpeechEvent> recognizeRx(boolean stopListenerWhenFinished, boolean restartListenerWhenFinished) {
        Intent intent = new Intent();
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        setRecognizerIntent(intent);
        observable = PublishSubject.create();
        Action2<ArrayList<String>, Boolean> callback = (strings, partial) -> {
            if (strings == null) return;
            // Callbacks that arrive after finish has nulled the subject are dropped here.
            if (observable == null) return;
            for (String string : strings) {
                observable.onNext(new RecognizedSpeechEvent(string, partial));
            }
        };
        Action<ArrayList<String>> onResults = strings -> callback.run(strings, false);
        Action<ArrayList<String>> onPartialResults = strings -> callback.run(strings, true);
        recognize(onResults, onPartialResults, stopListenerWhenFinished, restartListenerWhenFinished);
        return observable;
    }

    /**
     * Returns silently when finish has already run, because there is no recognizer to attach a
     * listener to.
     */
    public void recognize(final Action<ArrayList<String>> callbackResults, final Action<ArrayList<String>> callbackPartialResults, final boolean stopListenerWhenFinished, final boolean restartListenerWhenFinished) {
        if (mSpeechRecognizer == null) return;
        recognitionListener = new RecognitionListener() {
            private String latestPartial;

            @Override
            public void onResults(Bundle results) {
                log("got results");
                // In Rx mode finish has to wait until the results are emitted: it completes and
                // nulls the subject, and the callback then discards everything. In callback mode
                // the recognizer is torn down before the callback runs.
                boolean isForRx = AutoVoiceRecognizer.this.observable != null;
                if (!isForRx && stopListenerWhenFinished) finish();
                ArrayList<String> strings = getHeardFromBundle(results);
                if (strings != null)
                    callbackResults.run(strings);
                if (isForRx && stopListenerWhenFinished) finish();
                // After finish has run, mSpeechRecognizer is null and startRecognition returns at
                // once, so a restart only takes effect when stopListenerWhenFinished is false.
                restartRecognitionIfIShould(restartListenerWhenFinished);
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                log("Ready for speech");
                // Emits a marker event with no text and startedRecognition set, so subscribers can
                // tell that listening has begun; hasSpeech is false for it.
                if (AutoVoiceRecognizer.this.observable != null)
                    AutoVoiceRecognizer.this.observable.onNext(new RecognizedSpeechEvent());

            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList<String> strings = getHeardFromBundle(partialResults);
                // Forwards partials only when the top hypothesis is non-empty. latestPartial below
                // is updated either way.
                if (callbackPartialResults != null && strings != null && strings.size() > 0 && !"".equals(strings.get(0))) {
                    callbackPartialResults.run(strings);
                }
                // latestPartial keeps the top stable hypothesis plus the first unstable fragment.
                // For example, "turn on" with unstable " the light" becomes "turn on the light".
                // onError uses it as the offline fallback result.
                if (strings != null && strings.size() > 0)
                    latestPartial = strings.get(0);
                else
                    latestPartial = "";

                ArrayList<String> unstable = partialResults.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
                if (unstable != null && unstable.size() > 0) {
                    latestPartial += unstable.get(0);
                }
            }

            private ArrayList<String> getHeardFromBundle(Bundle partialResults) {
                // Returns null when the bundle is missing or lacks the recognition key; callers
                // treat null as nothing heard.
                if (partialResults == null || !partialResults.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) return null;
                return partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                log("Event: " + eventType);
            }

            @Override
            public void onError(int error) {
                log("Error: " + error);
                // A no-match reported less than 500 ms after the last startRecognition timestamp
                // is ignored entirely: no finish, no callback, no restart. For example, an error
                // 300 ms after start is ignored, while one 800 ms after start is handled.
                if (error == SpeechRecognizer.ERROR_NO_MATCH) {
                    long lastStarted = new Date().getTime() - lastStart;
                    if (lastStarted < 500) {
                        log("ERROR_NO_MATCH too soon. Ignoring.");
                        return;
                    }
                }
                if (stopListenerWhenFinished) finish();
                // Timeout, network and no-match errors go to callbackResults. When offline, a
                // no-match delivers the last partial text as the single result; otherwise null is
                // passed. The Rx callback ignores null, so nothing is emitted for it.
                if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NO_MATCH) {
                    if (!Util.isThereInternetConnection(context) && error == SpeechRecognizer.ERROR_NO_MATCH) {
                        ArrayList<String> strings = new ArrayList<>();
                        strings.add(latestPartial);
                        callbackResults.run(strings);
                    } else
                        callbackResults.run(null);
                } else if (onError == null && onErrorWithCode == null) {
                    callbackResults.run(null);
                } else {
                    if (onError != null) onError.run();
                    if (onErrorWithCode != null) onErrorWithCode.run(getErrorMessage(error));
                }
                restartRecognitionIfIShould(restartListenerWhenFinished);
            }

            // Schedules startRecognition 500 ms later through Util.doAfterMiliseconds;
            // startRecognition then adds its own 200 ms wait.
            public void restartRecognitionIfIShould(boolean restartListenerWhenFinished) {
                if (restartListenerWhenFinished)
                    Util.doAfterMiliseconds(500, new Runnable() {
                        @Override
                        public void run() {
                            startRecognition();
                        }
                    }, true);
            }

            @Override
            public void onEndOfSpeech() {
                log("End of speech");
                if (onEndOfSpeech != null) onEndOfSpeech.run();
            }

            @Override
            public void onBeginningOfSpeech() {
                log("Beginning of speech");
                if (onBeginningOfSpeech != null) onBeginningOfSpeech.run();
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

        };
        mSpeechRecognizer.setRecognitionListener(recognitionListener);
        setRecognizerIntent(recognizerIntent);

        // Offline, partial results are forced on so latestPartial can be filled for the no-match
        // fallback in onError.
        if (!Util.isThereInternetConnection(context))
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        startRecognition();
    }

    private void log(String message) {
        Log.v(TAG, message);
    }

    /**
     * Waits 200 ms on the calling thread, stamps lastStart, then posts startListening. The null
     * check is repeated inside the runnable because finish may run between posting and execution.
     */
    private void startRecognition() {
        if (mSpeechRecognizer == null) return;
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lastStart = new Date().getTime();
        new UIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mSpeechRecognizer != null)
                    mSpeechRecognizer.startListening(recognizerIntent);
            }
        });
    }

    /**
     * Wall-clock milliseconds of the last startRecognition call, used by onError's 500 ms no-match
     * window.
     */
    private long lastStart;

    protected AudioManager mAudioManager;
    private RecognitionListener recognitionListener = null;

    private Runnable onBeginningOfSpeech;
    private Runnable onEndOfSpeech;
    private Runnable onError;
    /**
     * Receives the text from getErrorMessage, not the numeric code.
     */
    private Action<String> onErrorWithCode;

    public Runnable getOnBeginningOfSpeech() {
        return onBeginningOfSpeech;
    }

    public void setOnBeginningOfSpeech(Runnable onBeginningOfSpeech) {
        this.onBeginningOfSpeech = onBeginningOfSpeech;
    }

    public Runnable getOnEndOfSpeech() {
        return onEndOfSpeech;
    }

    public void setOnEndOfSpeech(Runnable onEndOfSpeech) {
        this.onEndOfSpeech = onEndOfSpeech;
    }

    public Runnable getOnError() {
        return onError;
    }

    public void setOnError(Runnable onError) {
        this.onError = onError;
    }

    /**
     * This overload sets the text hook. It is kept separately from the Runnable hook, and both
     * fire when both are set.
     */
    public void setOnError(Action<String> onError) {
        this.onErrorWithCode = onError;
    }

    /**
     * Maps recognizer error codes to readable text; codes not listed return null.
     */
    private static String getErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Other client side errors";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Other network related errors";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network operation timed out";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "No recognition result matched";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "Server sends error status";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            default:
                message = null;
        }
        return message;
    }

    /**
     * Has two shapes: a text event built from results or partials, and the no-argument ready
     * marker, which has null text and startedRecognition set to true.
     */
    public static class RecognizedSpeechEvent {
        private String text;
        private boolean partial;
        private boolean startedRecognition;

        public RecognizedSpeechEvent(String text, boolean partial) {
            this.text = text;
            this.partial = partial;
        }

        public RecognizedSpeechEvent() {
            this.startedRecognition = true;
        }

        /**
         * False for the ready marker and for results whose text is empty.
         */
        public boolean hasSpeech() {
            return Util.isNotEmpty(text);
        }

        @Override
        public String toString() {
            // The ready marker prints as "null" because its text is never set.
            return text + (partial ? " (partial) " : "");
        }

        public String getText() {
            return text;
        }

        public boolean isPartial() {
            return partial;
        }

        public boolean isStartedRecognition()
        {
            return startedRecognition;
        }
    }

}
