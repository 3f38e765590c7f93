/*
 * Base for this app's Quick Settings tile services, which also lists those services for a picker.
 * While a tile is listening, its service is registered on the default EventBus, so
 * updateTile(String) can refresh it from anywhere. Registration is tied to the listening window:
 * it starts in onStartListening and ends in onStopListening. Subclasses supply the state, the icon
 * and the click handling. A true result from onClickSpecific or doOnStart triggers a refresh,
 * which pushes state, label and icon to the bound tile.
 */
package com.fenvolia.common25;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntries;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntry;
import com.fenvolia.log.ActivityLogTabs;

import io.reactivex.Single;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ServiceTileBase extends TileService {
    /**
     * Each entry's key is the service class name, which matches what getServiceName returns by
     * default, and its text is the service's loaded label.
     */
    public static DialogSingleChoiceEntries getAllAvailableTileEntries() {
        DialogSingleChoiceEntries result = new DialogSingleChoiceEntries();
        for (ResolveInfo d : getAllAvailableTileServices()) {
            String serviceName = d.serviceInfo.name;
            String description = d.loadLabel(App.getContext().getPackageManager()).toString();
            result.add(new DialogSingleChoiceEntry(serviceName, description));
        }
        return result;
    }

    public static ArrayList<ResolveInfo> getAllAvailableTileServices() {
        App context = App.getContext();
        String packageName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction("android.service.quicksettings.action.QS_TILE"); //$NON-NLS-1$
        // The QS_TILE query returns tile services from every installed app, so the results are
        // narrowed to this app's own package.
        return UtilList.where(manager.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER), new Func2<ResolveInfo, Boolean>() {
            @Override
            public Boolean call(ResolveInfo resolveInfo) throws Exception {
                return packageName.equals(resolveInfo.serviceInfo.packageName);
            }
        });
    }


    @Override
    public void onClick() {
        super.onClick();
        if (onClickSpecific()) updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        if (doOnStart()) updateTile();
        // Subscribing here and unsubscribing in onStopListening keeps refresh events limited to
        // tiles the system is currently showing.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTile(UpdateTile event) {
        // By default this compares against the subclass's class name, so posting
        // updateTile(SomeTile.class.getName()) refreshes only that tile.
        if (event.getServiceName().equals(getServiceName()))
            updateTile();
    }

    protected String getServiceName() {
        return this.getClass().getName();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        EventBus.getDefault().unregister(this);
        // doOnStop runs after unsubscribing, so no refresh event can reach the tile while it
        // stops.
        doOnStop();
    }


    protected void doOnStop() {
    }

    protected boolean doOnStart() {
        return true;
    }

    protected abstract Single<Bitmap> getTileIcon();

    protected CharSequence getTileLabel() {
        return null;
    }

    protected abstract int getTileState();

    protected abstract boolean onClickSpecific();

    /**
     * Only services registered at post time receive this, so the event has no effect when that
     * tile is not listening.
     */
    public static void updateTile(String serviceName) {
        EventBus.getDefault().post(new UpdateTile(serviceName));
    }

    protected void updateTile() {
        Tile tile = getQsTile();
        // Without a bound tile there is nothing to push, and the icon is not requested.
        if (tile == null) return;
        tile.setState(getTileState());
        CharSequence label = getTileLabel();
        if (label != null)
            tile.setLabel(label);
        // State and label are set at once but only pushed when the icon Single succeeds or fails.
        // A null icon leaves the previous icon in place.
        getTileIcon().subscribe(icon -> {
            if (icon != null) {
                tile.setIcon(Icon.createWithBitmap(icon));
            }
            try {
                tile.updateTile();
            } catch (Exception e) {
                ActivityLogTabs.insertLog(ServiceTileBase.this, "Coudn't update tile: " + e, "Quick Settings");
            }
        }, throwable -> {
            // On an icon failure, the error is reported and the tile is still pushed, so state and
            // label changes are not lost.
            Util.notifyException(throwable);
            try {
                tile.updateTile();
            } catch (Exception e) {
                ActivityLogTabs.insertLog(ServiceTileBase.this, "Coudn't update tile: " + e, "Quick Settings");
            }
        });
    }
}
