/*
 * Activity that hands the data string of its launching intent to an importer and then closes
 * itself. When canImport returns false it shows a long toast and finishes at once; otherwise it
 * starts the asynchronous import and finishes only when the importer calls back with the imported
 * value.
 */
package com.fenvolia.common;

import android.app.Activity;
import android.os.Bundle;

import com.fenvolia.common.action.Action;

public abstract class ActivityImporter<T> extends Activity {
    protected boolean canImport(){
        return true;
    }

    private String getCantImportText() {
        return "Can't import";
    }

    protected abstract Importer<T> getImporter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override canImport to refuse; the return after finish keeps the import from
        // starting.
        if (!canImport()) {
            Util.showToastWithIconLong(getApplicationContext(), getCantImportText());
            finish();
            return;
        }
        getImporter().importAsync(getIntent().getDataString(), new Action<T>() {
            @Override
            public void run(T imported) {
                finish();
            }
        });

    }

}
