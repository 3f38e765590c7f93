/*
 * Holds the request code that picks which fragment gets a result, plus an optional timeout and
 * tag. The setters return this, so calls can be chained after the constructor.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

public class ArgsStartActivityForResult {
    private int requestCode;
    private int timeout;
    /**
     * The generic helper's static launcher passes the tag to
     * Util.getIntentToStartActivityForResult when it builds the launch intent.
     */
    private Object tag;

    public ArgsStartActivityForResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getTimeout() {
        return timeout;
    }

    public ArgsStartActivityForResult setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public ArgsStartActivityForResult setTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
