/*
 * Uploads an in-memory byte array: an empty array is rejected before any connection is opened, the
 * length is the array length, and each getInputStream call gives a fresh stream from the start,
 * which writeFile closes after the real write.
 */
package com.fenvolia.common.file;

import com.fenvolia.common.tasker.ActionFireResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUploadBytes extends FileUpload<byte[]> {

    @Override
    protected ActionFireResult isValidInput(byte[] input) {
        if (input == null || input.length == 0)
            return new ActionFireResult("Empty input");
        else
            return new ActionFireResult();
    }

    @Override
    protected Long getInputLength(byte[] bytes) {
        return (long) bytes.length;
    }

    @Override
    protected InputStream getInputStream(byte[] input) throws IOException {
        return new ByteArrayInputStream(input);
    }
}
