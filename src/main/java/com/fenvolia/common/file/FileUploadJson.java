/*
 * Sends a request through the inherited string upload path and returns its payload cast to the
 * caller's type. It logs the method and URL before the call and the outcome after it, and turns a
 * failed result into an IOException carrying the error message.
 */
package com.fenvolia.common.file;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResultPayload;
import com.fenvolia.log.ActivityLogTabs;

import java.io.IOException;

public class FileUploadJson extends FileUploadString{
    protected <T> T doRequest(String accessToken, String urlString, HttpMethod httpMethod, Class<T> payloadClass, Object object) throws IOException {
        ActivityLogTabs.insertLog(App.getContext(), Util.getCsvFromArrayList(new String[]{httpMethod.name(), urlString}, "\n"), true, R.string.config_system_logs);
        // All request settings are chained onto the shared args object from getArgs before
        // uploadFile runs.
        ActionFireResultPayload actionFireResultPayload = uploadFile(getArgs().setAccessToken(accessToken).setUrlString(urlString).setHttpMethod(httpMethod.name()).setPayloadClass(payloadClass).setBodyObject(object));
        if (!actionFireResultPayload.success) {
            ActivityLogTabs.insertLog(App.getContext(), "Error: " + actionFireResultPayload.errorMessage, true, R.string.config_system_logs);
            throw new IOException(actionFireResultPayload.errorMessage);
        } else {
            ActivityLogTabs.insertLog(App.getContext(), "Success: " + actionFireResultPayload.errorMessage, true, R.string.config_system_logs);
        }
        // This is an unchecked cast, so a payload of another type fails only where the caller uses
        // it.
        return (T) actionFireResultPayload.getPayload();
    }
}
