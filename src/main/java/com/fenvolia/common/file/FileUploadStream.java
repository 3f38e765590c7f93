/*
 * Adapts an InputStream as upload input. The stream passes every validity check, its length comes
 * from a separately set total size, and it is rewound before use when it supports mark.
 */
package com.fenvolia.common.file;

import android.util.Log;

import com.fenvolia.common.tasker.ActionFireResult;

import java.io.IOException;
import java.io.InputStream;

public class FileUploadStream extends FileUpload<InputStream>{
    private Long totalSize;

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    protected ActionFireResult isValidInput(InputStream input) {
        return new ActionFireResult();
    }

    @Override
    protected Long getInputLength(InputStream input) {
        // This is null unless setTotalSize was called first.
        return totalSize;
    }

    @Override
    protected InputStream getInputStream(InputStream input) throws IOException {
        try {
            // Reset returns the stream to its last mark. A failure is only logged, and the stream
            // is returned as it is.
            if (input.markSupported()) input.reset();
        }
        catch (Throwable e)
        {
            Log.v("FileUploadStream", e.toString());
        }
        return input;
    }

}
