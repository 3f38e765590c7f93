/*
 * Keeps a capped, time-purged list of received updates that Tasker condition queries read from,
 * and can hold a short partial wake lock after a receipt. setLastUpdate wraps each raw update with
 * the subclass's instantiateLastUpdate and appends it. getLastUpdate releases any wake lock, then
 * returns either the newest entry (optionally the newest matching one) or the entry whose message
 * id the query carries. Entries not queried within 30 seconds are dropped during lookups. The list
 * itself is the monitor for every read and write of its contents.
 */
package com.fenvolia.common8;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

public abstract class LastReceivedUpdateFactory<TUpdate, TLastReceivedUpdate extends LastReceivedUpdate<TUpdate>> {
    private void log(String text) {
        // The log tag ends with the concrete factory's simple class name, so each factory logs
        // separately.
        Log.v("LASTMESSAGE" + name, text);
    }

    private TLastReceivedUpdate lastUpdate;

    /**
     * Trimming happens before each append, so the list tops out at 51: at size 51 one entry is
     * removed, leaving 50, and the append brings it back to 51.
     */
    private static int MAX_STORED_UPDATES = 50;
    private class LastUpdateQueueItem {
        public Context context;
        public TUpdate update;

        @Override
        public String toString() {
            return update.toString();
        }
    }

    private class LastUpdateList extends ArrayList<TLastReceivedUpdate> {
        @Override
        public boolean add(TLastReceivedUpdate object) {
            // This locks the factory's lastUpdateList field, the same instance as this list, so
            // adds share one monitor with the outer synchronized blocks.
            synchronized (lastUpdateList) {
                while (size() > MAX_STORED_UPDATES)
                    remove(0);
                return super.add(object);
            }
        }

        @Override
        public void add(int i, TLastReceivedUpdate object) {
            synchronized (lastUpdateList) {
                super.add(i, object);
            }
        }

        @Override
        public boolean addAll(Collection<? extends TLastReceivedUpdate> collection) {
            synchronized (lastUpdateList) {
                return super.addAll(collection);
            }
        }

        @Override
        public boolean addAll(int i, Collection<? extends TLastReceivedUpdate> collection) {
            synchronized (lastUpdateList) {
                return super.addAll(i, collection);
            }
        }

        /**
         * Returns the first entry with the id, or null. The match is marked queried now, before
         * the purge, so the entry that was just asked for survives it.
         */
        private TLastReceivedUpdate getByMessageId(int messageId) {
            synchronized (lastUpdateList) {
                TLastReceivedUpdate result = null;
                for (TLastReceivedUpdate last : this)
                    if (last.getMessageId() == messageId) {
                        last.setLastQueriedNow();
                        result = last;
                        break;
                    }
                purgeOldUpdates();
                return result;
            }
        }

        /**
         * Every caller shown holds the list lock. Entries that are null, or whose last query is
         * over 30000 ms old, are removed. For example, an entry queried at 10000 is removed once
         * the time reaches 40001. An entry whose queried time was never set (0) goes on the first
         * purge.
         */
        private void purgeOldUpdates() {
            long maxTime = new Date().getTime();
            long maxTimeAdjusted = 30000;
            int i = 0;
            while (i < size()) {
                TLastReceivedUpdate update = lastUpdateList.get(i);
                if (update == null || update.getLastQueriedTime() + maxTimeAdjusted < maxTime) {
                    try {
                        lastUpdateList.remove(i);
                    } catch (IndexOutOfBoundsException e) {
                        // retry the same index
                        continue;
                    }
                    String updateText = update == null ? "null" : update.toString();
                    log(String.format("Removed update %s", updateText));
                    // The decrement cancels the increment below, so the element that shifted into
                    // slot i is checked next.
                    i--;
                }
                i++;
            }
        }
    }

    /**
     * Wraps each raw update with its context; no code in this file reads or writes the queue.
     */
    private LinkedList<LastUpdateQueueItem> lastUpdateQueue = new LinkedList<>();
    private LastUpdateList lastUpdateList = new LastUpdateList();
    /**
     * A separate monitor for wl, so wake-lock work never waits on the list lock.
     */
    private Object wakeLockSync = new Object();
    private String name = getClass().getSimpleName();

    public abstract TLastReceivedUpdate instantiateLastUpdate(Context context, TUpdate update);

    private PowerManager.WakeLock wl;

    public void setLastUpdate(Context context, TUpdate update) {
        setLastUpdate(context, update, false);
    }

    public void setLastUpdate(Context context, TUpdate update, boolean addWakeLock) {
        // The wrapper is built outside any lock; its constructor may already request a Tasker
        // query before the entry is listed.
        TLastReceivedUpdate last = instantiateLastUpdate(context, update);
        log(String.format("Received last update %s", last.toString()));
        lastUpdateList.add(last);
        if (addWakeLock)
            aquireWakelock(context);
    }

    private void aquireWakelock(Context context) {
        synchronized (wakeLockSync) {
            PowerManager am = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);

            // A new lock is taken only when none is held, so a second receipt inside the window
            // does not extend the first lock's 5 seconds.
            if (wl == null || !wl.isHeld()) {
                wl = am.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "AutoRemoteMessageWakelock");
                wl.acquire();
                Log.v("WAKELOCK", "Aquired wakelock");
                (new Thread() {
                    @Override
                    public void run() {
                        try {
                            // If this sleep is interrupted, the lock stays held until the next
                            // getLastUpdate releases it.
                            Thread.sleep(5000);
                            releaseWakelock();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    private void releaseWakelock() {
        synchronized (wakeLockSync) {
            if (wl != null) {
                if (wl.isHeld()) {
                    wl.release();
                    Log.v("WAKELOCK", "Released wakelock");
                }
                // Clearing wl lets the next acquire create a fresh lock.
                wl = null;
            }
        }
    }

    public TLastReceivedUpdate getLastUpdate(IntentTaskerConditionPlugin action) {
        return getLastUpdate(action, null);
    }

    /**
     * Without pass-through data this is a normal lookup. With it, stale entries are purged and the
     * update is parsed from the bundle's JSON payload as clazz, falling back to the lookup when
     * parsing yields null.
     */
    public TUpdate getLastUpdateFromPassthroughData(IntentTaskerConditionPlugin action, Class<TUpdate> clazz) {
        Bundle passThroughData = action.getPassThroughData();
        if (passThroughData == null) {
            TLastReceivedUpdate result = getLastUpdate(action);
            if (result == null)
                return null;
            return result.getUpdate();
        } else {
            synchronized (lastUpdateList) {
                lastUpdateList.purgeOldUpdates();
            }
            TUpdate result = (TUpdate) Util.getJsonPayloadFromBundle(passThroughData, clazz);
            if (result != null)
                return result;
            else {
                TLastReceivedUpdate result2 = getLastUpdate(action);
                if (result2 == null)
                    return null;
                return result2.getUpdate();
            }
        }
    }

    public TLastReceivedUpdate getLastUpdate(IntentTaskerConditionPlugin action, Func2<TLastReceivedUpdate, Boolean> matchingCommand) {
        TLastReceivedUpdate result = null;
        // A query arriving ends any wake lock held since the last receipt.
        releaseWakelock();
        // A null action is treated like -1.
        int messageId = action != null ? action.getMessageId() : -1;
        // -1: no specific message queried, take the latest (or latest matching) update
        if (messageId == -1) {
            synchronized (lastUpdateList) {
                if (lastUpdateList.size() > 0) {
                    if (matchingCommand == null) {
                        // The newest entry is the last one appended.
                        result = lastUpdateList.get(lastUpdateList.size() - 1);
                        log(String.format("Fetched last update state %s", result.toString()));
                    } else {
                        // The matcher runs on a copy taken under the lock.
                        ArrayList<TLastReceivedUpdate> updates = new ArrayList<>(lastUpdateList);
                        result = UtilList.last(App.getContext(), updates, matchingCommand);
                    }
                    // Entries returned on this path are not marked queried, so the purge may
                    // remove the very entry being returned.
                    lastUpdateList.purgeOldUpdates();
                }
            }
        } else {
            // This lookup takes the list lock itself and refreshes the matched entry's queried
            // time.
            result = lastUpdateList.getByMessageId(messageId);
            if (result != null)
                log(String.format(
                        "Fetched last update event %s", result.toString()));
        }

        if (result == null)
            log("No last update to get with messageId " + messageId);

        return result;
    }

}
