package com.fenvolia.reactive.rx.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;

/**
 * The rate limiters that pass the first item at once and thin out the later ones: a second item
 * that ends a burst still comes through after the first.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRxTest {

    @Test
    public void firstThenLaterItemsKeepTheSecondItem() {
        List<Integer> both = Arrays.asList(1, 2);
        assertEquals(both, UtilRx.getDelayedLast(Observable.just(1, 2), 50, TimeUnit.MILLISECONDS).toList().blockingGet());
        assertEquals(both, UtilRxKt.firstAndDebouncedRest(Observable.just(1, 2), 50, TimeUnit.MILLISECONDS).toList().blockingGet());
        Observable<Integer> thenQuiet = Observable.just(1, 2).concatWith(Observable.<Integer>never().take(300, TimeUnit.MILLISECONDS));
        assertEquals(both, UtilRxKt.firstAndSampleRest(thenQuiet, 50, TimeUnit.MILLISECONDS).toList().blockingGet());
    }
}
