/*
 * Sends an upload over HttpURLConnection, with subclasses choosing the input type and supplying
 * its length, its validation and a stream over its bytes. UploadFileArgs gathers the request
 * settings, and uploadFile either enqueues a background job or validates the input, opens the
 * connection, sets method, auth and timeout, writes the body through writeOutput and turns the
 * response into an ActionFireResultPayload. writeOutput runs twice when the input length is known
 * on API 19 and up: a dry run that only counts bytes to fix the streaming length, then the real
 * write, and both passes must produce the same byte count.
 */
package com.fenvolia.common.file;

import com.google.gson.Gson;
import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Action2;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.ActionFireResultPayload;
import com.fenvolia.common8.Api;
import com.fenvolia.log.ActivityLogTabs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileUpload<TInput> {

    protected abstract Long getInputLength(TInput input);

    /**
     * Request settings for one upload; as an inner class it shares the outer upload's TInput, and
     * most setters return the args object so calls can be chained, except setLogger and
     * setTimeout.
     */
    public class UploadFileArgs<T> {
        private Integer timeout;

        /**
         * Log lines are dropped when no logger was set.
         */
        public void log(String message) {
            Action<String> logger = getLogger();
            if (logger!=null)
                logger.run(message);
        }

        public Action<String> getLogger() {
            return logger;
        }

        public void setLogger(Action<String> logger) {
            this.logger = logger;
        }

        private Action<String> logger;

        public Class<T> getPayloadClass() {
            return payloadClass;
        }

        public UploadFileArgs setPayloadClass(Class<T> payloadClass) {
            this.payloadClass = payloadClass;
            return this;
        }

        private Class<T> payloadClass;

        public String getUrlString() {
            return urlString;
        }

        public UploadFileArgs setUrlString(String urlString) {
            this.urlString = urlString;
            return this;
        }

        private String urlString;

        public String getAccessToken() {
            return accessToken;
        }

        public UploadFileArgs setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        private String accessToken;

        public Object getBodyObject() {
            return bodyObject;
        }

        public UploadFileArgs setBodyObject(Object bodyObject) {
            this.bodyObject = bodyObject;
            return this;
        }

        private Object bodyObject;

        public Action2<Long, Long> getProgressReporter() {
            return progressReporter;
        }

        public UploadFileArgs setProgressReporter(Action2<Long, Long> progressReporter) {
            this.progressReporter = progressReporter;
            return this;
        }

        private Action2<Long, Long> progressReporter;

        public TInput getInput() {
            return input;
        }

        public UploadFileArgs setInput(TInput input) {
            this.input = input;
            return this;
        }

        private TInput input;

        public String getHttpMethod() {
            return httpMethod;
        }

        public UploadFileArgs setHttpMethod(String httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        private String httpMethod;

        public boolean isDoInBackgroundJob() {
            return doInBackgroundJob;
        }

        public UploadFileArgs setDoInBackgroundJob(boolean doInBackgroundJob) {
            this.doInBackgroundJob = doInBackgroundJob;
            return this;
        }

        private boolean doInBackgroundJob;

        public Func2<String,ActionFireResultPayload> getCustomPayloadTransform() {
            return customPayloadTransform;
        }

        public UploadFileArgs setCustomPayloadTransform(Func2<String, ActionFireResultPayload> customPayloadTransform) {
            this.customPayloadTransform = customPayloadTransform;
            return this;
        }

        private Func2<String,ActionFireResultPayload> customPayloadTransform;

        public boolean isReportAllProgressUpdates() {
            return reportAllProgressUpdates;
        }

        public UploadFileArgs setReportAllProgressUpdates(boolean reportAllProgressUpdates) {
            this.reportAllProgressUpdates = reportAllProgressUpdates;
            return this;
        }

        private boolean reportAllProgressUpdates;

        public Integer getTimeout() {
            return timeout;
        }

        public void setTimeout(Integer timeout) {
            this.timeout = timeout;
        }
    }

    private UploadFileArgs args;

    /**
     * Creates the args object on first use and then returns that same instance on every call,
     * whatever T the caller asks for, since the cast is unchecked.
     */
    public <T> UploadFileArgs<T> getArgs() {
        if (args == null)
            args = new UploadFileArgs<>();
        return (UploadFileArgs<T>) args;
    }

    /**
     * Subclasses return true to append a UTF-8 charset to the JSON content type; this only affects
     * requests that send a JSON body without a file.
     */
    protected boolean addCharsetUtf8() {
        return false;
    }

    protected enum HttpMethod {
        GET,
        POST,
        DELETE,
        PUT

    }

    public <T> ActionFireResultPayload<T> uploadFile(UploadFileArgs<T> args) throws IOException {
        Gson gson = UtilGson.getGson();

        // The upload runs in a JobFileUpload built from this object, and the result obtained under
        // the FILEUPLOADEDFROMJOB name is returned in its place. Its payload is serialised back to
        // JSON and read as payloadClass, turning whatever object Gson produced into the type the
        // caller asked for. A missing result gives a failure, and any exception becomes a failure
        // carrying the error text instead of being thrown.
        if (args.isDoInBackgroundJob()) {
            App.getJobManager().addJobInBackground(new JobFileUpload(this));
            try {
                ActionFireResultPayload actionResult = Util.getActionResult(App.getContext(), "FILEUPLOADEDFROMJOB", ActionFireResultPayload.class, args.getCustomPayloadTransform());
                if (actionResult != null) {
                    Object nonParsedPayload = gson.fromJson(gson.toJson(actionResult.getPayload()), args.getPayloadClass());
                    actionResult.setPayload(nonParsedPayload);
                    return actionResult;
                } else {
                    return new ActionFireResultPayload<T>(false, null);
                }
            } catch (Exception e) {
                return new ActionFireResultPayload<T>(false, "output", "Error getting file upload result: " + e.toString());
            }
        }

        // Validation only runs when there is input; a request with just a JSON body or no body
        // skips it, and a failed check returns before any connection is opened.
        TInput input = args.getInput();
        if (input != null) {
            ActionFireResult validInput = isValidInput(input);
            if (!validInput.success)
                return new ActionFireResultPayload<T>(false, validInput.errorMessage, validInput.errorMessage);
        }


        URL url = new URL(args.getUrlString());
        String accessToken = args.getAccessToken();

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        Util.addAuthIfAvailable(url, conn);
        // A null method falls back to POST.
        String httpMethod = args.getHttpMethod();
        if (httpMethod == null)
            httpMethod = "POST";

        conn.setRequestMethod(httpMethod);

        if (accessToken != null) {
            String string = "Bearer " + accessToken;
            conn.setRequestProperty("Authorization", string);
        }

        // Only the connect timeout is set; reading the response keeps the connection's default
        // read timeout.
        Integer timeout = args.getTimeout();
        if (timeout!=null) {
            conn.setConnectTimeout(timeout);
        }

        // The long overload of setFixedLengthStreamingMode needs API 19, and the length must be
        // known from the subclass; a dry-run total of 0 leaves the default streaming mode.
        if (input != null && getInputLength(input) != null && Api.isMin(19)) {
            // Dry run to compute the body size for fixed-length streaming
            long size = writeOutput(args, input, conn, true);
            if (size != 0) {
                conn.setFixedLengthStreamingMode(size);
            }
        }
        // setDoOutput must be set before writeOutput asks for the output stream; it is off when
        // there is neither input nor body, so such a request goes out without a body.
        conn.setDoOutput(input != null || args.getBodyObject() != null);
        writeOutput(args, input, conn, false);
        try {
            // Reading the input stream sends the request and throws for HTTP error statuses, which
            // land in the catch below.
            String response = Util.readStream(conn.getInputStream());
            String responseString = "Response: " + response;
            ActivityLogTabs.insertLog(App.getContext(), responseString, true, R.string.config_system_logs);
            args.log(responseString);

            // A String payload class receives the raw response text, any other class is parsed
            // from JSON with Gson, and a null class gives success without a payload.
            Class<T> payloadClass = args.getPayloadClass();
            if (payloadClass != null) {
                if (payloadClass.equals(String.class)) {
                    return new ActionFireResultPayload<T>(true, null, null, (T) response);
                } else {
                    T parsed = gson.fromJson(response, payloadClass);
                    return new ActionFireResultPayload<T>(true, parsed);
                }
            } else {
                return new ActionFireResultPayload<>(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.toString();
            // The server's error body, when there is one, replaces the exception text as the
            // message; if it cannot be read the exception text is kept.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream != null) {
                try {
                    error = Util.readStream(errorStream);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return new ActionFireResultPayload<>(false, error, error);
        }
    }

    /**
     * Writes the request body and returns its size in bytes; with check true no stream is opened
     * or written and only the size is summed. Three layouts exist: a JSON part and a file part in
     * one multipart/related body when both body object and input are set, the raw file alone, or
     * the JSON body alone; with neither it writes nothing and returns 0. Headers are set in both
     * passes, which is harmless because setRequestProperty replaces earlier values.
     */
    private <T> long writeOutput(UploadFileArgs<T> args, TInput input, HttpURLConnection conn, boolean check) throws IOException {
        Object bodyObject = args.getBodyObject();
        long toReturn = 0;
        if (bodyObject != null && input != null) {

            setMultipartHeader(conn);

            OutputStream outputStream = null;
            if (!check)
                outputStream = conn.getOutputStream();

            // Part order is boundary, JSON part, boundary, file part, closing boundary; the dry
            // run sums the same pieces so its total matches what is later written.
            toReturn += writeNewBoundaryStart(outputStream, check);

            toReturn += writeMultipartBody(UtilGson.getGson().toJson(bodyObject), outputStream, check);
            toReturn += writeNewBoundaryStart(outputStream, check);
            toReturn += writeMultipartFile(args, input, outputStream, args.getProgressReporter(), check);
            toReturn += writeBoundaryEnd(outputStream, check);


            if (!check) {
                outputStream.close();
            }
        } else if (input != null) {
            // The multipart header is replaced at once by application/octet-stream, since
            // setRequestProperty keeps only the last value for a header, so the raw file goes out
            // with that type.
            setMultipartHeader(conn);
            conn.setRequestProperty(CONTENT_TYPE_HEADER, "application/octet-stream");

            OutputStream outputStream = null;
            if (!check)
                outputStream = conn.getOutputStream();

            toReturn += writeFile(args, input, outputStream, args.getProgressReporter(), check);

            if (!check) {
                outputStream.close();
            }
        } else if (bodyObject != null) {
            setJsonContentType(conn);
            OutputStream outputStream = null;
            if (!check)
                outputStream = conn.getOutputStream();

            toReturn += writeBody(UtilGson.getGson().toJson(bodyObject), outputStream, check);

            if (!check) {
                outputStream.close();
            }
        }
        return toReturn;
    }

    private void setJsonContentType(HttpURLConnection conn) {
        String charset = "";
        if (addCharsetUtf8()) {
            charset = "; charset=utf-8";
        }
        conn.setRequestProperty(CONTENT_TYPE_HEADER, "application/json" + charset);
    }

    /**
     * Separates the multipart parts; the same value appears in the Content-Type header and in
     * every boundary line.
     */
    private static final String boundary = "exampledevMOTHERFOCKERMUAHAHA";

    private static final String BOUNDARY_START = "--" + boundary;
    private static final String BOUNDARY_END = "--" + boundary + "--";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";

    private static void setMultipartHeader(HttpURLConnection conn) {
        conn.setRequestProperty(CONTENT_TYPE_HEADER, "multipart/related; boundary=\"" + boundary + "\"");
    }

    /**
     * Writes the JSON part's own Content-Type line, a blank line, the JSON and a blank line, using
     * "\n" line breaks.
     */
    private static long writeMultipartBody(String json, OutputStream outputStream, boolean check) throws IOException {
        long toReturn = 0;
        toReturn += writeBody("Content-Type: application/json; charset=UTF-8" + '\n', outputStream, check);
        toReturn += writeBody('\n' + json + "\n\n", outputStream, check);
        return toReturn;
    }

    private static long writeBoundaryEnd(OutputStream outputStream, boolean check) throws IOException {
        long toReturn = writeBody('\n' + BOUNDARY_END, outputStream, check);
        return toReturn;
    }

    private static long writeNewBoundaryStart(OutputStream outputStream, boolean check) throws IOException {
        return writeBody(BOUNDARY_START + "\n", outputStream, check);
    }

    /**
     * Returns the UTF-8 byte count, not the character count, so a non-ASCII character such as "é"
     * counts as 2; this is what keeps the dry-run total equal to the bytes sent.
     */
    protected static long writeBody(String urlParameters, OutputStream outputStream, boolean check) throws IOException {
        byte[] urlParametersString = urlParameters.getBytes("UTF-8");
        if (!check)
            outputStream.write(urlParametersString);
        return urlParametersString.length;
    }

    protected abstract ActionFireResult isValidInput(TInput input);


    /**
     * Precedes the file bytes with an octet-stream Content-Type line and a blank line.
     */
    private <T> long writeMultipartFile(UploadFileArgs<T> args, TInput input, OutputStream outputStream, Action2<Long, Long> progressReporter, boolean check) throws IOException {
        long toReturn = 0;
        toReturn += writeBody("Content-Type: application/octet-stream" + "\n\n", outputStream, check);
        toReturn += writeFile(args, input, outputStream, progressReporter, check);
        return toReturn;
    }

    protected abstract InputStream getInputStream(TInput input) throws IOException;

    /**
     * Returns getInputLength rather than the bytes read, so the dry run and the real write report
     * the same size. A null length counts as 0. The dry run opens no input stream, and the real
     * write closes the one it opened; a stream the caller handed in (FileUploadStream) stays open
     * for a repeated upload.
     */
    private <T> long writeFile(UploadFileArgs<T> args, TInput input, OutputStream outputStream, Action2<Long, Long> progressReporter, boolean check) throws IOException {
        App.getContext();
        byte[] buf = new byte[1024];
        int j;

        // Progress is counted in read calls of up to 1024 bytes and reported in KB. With
        // reportAllProgressUpdates every chunk reports; otherwise every max(total KB / 20, 100)
        // chunks, e.g. a 10 MB file (10240 KB) reports every 512 chunks, about 20 times, while a 1
        // MB file reports every 100 chunks. An unknown length turns per-chunk reports off.
        Long inputLength = getInputLength(input);
        Long progressInterval = null;
        Long sizeTotal = null;
        if (inputLength != null) {
            sizeTotal = inputLength / 1024;
            if (args.isReportAllProgressUpdates())
                progressInterval = 1L;
            else
                progressInterval = Math.max(sizeTotal / 20, 100);
        }
        long byteCount = 0;
        if (check)
            return inputLength == null ? 0 : inputLength;

        InputStream is = getInputStream(input);
        int progress = 0;
        try {
            // The loop stops when read returns 0 or -1. Each chunk is flushed at once, and
            // progress is reported on the first chunk and then on every interval-th one as (KB
            // sent, KB total).
            while ((j = is.read(buf)) > 0) {
                outputStream.write(buf, 0, j);
                outputStream.flush();
                byteCount += j;
                if (progressInterval != null) {
                    if (progress % progressInterval == 0 && progressReporter != null && sizeTotal != null)
                        progressReporter.run(byteCount / 1024, sizeTotal);
                }
                progress++;
            }
        } finally {
            if (is != input)
                is.close();
        }
        // A final (100, 100) call marks completion, so a reporter must accept that pair in place
        // of KB values.
        if (progressReporter != null)
            progressReporter.run(100L, 100L);
        return inputLength == null ? 0 : inputLength;
    }
}
