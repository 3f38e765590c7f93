/*
 * Carries a status text and an upload-complete flag from the upload job to EventBus subscribers.
 * Both fields can be changed through setters.
 */
package com.fenvolia.common.file;

public class JobFileUploadEvent {
    private String text;
    private boolean uploadComplete;

    public JobFileUploadEvent(String text, boolean uploadComplete) {
        this.text = text;
        this.uploadComplete = uploadComplete;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isUploadComplete() {
        return uploadComplete;
    }

    public void setUploadComplete(boolean uploadComplete) {
        this.uploadComplete = uploadComplete;
    }
}
