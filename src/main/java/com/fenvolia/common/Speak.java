/*
 * Speaks a text aloud, or writes it to a file, with Android TextToSpeech and reports the outcome
 * through a callback. The constructor creates the engine, and its onInit picks the locale and
 * queues the utterance. The progress callbacks take audio focus on start and call reportDone on
 * completion or error. reportDone stops and shuts down the engine, runs the callback and gives up
 * focus. speak wraps this in a Single started on a background thread, and getTts hands out a bare
 * initialised engine.
 */
package com.fenvolia.common;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.fenvolia.common.action.Action;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.HashMap;
import java.util.Locale;

public class Speak extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    TextToSpeech textToSpeech;
    AudioManager.OnAudioFocusChangeListener afChangeListener;
    AudioManager am = null;
    private String text;
    private Action<Speak> callback;
    private Context context;
    private String language;
    private String toFile;
    private boolean success = false;

    public Speak(Context context, String text, String language, String toFile, Action<Speak> callback) {
        this.context = context;
        this.language = language;
        this.toFile = toFile;

        this.callback = callback;
        // For empty text no engine is created and reportDone runs inside the constructor, so the
        // callback fires before text is assigned.
        if (text != null && !"".equals(text)) {
            log("constructor: " + text);
            textToSpeech = new TextToSpeech(context, this);
            textToSpeech.setOnUtteranceProgressListener(this);

        } else {
            reportDone(true);
        }
        // onInit reads this field and treats null or empty text as nothing to speak, reporting
        // success.
        this.text = text;
    }

    private void log(String msg) {
        Log.v("Speak", msg);
    }

    public Speak(Context context, String text, String language, Action<Speak> callback) {
        this(context, text, language, null, callback);
    }

    @Override
    public void onInit(int status) {
        log("oninit; status: " + status + "; text: " + text);
        if (text == null || "".equals(text)) {
            reportDone(true);
            return;
        }
        if (status != TextToSpeech.ERROR) {
            if (Util.isEmpty(language)) language = "en";
            Locale locale = null;
            // A tag such as "pt-BR" becomes language "pt" with country "BR"; a tag with more
            // hyphens, like "a-b-c", keeps only "a".
            if (language.contains("-")) {
                String[] parts = language.split("-");
                locale = (parts.length == 2) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);

            } else {
                locale = new Locale(language);
            }
            textToSpeech.setLanguage(locale);

            HashMap<String, String> params = new HashMap<String, String>();
            // Every request uses the music stream and a fixed utterance id; QUEUE_FLUSH drops
            // anything already queued on this engine.
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "autoapps");
            if (toFile == null) {
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            } else {
                // With toFile set, the text is written to that path instead of being played.
                textToSpeech.synthesizeToFile(text, params, toFile);
            }
            log("speaking: " + text);
        } else {
            reportDone(false);
        }
    }

    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(String s) {
        // Transient focus is requested on the music stream when the utterance starts, the same
        // stream the speech plays on.
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = getOnAudioFocusChangeListener(am);
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public void onDone(String s) {
        log("done: " + text);
        reportDone();
    }

    private void reportDone() {
        reportDone(true);
    }

    private void reportDone(boolean success) {
        // success is set before the callback so the callback can read isSuccess.
        this.success = success;
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
        } catch (NullPointerException e) {
            // ignored
        } finally {
            // Nulling in finally makes a second reportDone call skip stop and shutdown.
            textToSpeech = null;
        }
        if (callback != null) callback.run(this);
        // am is still null when onStart never ran, such as after an init failure or with empty
        // text, so no focus is abandoned then.
        if (am != null)
            am.abandonAudioFocus(afChangeListener);
    }

    @Override
    public void onError(String s) {
        log("error: " + text);
        reportDone(false);
    }

    public static Single<Speak> speak(final Context context, final String text, final String language) {
        return new Single<Speak>() {
            @Override
            protected void subscribeActual(final SingleObserver<? super Speak> observer) {
                // The empty disposable only records disposal; it cannot halt speech, but it
                // suppresses onSuccess for a disposed subscriber.
                final Disposable disposable = Disposables.empty();
                observer.onSubscribe(disposable);
                UtilRx.doOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures are emitted as success too; callers check isSuccess on the
                        // emitted Speak.
                        new Speak(context, text, language, new Action<Speak>() {
                            @Override
                            public void run(Speak speak) {
                                if (!disposable.isDisposed()) observer.onSuccess(speak);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Emits the engine only once init succeeds and errors otherwise. Only a failed engine is shut
     * down here, so the subscriber must shut down an emitted one.
     */
    public static Single<TextToSpeech> getTts(final Context context) {
        return Single.create(new SingleOnSubscribe<TextToSpeech>() {
            private TextToSpeech tts;

            @Override
            public void subscribe(final SingleEmitter<TextToSpeech> e) throws Exception {
                // The listener reads the field, since the engine reference exists only after the
                // constructor returns.
                tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int i) {
                        if (i != TextToSpeech.SUCCESS) {
                            if (tts != null) tts.shutdown();
                            e.onError(new RuntimeException("Couldn't initialize TTS"));
                        } else {
                            e.onSuccess(tts);
                        }
                    }
                });
            }
        });

    }

    private static AudioManager.OnAudioFocusChangeListener getOnAudioFocusChangeListener(final AudioManager am) {
        return new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                // Only a permanent focus loss gives focus up here; transient changes and ducking
                // are ignored.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (am != null)
                            am.abandonAudioFocus(this);
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                    default:
                        break;
                }
            }
        };
    }


    /**
     * False until reportDone runs; then true after completion or for empty text, and false after
     * an init or utterance error.
     */
    public boolean isSuccess() {
        return success;
    }
}
