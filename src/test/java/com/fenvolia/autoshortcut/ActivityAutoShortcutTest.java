/*
 * Robolectric tests drive ActivityAutoShortcut the way Tasker does: open it with the edit-setting
 * intent, answer its activity picker and the chosen shortcut creator with faked results, press
 * accept, and read the bundle and blurb it returns. A second run opens the screen with that
 * bundle, and a second test checks the label built from an app whose label carries a bold span.
 * open() keeps every controller so closeScreens can tear each screen down. idle() drains the main
 * looper after each step, so work the screen posts has run before anything is asserted.
 */
package com.fenvolia.autoshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

import com.fenvolia.autoshortcutbase.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Tasker's configuration of the action: Tasker opens ActivityAutoShortcut with EDIT_SETTING,
 * the user picks a shortcut, accepts, and Tasker gets the bundle and blurb; opening it again with
 * that bundle shows what was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAutoShortcutTest {
	/**
	 * Locale plugin action and extra keys that Tasker uses; the screen reads its stored settings
	 * from EXTRA_BUNDLE and returns the new ones under the same keys.
	 */
	private static final String ACTION_EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
	private static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	private static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
	private static final String CONTACTS = "com.example.contacts";
	/**
	 * The request code the screen must use when it starts the picker; the test asserts it, so
	 * changing it in the activity means changing it here too.
	 */
	private static final int PICK_SHORTCUT_REQUEST = 123;

	private Application application;
	private final List<ActivityController<ActivityAutoShortcut>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		// The app whose shortcut is picked, as the package manager knows it.
		PackageInfo contacts = new PackageInfo();
		contacts.packageName = CONTACTS;
		contacts.applicationInfo = new ApplicationInfo();
		contacts.applicationInfo.packageName = CONTACTS;
		contacts.applicationInfo.nonLocalizedLabel = "Contacts";
		// Installed so the package manager can resolve the label "Contacts", which becomes the
		// prefix of the stored label "Contacts: Mum".
		shadowOf(application.getPackageManager()).installPackage(contacts);
		// Granted up front; nextForResult still skips any permission request the screen starts.
		shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	@Test
	public void pickedShortcutComesBackToTaskerAndIsShownWhenReopened() throws Exception {
		ActivityAutoShortcut activity = open(new Intent(ACTION_EDIT_SETTING));
		ShadowActivity shadow = shadowOf(activity);

		// A new action opens Android's activity picker for shortcut creators.
		ShadowActivity.IntentForResult picker = nextForResult(shadow, Intent.ACTION_PICK_ACTIVITY);
		assertNotNull("the shortcut picker is opened", picker);
		assertEquals(PICK_SHORTCUT_REQUEST, picker.requestCode);
		// The picker's EXTRA_INTENT carries ACTION_CREATE_SHORTCUT as its filter, so only shortcut
		// creators are offered.
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The picker answers with the chosen creator, which the screen then starts.
		ComponentName creatorComponent = new ComponentName(CONTACTS, CONTACTS + ".CreateShortcut");
		// The result is matched to picker.intent, the intent the screen started, so the shadow
		// delivers it with request code 123.
		shadow.receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(creatorComponent));
		// Idle first, because the screen may post the start of the creator rather than start it
		// inside onActivityResult.
		idle();
		ShadowActivity.IntentForResult creator = nextForResult(shadow, Intent.ACTION_CREATE_SHORTCUT);
		assertNotNull("the chosen shortcut creator is started", creator);
		assertEquals(creatorComponent, creator.intent.getComponent());

		// The creator answers with its shortcut.
		Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people/7"))
				.setComponent(new ComponentName(CONTACTS, CONTACTS + ".ViewContact"));
		// Answers with the extras a legacy shortcut creator returns: the shortcut's intent and its
		// name.
		shadow.receiveResult(creator.intent, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum"));
		idle();

		// clickMenuItem reports whether the accept item was handled; the result is only set once
		// the looper has idled.
		assertTrue(shadow.clickMenuItem(R.id.config_accept));
		idle();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
		String intentKey = application.getString(R.string.config_ShortcutIntentString);
		String labelKey = application.getString(R.string.config_ShortcutLabel);
		// The intent is stored as toUri(0), so the string must match exactly; the label is the app
		// label, a colon, then the shortcut name.
		assertEquals(shortcut.toUri(0), bundle.getString(intentKey));
		assertEquals("Contacts: Mum", bundle.getString(labelKey));
		assertEquals("Contacts: Mum", result.getStringExtra(EXTRA_BLURB));

		// Tasker opens the screen again with what it stored: the values are shown, no picker.
		ActivityAutoShortcut reopened = open(new Intent(ACTION_EDIT_SETTING)
				.putExtra(EXTRA_BUNDLE, bundle)
				.putExtra(EXTRA_BLURB, result.getStringExtra(EXTRA_BLURB)));
		// With a stored bundle, the screen only shows the stored values and starts no picker.
		assertNull("no picker when a shortcut is stored", nextForResult(shadowOf(reopened), Intent.ACTION_PICK_ACTIVITY));
		EditTextPreference intentPref = (EditTextPreference) reopened.findPreference(intentKey);
		EditTextPreference labelPref = (EditTextPreference) reopened.findPreference(labelKey);
		assertEquals(shortcut.toUri(0), intentPref.getText());
		assertEquals("Contacts: Mum", labelPref.getText());
		// The label preference's summary also shows the stored label.
		assertEquals("Contacts: Mum", labelPref.getSummary().toString());
	}

	@Test
	public void shortcutOfAppWithStyledLabelIsStoredWithThatLabel() {
		String gallery = "com.example.gallery";
		PackageInfo info = new PackageInfo();
		info.packageName = gallery;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = gallery;
		SpannableString label = new SpannableString("Gallery");
		label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(application.getPackageManager()).installPackage(info);

		ActivityAutoShortcut activity = open(new Intent(ACTION_EDIT_SETTING));
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult picker = nextForResult(shadow, Intent.ACTION_PICK_ACTIVITY);
		Intent shortcut = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(gallery, gallery + ".Album"));
		// The picker is answered directly with the shortcut extras, with no creator step, and the
		// label is still built from the owning package's label.
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Holidays"));
		idle();

		EditTextPreference labelPref = (EditTextPreference) activity.findPreference(application.getString(R.string.config_ShortcutLabel));
		assertEquals("Gallery: Holidays", labelPref.getText());
	}

	private ActivityAutoShortcut open(Intent intent) {
		// setClass only sets the target component and keeps the caller's action and extras.
		intent.setClass(application, ActivityAutoShortcut.class);
		// setup() runs create, start, post-create, resume and makes the activity visible, so the
		// picker is already started when open() returns.
		ActivityController<ActivityAutoShortcut> controller = Robolectric.buildActivity(ActivityAutoShortcut.class, intent).setup();
		opened.add(controller);
		idle();
		return controller.get();
	}

	@After
	public void closeScreens() {
		for (ActivityController<ActivityAutoShortcut> controller : opened)
			controller.pause().stop().destroy();
	}

	/**
	 * The next activity started for a result with the given action, skipping others (such as
	 * permission requests).
	 */
	private static ShadowActivity.IntentForResult nextForResult(ShadowActivity shadow, String action) {
		ShadowActivity.IntentForResult started;
		// Each call removes one recorded start, so non-matching entries are used up; null means
		// none are left.
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			if (action.equals(started.intent.getAction()))
				return started;
		}
		return null;
	}

	private static void idle() {
		// Runs every task posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
