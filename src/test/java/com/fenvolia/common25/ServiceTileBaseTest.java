package com.fenvolia.common25;

import android.graphics.Bitmap;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

import static org.junit.Assert.assertEquals;

/**
 * A quick settings tile shows its label and state when it starts listening, and changes both on a click.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTileBaseTest {

    public static class SyncTile extends ServiceTileBase {
        boolean on;

        @Override
        protected Single<Bitmap> getTileIcon() {
            return Single.just(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        @Override
        protected CharSequence getTileLabel() {
            return on ? "Sync on" : "Sync off";
        }

        @Override
        protected int getTileState() {
            return on ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        }

        @Override
        protected boolean onClickSpecific() {
            on = !on;
            return true;
        }
    }

    @Test
    public void aClickChangesLabelAndState() {
        SyncTile service = Robolectric.buildService(SyncTile.class).create().get();
        service.onStartListening();
        Tile tile = service.getQsTile();
        assertEquals("Sync off", tile.getLabel().toString());
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        service.onClick();
        assertEquals("Sync on", tile.getLabel().toString());
        assertEquals(Tile.STATE_ACTIVE, tile.getState());

        // Leaves EventBus. Not destroyed: Robolectric can't end a TileService (its shadow isn't a ShadowService).
        service.onStopListening();
    }
}
