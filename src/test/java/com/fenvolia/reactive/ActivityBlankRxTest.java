package com.fenvolia.reactive;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.observers.TestObserver;

import static org.robolectric.Shadows.shadowOf;

/**
 * ActivityBlankRx.get as library code without an activity uses it: each request is answered with
 * the blank activity started for it, also when a second request comes before the first one's
 * activity is created.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBlankRxTest {

    @Test
    public void twoRequestsEachGetTheirOwnActivity() {
        Application app = RuntimeEnvironment.getApplication();
        TestObserver<ActivityBlankRx> first = ActivityBlankRx.get().test();
        TestObserver<ActivityBlankRx> second = ActivityBlankRx.get().test();

        ActivityController<ActivityBlankRx> firstActivity = Robolectric.buildActivity(ActivityBlankRx.class, shadowOf(app).getNextStartedActivity()).setup();
        ActivityController<ActivityBlankRx> secondActivity = Robolectric.buildActivity(ActivityBlankRx.class, shadowOf(app).getNextStartedActivity()).setup();

        first.assertValue(firstActivity.get());
        second.assertValue(secondActivity.get());
        firstActivity.pause().stop().destroy();
        secondActivity.pause().stop().destroy();
    }
}
