/*
 * Uploads a file from disk: a missing file is rejected before any connection is opened, the length
 * comes from File.length(), which is never null so the dry run runs on API 19 and up, and the
 * bytes are read through UtilFile from the file's absolute path parsed as a Uri.
 */
package com.fenvolia.common.file;

import android.net.Uri;

import com.fenvolia.common.App;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.tasker.ActionFireResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUploadFile extends FileUpload<File> {
    @Override
    protected Long getInputLength(File file) {
        return file.length();
    }

    @Override
    protected ActionFireResult isValidInput(File file) {
        if (!file.exists())
            return new ActionFireResult("File to upload doesn't exist");
        else
            return new ActionFireResult();
    }

    @Override
    protected InputStream getInputStream(File file) throws IOException {
        return UtilFile.getInputStreamFromFile(App.getContext(), Uri.parse(file.getAbsolutePath()));
    }
}
