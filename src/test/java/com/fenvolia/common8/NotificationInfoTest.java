package com.fenvolia.common8;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.common.genericactions.ServiceGenericActions;
import com.fenvolia.common8.NotificationInfo.NotificationInfoActionType;
import com.fenvolia.common8.NotificationInfoTable.NotificationTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NotificationInfo as callers post it (notifyAutomaticType(), from a background thread): the
 * inputs pick the style (big text, inbox list, big picture, messaging, media with its session),
 * buttons become actions, NotificationInfoTable lays cells out in rows, and a vibration pattern
 * that isn't all numbers is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTextsPickBasicBigTextOrAnInboxList() throws Exception {
        Notification basic = post(new NotificationInfo(app).setTitle("Short").setText("Done"));
        assertNull(basic.extras.getString(Notification.EXTRA_TEMPLATE));

        String longText = "The backup finished with 12 files copied and 3 skipped";
        Notification bigText = post(new NotificationInfo(app).setTitle("Backup").setText(longText));
        assertEquals(Notification.BigTextStyle.class.getName(), bigText.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(longText, bigText.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Notification list = post(new NotificationInfo(app).setTitle("Shopping").setTexts(new String[]{"Milk", "Eggs", "Bread"}));
        assertEquals(Notification.InboxStyle.class.getName(), list.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("[Milk, Eggs, Bread]", Arrays.toString(list.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals("3 lines", list.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void anInboxListShowsItsExpandedTitle() throws Exception {
        Notification list = post(new NotificationInfo(app).setTitle("Shopping").setTitleExpanded("Shopping for Sunday")
                .setTexts(new String[]{"Milk", "Eggs"}));
        assertEquals(Notification.InboxStyle.class.getName(), list.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Shopping for Sunday", list.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
    }

    @Test
    public void buttonsBecomeActionsWithTheirLabelsAndIntents() throws Exception {
        Intent reply = new Intent("com.example.REPLY").putExtra(NotificationInfo.ACTIONNAME, "Reply");
        NotificationInfo numbered = new NotificationInfo(app).setTitle("Chat").setText("Hi there")
                .setAction1(reply).setAction1IntentType(NotificationInfoActionType.BroadcastReceiver)
                .setAction2(new Intent("com.example.SNOOZE")).setAction2Label("Snooze")
                .setHasShare(true);
        Notification.Action[] actions = post(numbered).actions;
        assertEquals("[Reply, Snooze, Share]", Arrays.toString(titles(actions)));
        assertTrue(shadowOf(actions[0].actionIntent).isBroadcast());
        assertEquals("com.example.REPLY", shadowOf(actions[0].actionIntent).getSavedIntent().getAction());
        assertTrue(shadowOf(actions[1].actionIntent).isService());
        assertEquals("Hi there", shadowOf(actions[2].actionIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));

        // Added buttons replace the numbered actions and the share action.
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        numbered.setTitle("Chat with buttons").addButton(new NotificationInfoAction("Open", open, R.drawable.ic_launcher));
        actions = post(numbered).actions;
        assertEquals("[Open]", Arrays.toString(titles(actions)));
        assertEquals(open, actions[0].actionIntent);
    }

    @Test
    public void aPictureFileIsShownAsBigPicture() throws Exception {
        File file = new File(app.getFilesDir(), "sunset.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Notification picture = post(new NotificationInfo(app).setTitle("Sunset").setText("New photo")
                .setPictureUrl(file.getAbsolutePath()).setSubText("Beach"));
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap shown = picture.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(40, shown.getWidth());
        assertEquals("Beach", picture.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void messagesAreShownAsAConversation() throws Exception {
        NotificationInfo info = new NotificationInfo(app).setTitle("Family").setText("2 messages");
        info.setArgsMessaging(ArgsNotificationInfoMessaging.get(false, ",", "Ana,Rui", null, null, null, null, "Dinner?,On my way", null));
        Notification conversation = post(info);
        assertEquals(Notification.MessagingStyle.class.getName(), conversation.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Family", conversation.extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE).toString());
        List<Notification.MessagingStyle.Message> messages = Notification.MessagingStyle.Message.getMessagesFromBundleArray(
                conversation.extras.getParcelableArray(Notification.EXTRA_MESSAGES));
        assertEquals(2, messages.size());
        assertEquals("Rui", messages.get(1).getSenderPerson().getName().toString());
        assertEquals("On my way", messages.get(1).getText().toString());
    }

    @Test
    public void aTableLaysItsCellsOutInRows() throws Exception {
        NotificationTable table = new NotificationTable().setTitle("Scores").setSubtext("Today");
        NotificationInfo info = NotificationInfoTable.getForTable(table, 2, new String[]{"Ana", "3", "Rui", "5"}, new String[0]);
        Notification notification = post(info);
        assertEquals("Ana 3 Rui 5", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.contentView);

        ViewGroup expanded = (ViewGroup) notification.bigContentView.apply(app, null);
        assertEquals("Scores", ((TextView) expanded.findViewById(R.id.textViewTitle)).getText().toString());
        ViewGroup rows = expanded.findViewById(R.id.notification_table_root);
        assertEquals(2, rows.getChildCount());
        ViewGroup secondRow = (ViewGroup) rows.getChildAt(1);
        assertEquals("Rui", ((TextView) secondRow.getChildAt(0).findViewById(R.id.text_left)).getText().toString());
        assertEquals("5", ((TextView) secondRow.getChildAt(1).findViewById(R.id.text_left)).getText().toString());
    }

    @Test
    public void mediaIsShownWithItsSessionThatStopsOnDismiss() throws Exception {
        NotificationInfo info = new NotificationInfo(app).setTitle("Now playing").setText("Song - Band");
        info.setForceMediaNotification(true);
        info.addExtenderArgs(new ArgsNotificationInfoMedia("Song", "Album", "Band", null, "play", "pause", "previous", "next"));
        Notification media = post(info);
        assertEquals(Notification.MediaStyle.class.getName(), media.extras.getString(Notification.EXTRA_TEMPLATE));
        MediaSession session = NotificationInfoMediaKt.getMediaSessionProvider().getProvided();
        assertEquals(session.getSessionToken(), media.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertTrue(session.isActive());
        Intent played = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.android.music.metachanged", played.getAction());
        assertEquals("Song", played.getStringExtra("track"));

        GenericAction onDismiss = ServiceGenericActions.fromIntent(shadowOf(media.deleteIntent).getSavedIntent());
        assertTrue(onDismiss instanceof GenericActionStopMediaSession);
        onDismiss.execute(app);
        assertFalse(session.isActive());
    }

    @Test
    public void aVibrationPatternMustBeAllNumbers() {
        assertArrayEquals(new long[]{0, 500, 0, 750}, NotificationInfo.parseVibrationPattern("0, 500,0 ,750"));
        assertNull(NotificationInfo.parseVibrationPattern("0, 500,x"));
    }

    /**
     * Posts as callers do, from a background thread, and runs the main thread until the post and
     * what follows it are done (10 s at most).
     */
    private Notification post(NotificationInfo info) throws InterruptedException {
        AtomicReference<Notification> posted = new AtomicReference<>();
        info.notifyAutomaticType(posted::set);
        for (int i = 0; i < 200 && posted.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(info.getTitle() + " posted", shadowOf(manager).getAllNotifications().contains(posted.get()));
        return posted.get();
    }

    private static String[] titles(Notification.Action[] actions) {
        String[] titles = new String[actions.length];
        for (int i = 0; i < actions.length; i++) titles[i] = actions[i].title.toString();
        return titles;
    }
}
