/*
 * Wraps the app's callback-based dialogs in RxJava Singles, so a dialog is shown only when the
 * Single is subscribed and each button callback finishes the emitter. Work is scheduled on
 * UtilRx.getMainThread(). Every user cancellation arrives as an ExceptionEmptyDialogResult error,
 * and handleError treats that error as silent. The generic pickers turn caller objects into list
 * entries through a Func2 and show an entry-level dialog. They then find the chosen caller object
 * again by converting each item a second time and comparing ids. Higher-level pickers (icon packs,
 * TTS locales, notification channels, installed apps) chain loading steps and progress dialogs in
 * front of these pickers. custom() inflates a data-bound layout and lets a Handler subclass build
 * the result.
 */
package com.fenvolia.reactive.rx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvolia.common.App;
import com.fenvolia.common.InstalledApp;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.Speak;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.DialogInput;
import com.fenvolia.common.dialogs.DialogInstructions;
import com.fenvolia.common.dialogs.DialogMultiChoice;
import com.fenvolia.common.dialogs.DialogMultiChoiceEntry;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.common.dialogs.DialogProgress;
import com.fenvolia.common.dialogs.DialogWebView;
import com.fenvolia.common.dialogs.DialogYesNo;
import com.fenvolia.common.dialogs.list.AppIconRequestHandler;
import com.fenvolia.common.dialogs.list.DialogGrid;
import com.fenvolia.common.dialogs.list.DialogList;
import com.fenvolia.common.dialogs.list.DialogListItem;
import com.fenvolia.common.dialogs.list.DialogListItemApp;
import com.fenvolia.common.dialogs.list.DialogListItems;
import com.fenvolia.common.dialogs.list.IconPackIconRequestHandler;
import com.fenvolia.common.iconpack.IconPack;
import com.fenvolia.common.iconpack.IconPackManager;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.rx.exception.ExceptionEmptyDialogResult;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class DialogRx {
    /**
     * Log tag that handleError uses when it writes a failure's stack trace.
     */
    public static final String TAG = "RxError";

    /**
     * OK emits true, while cancelling emits a cancellation error and never false. Callers
     * therefore see either true or an error.
     */
    public static Single<Boolean> okCancel(Context context, String title, String message) {
        return Single.<Boolean>create(emitter ->
                DialogOkCancel.show(context, title, message, () -> emitter.onSuccess(true), () -> cancelled(emitter))
        ).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Unlike okCancel, the No button is a normal answer that emits false. Only the dialog's third
     * callback produces the cancellation error.
     */
    public static Single<Boolean> yesNo(Activity activity, String title, String message) {
        return Single.<Boolean>create(emitter ->
                DialogYesNo.show(activity, title, message, () -> emitter.onSuccess(true), () -> emitter.onSuccess(false), () -> cancelled(emitter))
        ).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * The three buttons map in order to one, two and three; the fourth callback is the
     * cancellation.
     */
    public static Single<ThreeChoices> threeChoices(Context context, String title, String message, String choice1, String choice2, String choice3) {
        return Single.<ThreeChoices>create(emitter ->
                Dialog3Choices.show(context, title, message, choice1, choice2, choice3, () -> emitter.onSuccess(ThreeChoices.one), () -> emitter.onSuccess(ThreeChoices.two), () -> emitter.onSuccess(ThreeChoices.three), () -> cancelled(emitter))
        ).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * The first choice emits true and the second emits false, so callers must remember which label
     * they passed first.
     */
    public static Single<Boolean> twoChoices(Activity activity, String title, String message, String choice1, String choice2) {
        return Single.<Boolean>create(emitter ->
                Dialog2Choices.show(activity, title, message, choice1, choice2, () -> emitter.onSuccess(true), () -> emitter.onSuccess(false), () -> cancelled(emitter))
        ).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Confirming emits true, and any other close goes to the cancellation error.
     */
    public static Single<Boolean> ok(Activity activity, String title, String message) {
        return Single.<Boolean>create(emitter ->
                DialogOk.show(activity, title, message, () -> emitter.onSuccess(true), () -> cancelled(emitter))
        ).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Both callbacks emit true, so this Single never fails with a cancellation, however the dialog
     * is closed.
     */
    public static Single<Boolean> webview(Activity activity, String title, String content, boolean isUrl) {
        return Single.<Boolean>create(emitter ->
                DialogWebView.show(activity, title, content, isUrl, () -> emitter.onSuccess(true), () -> emitter.onSuccess(true))
        ).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Returns an already-failed Single. Pickers use it for null or empty input, and when a chosen
     * entry cannot be mapped back to a caller object.
     */
    public static <T> Single<T> cancelled() {
        return Single.error(getCancelledException());
    }

    /**
     * RxJava's create emitter counts itself as disposed once onSuccess has run or the subscriber
     * has disposed. This check therefore turns a late cancel or dismiss callback into a no-op. For
     * example, in custom() the dismiss listener also fires after OK, and this check stops it from
     * routing an undeliverable error to RxJavaPlugins.
     */
    public static void cancelled(SingleEmitter emitter) {
        if (!emitter.isDisposed())
            emitter.onError(getCancelledException());
    }

    /**
     * Builds a new exception on every call. handleError recognises cancellations by this type, not
     * by identity.
     */
    public static ExceptionEmptyDialogResult getCancelledException() {
        return new ExceptionEmptyDialogResult();
    }

    /**
     * The dialog passes the entered text straight to onSuccess; cancelling produces the
     * cancellation error.
     */
    public static Single<String> input(Activity activity, String title, String message, String hint) {
        return Single.<String>create(emitter ->
                DialogInput.show(activity, title, message, hint, emitter::onSuccess, () -> cancelled(emitter))
        ).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Fails with a cancellation, without showing any dialog, when items is null or empty. If
     * convert throws for any item, the whole Single fails with that exception and no dialog
     * appears.
     */
    public static <T> Single<ArrayList<T>> multiChoice(Activity activity, String title, final ArrayList<T> items, final Func2<T, DialogMultiChoiceEntry> convert) {
        if (items == null || items.size() == 0)
            return cancelled();

        // Entries keep the caller's order, so the dialog lists them in the order of items.
        final ArrayList<DialogMultiChoiceEntry> entriesConverted = new ArrayList<>();
        for (T item : items) {
            try {
                entriesConverted.add(convert.call(item));
            } catch (Exception e) {
                return Single.error(e);
            }
        }
        // Each caller item is converted again and kept when its id equals a selected entry's id.
        // convert must therefore return stable ids. For example, items A and B with ids "1" and
        // "2", with "2" ticked, give [B]. Items that share an id are all returned if that id is
        // selected.
        return multiChoice(activity, title, entriesConverted).map(selected -> {
            final ArrayList<T> selectedInCaller = new ArrayList<>();
            for (T caller : items) {
                for (DialogMultiChoiceEntry entry : selected)
                    if (convert.call(caller).getId().equals(entry.getId()))
                        selectedInCaller.add(caller);
            }
            return selectedInCaller;
        });
    }

    /**
     * A new DialogMultiChoice is created inside the create lambda, so each subscription shows a
     * fresh dialog built from the same entries list. On confirm it keeps only the entries whose
     * isSelected is true.
     */
    public static Single<ArrayList<DialogMultiChoiceEntry>> multiChoice(Activity activity, String title, ArrayList<DialogMultiChoiceEntry> items) {
        return Single.<ArrayList<DialogMultiChoiceEntry>>create(emitter -> {
            DialogMultiChoice dialog = new DialogMultiChoice(activity, title, items);
            dialog.show(() -> {
                ArrayList<DialogMultiChoiceEntry> selected = UtilList.where(activity, dialog.getEntries(), DialogMultiChoiceEntry::isSelected);
                emitter.onSuccess(selected);
            }, () -> cancelled(emitter));

        }).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Inputs for the generic grid. canFilter defaults to false and customItemResId defaults to 0.
     */
    public static class GridArgs<T> {
        private String title;
        private Collection<T> items;
        private Func2<T, DialogListItem> convert;
        private boolean canFilter;
        private int customItemResId;

        public GridArgs(String title, Collection<T> items, Func2<T, DialogListItem> convert) {
            this.title = title;
            this.items = items;
            this.convert = convert;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Collection<T> getItems() {
            return items;
        }

        public void setItems(Collection<T> items) {
            this.items = items;
        }

        public Func2<T, DialogListItem> getConvert() {
            return convert;
        }

        public void setConvert(Func2<T, DialogListItem> convert) {
            this.convert = convert;
        }

        public boolean canFilter() {
            return canFilter;
        }

        /**
         * The only setter here that returns this, so it can be chained straight after the
         * constructor, as icon() and app() do.
         */
        public GridArgs<T> setCanFilter(boolean canFilter) {
            this.canFilter = canFilter;
            return this;
        }

        public int getCustomItemResId() {
            return customItemResId;
        }

        /**
         * grid() passes this value boxed. An unset value therefore reaches DialogGrid as 0, not as
         * the null that the three-argument grid overload sends.
         */
        public void setCustomItemResId(int customItemResId) {
            this.customItemResId = customItemResId;
        }
    }

    /**
     * Converts every item and drops those whose id is empty, so such items can never be chosen.
     * Unlike singleChoice, there is no check here for an empty or single-item collection. Only a
     * convert exception makes the Single fail before a dialog is shown.
     */
    public static <T> Single<T> grid(Activity activity, GridArgs<T> e) {

        Collection<T> items = e.getItems();
        DialogListItems dialogListItems = new DialogListItems();

        Func2<T, DialogListItem> convert = e.getConvert();
        String title = e.getTitle();

        for (T item : items) {
            try {
                DialogListItem convertedItem = convert.call(item);
                if (Util.isNotEmpty(convertedItem.getId())) {
                    dialogListItems.add(convertedItem);
                }
            } catch (Exception e1) {
                return Single.error(e1);
            }
        }
        dialogListItems.setCanBeFiltered(e.canFilter());
        // Maps the chosen entry back by converting the items again. The first item with a
        // non-empty, equal id wins. If nothing matches, the result is the cancellation error.
        return grid(activity, title, dialogListItems, e.getCustomItemResId()).flatMap(selectedItem -> {
            for (T item : items) {
                DialogListItem convertedItem = convert.call(item);
                if (Util.isNotEmpty(convertedItem.getId()) && convertedItem.getId().equals(selectedItem.getId())) {
                    return Single.just(item);
                }
            }
            return DialogRx.cancelled();
        });
    }

    /**
     * Defaults to no user filtering and skips the dialog when there is only one item.
     */
    public static <T> Single<T> singleChoice(Activity activity, final String title, final boolean showTextInput, final Collection<T> items, final Func2<T, DialogListItem> convert) {
        return singleChoice(activity, title, showTextInput, items, convert, false);
    }

    public static <T> Single<T> singleChoice(Activity activity, final String title, final boolean showTextInput, final Collection<T> items, final Func2<T, DialogListItem> convert, boolean shouldLetUserFilter) {
        return singleChoice(activity, title, showTextInput, items, convert, shouldLetUserFilter, true);
    }

    /**
     * A null or empty collection gives a cancellation error without a dialog. When
     * skipSelectionIfOnlyOneItem is true and there is exactly one item, that item is emitted
     * directly. For example, a single notification channel is returned without asking.
     */
    public static <T> Single<T> singleChoice(Activity activity, final String title, final boolean showTextInput, final Collection<T> items, final Func2<T, DialogListItem> convert, boolean shouldLetUserFilter, boolean skipSelectionIfOnlyOneItem) {
        if (items == null || items.size() == 0) {
            return cancelled();
        } else if (skipSelectionIfOnlyOneItem && items.size() == 1) {
            return Single.just(items.iterator().next());
        }

        final DialogListItems dialogListItems = new DialogListItems();
        // Entries are not filtered by id here, unlike in grid; every converted entry is shown.
        for (T item : items) {
            try {
                dialogListItems.add(convert.call(item));
            } catch (Exception e) {
                return Single.error(e);
            }
        }
        dialogListItems.setCanBeFiltered(shouldLetUserFilter);
        // Finds the caller item whose freshly converted id equals the chosen entry's id, checking
        // in iteration order. If none matches, it falls back to a cancellation.
        return singleChoice(activity, title, showTextInput, dialogListItems).flatMap(selectedItem -> {
            for (T item : items) {
                if (convert.call(item).getId().equals(selectedItem.getId())) {
                    return Single.just(item);
                }
            }
            return DialogRx.cancelled();
        });
    }

    /**
     * Passes a null layout id to the four-argument overload.
     */
    public static Single<DialogListItem> grid(Activity activity, String title, DialogListItems dialogListItems) {
        return grid(activity, title, dialogListItems, null);
    }

    /**
     * DialogGrid reports through a single callback. A null item means the dialog closed without a
     * choice and becomes the cancellation error.
     */
    public static Single<DialogListItem> grid(Activity activity, String title, DialogListItems dialogListItems, Integer customItemLayoutResId) {
        return Single.<DialogListItem>create(emitter ->
                DialogGrid.show(activity, title, dialogListItems, customItemLayoutResId, item -> {
                    if (item != null)
                        emitter.onSuccess(item);
                    else
                        cancelled(emitter);

                })
        ).subscribeOn(UtilRx.getMainThread());
    }

    public static Single<DialogListItem> singleChoice(Activity activity, String title, boolean showTextInput, DialogListItems dialogListItems) {
        return Single.<DialogListItem>create(emitter ->
                DialogList.show(activity, title, dialogListItems, item -> {
                    if (item != null)
                        emitter.onSuccess(item);
                    else
                        cancelled(emitter);
                }, showTextInput)).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Outcome of instructions(). Ok is also returned when the dialog is skipped.
     */
    public enum DialogButton {
        Ok,
        Close
    }


    /**
     * Builder for instructions(). showPref is given both to DialogInstructions.willShowDialog and
     * to the dialog's constructor. showCloseButton starts as true, the booleans closeOnCancel and
     * useHtml start as false, and the title and button texts start as null.
     */
    public static class ArgsInstructions {
        private Activity activity;
        private String showPref;
        private String title;
        private String text;
        private boolean useHtml;
        private boolean closeOnCancel;
        private boolean showCloseButton = true;
        private String textOkButton;
        private String textCloseButton;

        public ArgsInstructions(Activity activity, String showPref, String text) {
            this.activity = activity;
            this.showPref = showPref;
            this.text = text;
        }

        public String getTextOkButton() {
            return textOkButton;
        }

        public ArgsInstructions setTextOkButton(String textOkButton) {
            this.textOkButton = textOkButton;
            return this;
        }

        public String getTextCloseButton() {
            return textCloseButton;
        }

        public ArgsInstructions setTextCloseButton(String textCloseButton) {
            this.textCloseButton = textCloseButton;
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        public ArgsInstructions setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public String getShowPref() {
            return showPref;
        }

        public ArgsInstructions setShowPref(String showPref) {
            this.showPref = showPref;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public ArgsInstructions setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getText() {
            return text;
        }

        public ArgsInstructions setText(String text) {
            this.text = text;
            return this;
        }

        public boolean isUseHtml() {
            return useHtml;
        }

        public ArgsInstructions setUseHtml(boolean useHtml) {
            this.useHtml = useHtml;
            return this;
        }

        public boolean isCloseOnCancel() {
            return closeOnCancel;
        }

        public ArgsInstructions setCloseOnCancel(boolean closeOnCancel) {
            this.closeOnCancel = closeOnCancel;
            return this;
        }

        public boolean isShowCloseButton() {
            return showCloseButton;
        }

        public ArgsInstructions setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }
    }

    /**
     * When DialogInstructions.willShowDialog says no for this activity and showPref, it emits Ok
     * at once and shows nothing. Callers therefore cannot tell a skipped dialog from one that was
     * confirmed.
     */
    public static Single<DialogButton> instructions(ArgsInstructions e) {
        Activity activity = e.getActivity();
        String showPref = e.getShowPref();
        if (!DialogInstructions.willShowDialog(activity, showPref)) {
            return Single.just(DialogButton.Ok);
        }
        String title = e.getTitle();
        String text = e.getText();
        boolean isHtml = e.isUseHtml();
        // This value, taken from isCloseOnCancel, decides whether a cancel counts as a Close
        // answer or as the cancellation error.
        boolean showCloseMarkAsDontShowCheckbox = e.isCloseOnCancel();
        boolean showCloseButton = e.isShowCloseButton();
        return Single.<DialogButton>create(emitter -> {
            // The close callback is passed only when showCloseButton is true; otherwise null is
            // passed in its place. The third callback handles cancelling, following the flag read
            // above.
            DialogInstructions dialogInstructions = new DialogInstructions(activity, showPref, title, text, isHtml, showCloseButton ? () -> emitter.onSuccess(DialogButton.Close) : null, () -> emitter.onSuccess(DialogButton.Ok), () -> {
                if (showCloseMarkAsDontShowCheckbox)
                    emitter.onSuccess(DialogButton.Close);
                else
                    cancelled(emitter);
            }, e.getTextOkButton(), e.getTextCloseButton());
            dialogInstructions.show();
        }).subscribeOn(UtilRx.getMainThread());
    }

    /**
     * Meant for subscribe(BiConsumer). The success value is ignored, and errors go to handleError,
     * so cancellations stay silent.
     */
    public static <T> BiConsumer<T, Throwable> handleSubscription() {
        return (s1, t) -> {
            if (t != null) handleError(t);
        };
    }

    /**
     * Passes every error to Util.notifyException with no filtering, so cancellation errors are
     * included too.
     */
    public static <T> BiConsumer<T, Throwable> handleSubscriptionNotifyErrors() {
        return (s1, t) -> {
            if (t != null) Util.notifyException(t);
        };
    }

    /**
     * Method reference to the Throwable overload, usable as an onError consumer.
     */
    public static Consumer<Throwable> handleError() {
        return DialogRx::handleError;
    }

    /**
     * A successful result returns true and reports nothing. Otherwise its errorMessage, or
     * "Unknown Error" when that is null, is wrapped in a RuntimeException and handled.
     */
    public static boolean handleError(ActionFireResult t) {
        if (t.success) {
            return true;
        }
        return handleError(t.errorMessage != null ? t.errorMessage : "Unknown Error");
    }

    public static boolean handleError(String message) {
        return handleError(new RuntimeException(message));
    }

    /**
     * Returns true when there is nothing to report (null or a cancellation) and false for a real
     * failure. The log entry and the long toast on the app context are produced only when the
     * message is non-empty. A failure without a message still returns false but shows nothing.
     */
    public static boolean handleError(Throwable t) {
        if (t == null) {
            return true;
        }
        if (t instanceof ExceptionEmptyDialogResult) {
            return true;
        }
        String message = t.getMessage();
        if (Util.isNotEmpty(message)) {
            Log.e(TAG, Log.getStackTraceString(t));
            Util.showToastWithIconLong(App.getContext(), message);
        }
        return false;
    }

    /**
     * The progress dialog appears as soon as this method is called, not on subscription. doFinally
     * closes it only when the whole iconPack Single ends, which includes the pack choice dialog.
     * After that, icon() shows its own progress.
     */
    public static Single<IconPack.LoadResult> iconPackIcon(Activity activity) {
        DialogProgress dialogProgress = DialogProgress.showPleaseWait(activity, "Loading available icon packs...");
        return iconPack(activity).doFinally(dialogProgress::finished).flatMap(it -> icon(activity, it));
    }

    /**
     * Collects the packs from getIconPacks(false) into a list, and a single pack is returned
     * without asking. With no packs, singleChoice returns the cancellation error. Otherwise each
     * pack is listed by its package name as id and its name as label, with an icon URI from
     * AppIconRequestHandler.
     */
    public static Single<IconPack> iconPack(Activity activity) {
        return IconPackManager.get().getIconPacks(false).toList().flatMap(it -> {
            if (it.size() == 1) {
                return Single.just(it.get(0));
            } else {
                return singleChoice(activity, "Choose Icon Pack", false, it, iconPack -> new DialogListItem(iconPack.packageName, iconPack.name, AppIconRequestHandler.getUri(iconPack.packageName).toString()));
            }
        });
    }


    public static Single<Locale> ttsLocale(Activity activity) {
        return Speak.getTts(activity).flatMap(tts -> {
            List<Locale> locales = new ArrayList<>();
            // TextToSpeech.getAvailableLanguages exists only from Lollipop on. Older versions
            // probe every JVM locale and keep only those whose given parts (language, and country
            // and variant when present) all match.
            if (Api.isBelow(Build.VERSION_CODES.LOLLIPOP)) {
                for (Locale locale : Locale.getAvailableLocales()) {
                    // For example, with en_US and no variant, LANG_COUNTRY_AVAILABLE is accepted.
                    // With a bare en, LANG_AVAILABLE is accepted. With en_US, LANG_AVAILABLE is
                    // rejected because the country was given but not confirmed.
                    int available = tts.isLanguageAvailable(locale);
                    if (available == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
                            || (available == TextToSpeech.LANG_COUNTRY_AVAILABLE && locale.getVariant().isEmpty())
                            || (available == TextToSpeech.LANG_AVAILABLE && locale.getCountry().isEmpty() && locale.getVariant().isEmpty()))
                        locales.add(locale);
                }
            } else {
                // getAvailableLanguages returns a Set without a guaranteed order; locale() sorts
                // it before showing it.
                locales.addAll(tts.getAvailableLanguages());
            }

            return locale(activity, locales);
        });
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered. The sort compares display
     * names in the default locale with case-sensitive String.compareTo. The id is
     * locale.toString(), so two locales with the same display name still map back correctly.
     */
    public static Single<Locale> locale(Activity activity, List<Locale> locales) {
        Collections.sort(locales, (locale, t1) -> locale.getDisplayName().compareTo(t1.getDisplayName()));
        return singleChoice(activity, "Choose Language", false, locales, locale -> new DialogListItem(locale.toString(), locale.getDisplayName(), null));
    }


    /**
     * When no channels are returned, a long toast is shown and a newly constructed
     * NotificationChannel is emitted. It has the id "Default Notifications", the name "Something"
     * and low importance. Constructing it does not register it with NotificationManager. Otherwise
     * the user picks from the existing channels, and a single channel is returned without a
     * dialog.
     */
    public static Single<NotificationChannel> notificationChannel(Activity activity) {
        List<NotificationChannel> notificationChannels = NotificationInfo.getNotificationChannels();
        if (notificationChannels == null || notificationChannels.size() == 0) {
            Util.showToastWithIconLong(activity, "No notification channels exist yet. A new one will be created for you.");
            return Single.just(new NotificationChannel("Default Notifications", "Something", NotificationManager.IMPORTANCE_LOW));
        }
        return singleChoice(activity, "Notification Channel", false, notificationChannels, new Func2<NotificationChannel, DialogListItem>() {
            @Override
            public DialogListItem call(NotificationChannel notificationChannel) throws Exception {
                // The channel id is used as the list id, so the flatMap in singleChoice matches
                // the choice back by channel id.
                return new DialogListItem(notificationChannel.getId(), notificationChannel.getName().toString(), null);
            }
        });
    }

    /**
     * doFinally sits on the load stream before toList, so the progress closes as soon as the icons
     * finish loading, before the grid opens. Each icon uses its name as both id and label. This
     * means the generic grid drops icons with an empty name, and two icons with the same name
     * resolve to the first one.
     */
    private static Single<IconPack.LoadResult> icon(Activity activity, IconPack iconPack) {
        DialogProgress dialogProgress = DialogProgress.showPleaseWait(activity, "Loading icons in " + iconPack.name + "...");
        return iconPack.load().doFinally(dialogProgress::finished).toList().flatMap(icons ->
                grid(activity, new GridArgs<>("Icon", icons, it -> {
                    String iconName = it.getIconName();
                    return new DialogListItem(iconName, iconName, IconPackIconRequestHandler.getUri(iconPack.packageName, iconName).toString());
                }).setCanFilter(true))
        );
    }

    /**
     * system and refresh are passed to Util.getInstalledApps when no appGetter is set. An
     * appGetter replaces that source entirely, and filter (which may be null) keeps only the apps
     * it accepts.
     */
    public static class AppArgs {
        private boolean system;
        private boolean refresh;
        private Func2<InstalledApp, Boolean> filter;
        private Func<Single<InstalledApps>> appGetter;

        public AppArgs(boolean system, boolean refresh) {
            this.system = system;
            this.refresh = refresh;
        }

        public AppArgs(boolean system, boolean refresh, Func2<InstalledApp, Boolean> filter) {
            this.system = system;
            this.refresh = refresh;
            this.filter = filter;
        }

        public AppArgs(boolean system, boolean refresh, Func2<InstalledApp, Boolean> filter, Func<Single<InstalledApps>> appGetter) {
            this.system = system;
            this.refresh = refresh;
            this.filter = filter;
            this.appGetter = appGetter;
        }

        public boolean isSystem() {
            return system;
        }

        public boolean isRefresh() {
            return refresh;
        }

        public Func2<InstalledApp, Boolean> getFilter() {
            return filter;
        }

        public Func<Single<InstalledApps>> getAppGetter() {
            return appGetter;
        }
    }

    /**
     * The progress dialog is shown immediately, and the loading runs after
     * UtilRx.doOnBackgroundThread(), where blockingGet on an appGetter's Single is acceptable. The
     * explicit finished() call closes the progress as soon as the list is ready and before the
     * grid opens. doFinally also runs when that upstream ends, so finished() can run twice.
     */
    public static Single<InstalledApp> app(Activity activity, AppArgs args) {
        DialogProgress dialogProgress = DialogProgress.showPleaseWait(activity, "Getting installed apps...");
        return UtilRx.doOnBackgroundThread()
                .doFinally(dialogProgress::finished)
                .flatMap(it -> {
                    Func<Single<InstalledApps>> getApps = args.getAppGetter();
                    InstalledApps installedAppsAll;
                    if (getApps != null) {
                        installedAppsAll = getApps.call().blockingGet();
                    } else {
                        installedAppsAll = Util.getInstalledApps(activity, args.isRefresh(), args.isSystem());
                    }
                    InstalledApps installedAppsFiltered;
                    Func2<InstalledApp, Boolean> filter = args.getFilter();
                    if (filter != null)
                        installedAppsFiltered = new InstalledApps(UtilList.where(installedAppsAll, filter));
                    else
                        installedAppsFiltered = installedAppsAll;
                    dialogProgress.finished();
                    return DialogRx.grid(activity,
                            new DialogRx.GridArgs<>("Select App", installedAppsFiltered, it2 -> new DialogListItemApp(it2.getName(), it2.getPck()))
                                    .setCanFilter(true)
                    );
                });
    }

    /**
     * Inputs for custom(): the activity, the layout inflated through data binding, the title, and
     * the Handler that turns the bound views into a result.
     */
    public static class ArgsCustomDialog<TDataBinding extends ViewDataBinding, TResult> {
        private Activity activity;
        private int layoutResId;
        private String title;
        private Handler<TDataBinding, TResult> resultGetter;

        public ArgsCustomDialog(Activity activity, int layoutResId, String title, Handler<TDataBinding, TResult> resultGetter) {
            this.activity = activity;
            this.layoutResId = layoutResId;
            this.title = title;
            this.resultGetter = resultGetter;
        }

        public Handler<TDataBinding, TResult> getResultGetter() {
            return resultGetter;
        }

        public ArgsCustomDialog<TDataBinding, TResult> setResultGetter(Handler<TDataBinding, TResult> resultGetter) {
            this.resultGetter = resultGetter;
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        public ArgsCustomDialog<TDataBinding, TResult> setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public int getLayoutResId() {
            return layoutResId;
        }

        public ArgsCustomDialog<TDataBinding, TResult> setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public ArgsCustomDialog<TDataBinding, TResult> setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Subclasses implement get() and may override the setup hooks. signalSuccess and
         * signalCancel do nothing until custom() installs its runnables. After that they act like
         * the Ok and Cancel buttons, so code inside the layout can finish the dialog.
         */
        public static abstract class Handler<TDataBinding extends ViewDataBinding, TResult> {
            private Runnable success;
            private Runnable cancel;
            private InputMethodManager inputMethodManager;
            private AlertDialog alertDialog;

            /**
             * Private, but custom() can call it because both are nested in the same top-level
             * class.
             */
            private void setSuccesAndCancelHandlers(Runnable success, Runnable cancel) {
                this.success = success;
                this.cancel = cancel;
            }

            public void signalSuccess() {
                if (success == null) return;
                success.run();
            }

            public void signalCancel() {
                if (cancel == null) return;
                cancel.run();
            }

            /**
             * Hides the soft keyboard using the window token of the bound layout's root view, so
             * the view must already be attached to a window.
             */
            protected void hideKeyboard(TDataBinding dataBinding) {
                getInputMethodManager().hideSoftInputFromWindow(dataBinding.getRoot().getWindowToken(), 0);
            }

            /**
             * Forces the soft keyboard on through toggleSoftInput, without needing a view or
             * window token.
             */
            protected void showKeyboard() {
                getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

            public void setInitialValues(TDataBinding tDataBinding) {

            }

            /**
             * Fetched lazily from the app context on first use and cached in the field.
             */
            private InputMethodManager getInputMethodManager() {
                if (inputMethodManager == null)
                    inputMethodManager = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                return inputMethodManager;
            }

            public AlertDialog getAlertDialog() {
                return alertDialog;
            }

            public void setAlertDialog(AlertDialog alertDialog) {
                this.alertDialog = alertDialog;
            }

            public void handleDialogBeforeShowing(TDataBinding dataBinding, AlertDialog alertDialog) {

            }

            public void handleDialogAfterShowing(TDataBinding dataBinding, AlertDialog alertDialog) {

            }
            /**
             * Returns null when the field or its text is null, so get() implementations can read
             * optional fields without checks.
             */
            protected final String getText(EditText editText) {
                if (editText == null) return null;
                Editable text = editText.getText();
                if (text == null) return null;
                return text.toString();
            }

            protected final boolean getChecked(CheckBox checkBox) {
                if (checkBox == null) return false;
                return checkBox.isChecked();
            }

            /**
             * Called from the Ok listener. A thrown exception fails the Single instead of emitting
             * a value.
             */
            public abstract TResult get(TDataBinding dataBinding);
        }
    }

    /**
     * No subscribeOn is applied here. Instead the dialog is built inside UtilRx.doOnMainThread on
     * every subscription. The order is: inflate, setInitialValues, builder setup, create, store
     * the dialog on the Handler, handleDialogBeforeShowing, then show. handleDialogAfterShowing
     * runs from the show listener.
     */
    public static <TDataBinding extends ViewDataBinding, TResult> Single<TResult> custom(ArgsCustomDialog<TDataBinding, TResult> args) {
        return Single.create(emitter -> {
            Activity activity = args.getActivity();
            UtilRx.doOnMainThread(() -> {
                TDataBinding dataBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), args.getLayoutResId(), null, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                args.getResultGetter().setInitialValues(dataBinding);

                builder.setTitle(args.getTitle());
                builder.setView(dataBinding.getRoot());
                DialogInterface.OnClickListener successListener = (dialogInterface, i) -> {
                    try {
                        // A successful emit disposes the emitter, so the dismiss that follows the
                        // button press reaches cancelled(emitter) as a no-op.
                        emitter.onSuccess(args.getResultGetter().get(dataBinding));
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                };
                builder.setPositiveButton("Ok", successListener);
                DialogInterface.OnClickListener cancelListener = (dialogInterface, i) -> DialogRx.cancelled(emitter);
                builder.setNegativeButton("Cancel", cancelListener);
                AlertDialog alertDialog = builder.create();
                // Also catches closes that bypass both buttons, such as back or touching outside,
                // and turns them into the cancellation error.
                alertDialog.setOnDismissListener(dialog -> DialogRx.cancelled(emitter));
                args.getResultGetter().setAlertDialog(alertDialog);
                args.getResultGetter().handleDialogBeforeShowing(dataBinding, alertDialog);
                alertDialog.setOnShowListener(dialog -> args.getResultGetter().handleDialogAfterShowing(dataBinding, alertDialog));
                // Calling a listener directly only emits and does not dismiss the dialog the way a
                // real button press does. A Handler can close the dialog itself through
                // getAlertDialog().
                args.getResultGetter().setSuccesAndCancelHandlers(() -> successListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE), () -> cancelListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE));
                alertDialog.show();
            });
        });
    }

    /**
     * Result of threeChoices, in the same order as the choice labels passed to it.
     */
    public enum ThreeChoices {
        one,
        two,
        three
    }
}
