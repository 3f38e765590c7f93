/*
 * Uploads a string as its UTF-8 bytes. Empty text is rejected, the byte count is reported as the
 * length, and the bytes are served as a new in-memory stream on each call.
 */
package com.fenvolia.common.file;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUploadString extends FileUpload<String> {
    @Override
    protected ActionFireResult isValidInput(String input) {
        if (Util.isNotEmpty(input)) return new ActionFireResult();
        else return new ActionFireResult("Can't upload empty text");
    }
    @Override
    protected Long getInputLength(String input) {
        // The length is in bytes, not characters, so "é" counts as 2.
        return (long) getInputBytes(input).length;
    }

    /**
     * The bytes are cached on first use, so an instance encodes only the first string it is given
     * and reuses those bytes for later inputs.
     */
    private byte[] inputBytes;
    private byte[] getInputBytes(String input)
    {
        if (null == inputBytes) try {
            inputBytes = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return inputBytes;
    }

    @Override
    protected InputStream getInputStream(String input) throws IOException {
        return new ByteArrayInputStream(getInputBytes(input));
    }
}
