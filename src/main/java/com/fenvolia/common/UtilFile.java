package com.fenvolia.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fenvolia.common.action.Action;
import com.fenvolia.log.ActivityLogTabs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilFile {

    /**
     * Captures the quoted value of a plain filename="..." parameter, without the quotes; for
     * example attachment; filename="report.pdf" gives report.pdf.
     */
    private static Pattern patternContentDispositionFileName = Pattern.compile("filename=\"([^\"]+)\"");
    /**
     * Matches the extended filename*=charset''encoded-name form, where group 1 is the charset and
     * group 2 is the percent-encoded name running to the end of the header; for example
     * filename*=UTF-8''a%20b.txt gives UTF-8 and a%20b.txt.
     */
    private static Pattern patternContentDispositionFileNameAsterix = Pattern.compile("filename\\*=(.+)\'\'(.+)$");
    /**
     * The drawable is cast to BitmapDrawable, so the id must name a bitmap resource; any other
     * drawable type throws ClassCastException here.
     */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {

        BitmapDrawable bd = (BitmapDrawable) context.getResources()
                .getDrawable(drawableId);
        Bitmap image = bd.getBitmap();
        return image;
    }

    // Returns as soon as a line containing the string is found, without
    // reading the rest of the file.
    public static boolean doesFileContainString(String fileName, String desiredStringSearch, String startingStringForFirstLine) {
        File file = new File(fileName);
        try {
            // A missing file throws FileNotFoundException, which is caught below and reported as
            // false, the same result as a file without the string.
            Scanner scanner = new Scanner(file);
            int lineNumber = 0;
            try {
                while (scanner.hasNextLine()) {
                    final String lineFromFile = scanner.nextLine();
                    // If first line and starting string specified and the first
                    // line doesn't start with the string, return false
                    if (lineNumber++ == 0 && startingStringForFirstLine != null && !lineFromFile.startsWith(startingStringForFirstLine))
                        return false;
                    // Stop at the first line that contains the string.
                    if (lineFromFile.contains(desiredStringSearch)) {
                        return true;
                    }
                }
            } finally {
                scanner.close();
            }
        } catch (FileNotFoundException e) {
        }
        // Reached when no line matched, when the file was empty, or when it could not be opened.
        return false;
    }

    public static Bitmap getBitmapFromFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Resolves a Uri to a filesystem path. On API 19+ document URIs are dispatched by provider
     * authority. Other content URIs are queried for their _data column, and file URIs return their
     * path. Any other URI, including android.resource ones, yields null.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, contentUri)) {
            if (isExternalStorageDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                // Primary-storage document ids look like primary:Folder/file.txt, where split[0]
                // is the volume and split[1] the relative path, giving <external
                // storage>/Folder/file.txt. Ids for any other volume fall through to the null at
                // the end.
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if (isDownloadsDocument(contentUri)) {

                String id = DocumentsContract.getDocumentId(contentUri);
                // When parseLong yields null the method gives up with null. Otherwise the numeric
                // id is appended to the public downloads URI and that row's _data column is read.
                Long contentId = Util.parseLong(id, null);
                if (contentId == null)
                    return null;
                Uri ourContentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), contentId);

                return getDataColumn(context, ourContentUri, null, null);
            }
            // MediaProvider
            else if (isMediaDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];

                // Only the image, video and audio prefixes map to a MediaStore table; for any
                // other prefix the null Uri is passed on as is.
                Uri external = null;
                if ("image".equals(type)) {
                    external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // Media document ids look like image:42, and the part after the colon becomes the
                // _id argument, so the row is looked up in the MediaStore table chosen above.
                String selection = "_id=?";
                String[] selectionArgs = new String[]{
                        split[1]
                };

                return getDataColumn(context, external, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            return getDataColumn(context, contentUri, null, null);
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        return null;
    }

    /**
     * Queries only the _data column and returns its value from the first row. The result is null
     * when the cursor is null or empty, or when any exception is thrown, which is logged under the
     * tag FILE. The finally block closes the cursor on every path, including the early return from
     * inside the try.
     */
    public static String getDataColumn(Context context, Uri knownUri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(knownUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }

        } catch (Exception e) {
            Log.e("FILE", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static String getNameFromContentUri(Context context, String knownUri) {
        try {
            String scheme = knownUri.toString();
            if (scheme.startsWith("content://")) {
                Uri uri = Uri.parse(knownUri);

                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex >= 0 && cursor.moveToFirst()) {
                            String name = cursor.getString(nameIndex);
                            return name;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }catch (SecurityException | SQLiteException | IllegalArgumentException | NullPointerException e){
        }
        return null;
    }

    /**
     * This check and the two below compare the authority exactly and decide which branch of
     * getRealPathFromURI handles a document URI.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String getRealPathFromURI(Context context, String contentUri) {
        if (contentUri != null && (contentUri.startsWith("content://") || contentUri.startsWith("android.resource://") || contentUri.startsWith("app-icon"))) {
            String imageRealPath = getRealPathFromURI(context, Uri.parse(contentUri));
            return imageRealPath;
        }
        return contentUri;
    }

    /**
     * String overload; the text is parsed with Uri.parse before copying.
     */
    public static String savefileToLocalFolder(Context c, String fullPathUri, String localName, Action<IOException> notify) {
        return savefileToLocalFolder(c, Uri.parse(fullPathUri),  localName, notify) ;

    }

    /**
     * The copy goes into the app's private files directory. getFileStreamPath resolves localName
     * there and rejects names containing a path separator. The return value follows the
     * copyFile(Context, Uri, File, Action) contract.
     */
    public static String savefileToLocalFolder(Context c, Uri fullPathUri, String localName, Action<IOException> notify) {
        File targetFile = c.getFileStreamPath(localName);
        String copiedFileLocation = copyFile(c, fullPathUri, targetFile, notify);
        return copiedFileLocation;
    }

    public static String copyFile(Context c, String fullPathUri, String localFolder, String localName, Action<IOException> notify) {
        return copyFile(c, Uri.parse(fullPathUri), localFolder, localName, notify);
    }

        /**
         * The target is <external storage>/<localFolder>/<localName>, and the folder is created if
         * it is missing.
         */
        public static String copyFile(Context c, Uri fullPathUri, String localFolder, String localName, Action<IOException> notify) {
            File outputFile = getFileFromFolderAndFileName(localFolder, localName);
            return copyFile(c, fullPathUri, outputFile, notify);
    }

    public static String copyFile(Context c, String fullPathUri, File targetFile, Action<IOException> notify) {
        return copyFile(c, Uri.parse(fullPathUri), targetFile, notify);
    }
    /**
     * Return contract: the copy's absolute path on success. If the source cannot be found, the
     * source URI string is returned unchanged. Other IOExceptions are passed to notify and give
     * null, so notify must be non-null whenever one can occur. A null Uri, or a scheme for which
     * getInputStreamFromFile returns no stream, also gives null.
     */
    public static String copyFile(Context c, Uri fullPathUri, File targetFile, Action<IOException> notify) {
        if (fullPathUri != null) {
            try {
                InputStream is = getInputStreamFromFile(c, fullPathUri);
                return convertStreamToFile(is, targetFile, true);
            } catch (FileNotFoundException e) {
                return fullPathUri.toString();
            } catch (IOException e) {
                notify.run(e);
                return null;
            }

        }
        return null;
    }

    /**
     * If the destination cannot be opened, the already opened input is closed before rethrowing.
     * The channel copy covers the whole source length starting at offset 0.
     */
    public static void copyFile(File source, File destination) throws IOException {
        FileInputStream inStream = new FileInputStream(source);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(destination);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        try {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            inStream.close();
            outStream.close();
        }
    }

    /**
     * The source is deleted only after copyFile returns without throwing, so a failed copy leaves
     * it in place. The boolean result of delete is not checked.
     */
    public static void moveFile(File source, File destination) throws IOException{
        copyFile(source,destination);
        source.delete();
    }

    public static String convertStreamToFile(InputStream is, String localFolder, String localName) throws IOException {
        return convertStreamToFile(is, localFolder, localName, true);
    }

    public static String convertStreamToFile(InputStream is, String localFolder, String localName, boolean closeStream) throws IOException {
        return convertStreamToFile(is,getFileFromFolderAndFileName(localFolder,localName),closeStream);
    }

    /**
     * Builds the path string only and creates no directory, unlike getFileFromFolderAndFileName. A
     * missing trailing slash is added, so folder Docs and name a.txt give <external
     * storage>/Docs/a.txt.
     */
    public static String getFilePathFromFolderAndFileName(String localFolder, String localName){
        File extFolder = Environment.getExternalStorageDirectory();
        if (!localFolder.endsWith("/"))
            localFolder += "/";
        return extFolder + "/" + localFolder + localName;
    }

    /**
     * Creates the folder as a side effect even when the caller only wants to test whether the file
     * exists.
     */
    public static File getFileFromFolderAndFileName(String localFolder, String localName){
        String dirPath =Environment.getExternalStorageDirectory()+"/"+localFolder;
        File projDir = new File(dirPath);
        if (!projDir.exists())
            projDir.mkdirs();
        File targetFile = new File(projDir, localName);
        return targetFile;
    }

    /**
     * Overwrites the target (append is false) and copies in 1 KB chunks until read returns -1,
     * then returns the absolute path. A null stream returns null without creating or touching the
     * target. The finally block closes the input only when closeStream is true, but always closes
     * the output.
     */
    public static String convertStreamToFile(InputStream is, File targetFile, boolean closeStream) throws IOException {
        if (is!=null) {
        FileOutputStream out = null;
        try {
                out = new FileOutputStream(targetFile, false);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);

            }
            return targetFile.getAbsolutePath();
        } finally {
            System.out.println("Written: " +0);
            if (closeStream && is != null)
                is.close();
            if (out != null)
                out.close();
        }
        }
        return null;

    }

    /**
     * A null Uri returns null at once. An IOException from opening or reading is passed to notify
     * and gives null. The stream is closed in the finally block, and errors during close are
     * ignored.
     */
    public static String readFromFile(Context context, Uri fileUri, Action<IOException> notify) {
        if (fileUri == null)
            return null;

        InputStream stream = null;
        try {
            stream = getInputStreamFromFile(context, fileUri);
            return Util.convertStreamToString(stream);

        } catch (IOException e) {
            notify.run(e);

        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {

                }
        }

        return null;

    }

    /**
     * An absolute path starts with a slash, so after Uri.parse it is opened through the plain-path
     * branch of getInputStreamFromFile.
     */
    public static String getStringFromFile(Context c, File file) throws IOException {
        return getStringFromFile(c, file.getAbsolutePath());
    }

    public static String getStringFromFile(Context c, String fullPathUri) throws IOException {
        return getStringFromFile(c, Uri.parse(fullPathUri));
    }

    public static String getStringFromFile(Context c, Uri fullPathUri) throws IOException {
        InputStream fis = getInputStreamFromFile(c, fullPathUri);
        return Util.readStream(fis, true);
    }
    public static final String FILE_PREFIX = "file://";

    /**
     * Dispatch order matters. Strings starting with a slash, or without a scheme, are opened as
     * local files. The content scheme goes to the ContentResolver. For file, the prefix is removed
     * and the rest URL-decoded. Any scheme containing http, so http and https, goes to the
     * network. Any other scheme returns null.
     */
    public static InputStream getInputStreamFromFile(Context context, Uri uri) throws IOException {
            if (uri == null)
                return null;
            String uriString = uri.toString();
            if (uriString.startsWith("/")) {
                InputStream input = getInputStreamFromPath(uriString);
                return input;
            }
            String scheme = uri.getScheme();
            if (scheme == null) {
                InputStream input = getInputStreamFromPath(uriString);
                return input;
            }
            InputStream fis = null;
            if (scheme.equals("content"))
                fis = context.getContentResolver().openInputStream(uri);
            else if (scheme.equals("file")) {
                uriString = uriString.replace(FILE_PREFIX, "");
                uriString = URLDecoder.decode(uriString);
                fis = getInputStreamFromPath(uriString);
            } else if (scheme.contains("http")) {
                fis = getInputStreamFromUrl(context, uri);
            }
            return fis;
        }

    /**
     * A missing file throws FileNotFoundException. copyFile relies on this to return the original
     * URI instead of a copy path.
     */
    private static InputStream getInputStreamFromPath(String path) throws FileNotFoundException {
        if (path == null)
            return null;
        String pathNew = path;
        if (path.startsWith(FILE_PREFIX))
            pathNew = path.replace(FILE_PREFIX, "");
        File file = new File(pathNew);
        InputStream fis = new BufferedInputStream(new FileInputStream(
                file));
        return fis;
    }

    /**
     * The local name is taken from the URL's last path segment; a Content-Disposition header can
     * still replace it.
     */
    public static String DownloadFromUrlToExternalStorage(Context c, String surl, String externalFolder, Action<Exception> notify) {
        String fileName = getAutomaticLocalFileName(surl);
        return DownloadFromUrlToExternalStorage(c, surl, externalFolder, fileName, notify);
    }
    public static String getAutomaticLocalFileName(String surl) {
        if (surl==null)
            return null;
        return getAutomaticLocalFileNameNonNullable(surl);
    }

    public static String getAutomaticLocalFileNameNonNullable(String surl) {
        String fileName = surl.substring(surl.lastIndexOf('/') + 1, surl.length());
        if (fileName.contains("?"))
            fileName = fileName.substring(0, fileName.lastIndexOf('?'));
        return fileName;
    }

    /**
     * Follows redirects by hand. Each pass opens a new connection with automatic redirects off and
     * reads the headers, which sends the request. It then inspects Location, and the loop ends on
     * the first response without one.
     */
    public static String DownloadFromUrlToExternalStorage(Context c, String surl, String externalFolder, String fileName, Action<Exception> notify) {
        FileOutputStream output = null;
        File outputFile = null;
        HttpURLConnection connection = null;
        try {
            boolean redirect = true;
            while (redirect) {
                redirect = false;
                URL url = new URL(surl);
                connection = (HttpURLConnection) url.openConnection();
                Util.addAuthIfAvailable(url,connection);
                connection.setRequestMethod("GET");
                connection.setInstanceFollowRedirects(false);

                connection.getHeaderFields();

                //Here we should parse the Location and replace the
                //url with the Redirected Url.
                String redirectUrl = connection.getHeaderField("Location");
                if (redirectUrl != null) {
                    if (!redirectUrl.contains("=")) {
                        // Send the request again to the redirected url
                        surl = redirectUrl;
                        fileName = getAutomaticLocalFileName(redirectUrl);
                        redirect = true;
                    } else {
                        String[] temp = redirectUrl.split("=");
                        if (temp != null && temp.length > 0) {
                            surl = temp[1];
                            redirect = true;
                        }
                    }
                }
            }

            // Reading the header fields already connected this connection, so this call has no
            // further effect.
            connection.connect();

            File path = Environment.getExternalStorageDirectory();
            // A usable name from Content-Disposition replaces the URL-derived name, and
            // getBaseFileName strips any directory part.
            fileName = getFileNameFromContentDisposition(fileName, connection.getHeaderField("Content-Disposition"));
            File projDir = new File(path + "/" + externalFolder);
            if (!projDir.exists())
                projDir.mkdirs();
            outputFile = new File(projDir, fileName);
            // download the file
            output = new FileOutputStream(outputFile);

            InputStream input = connection.getInputStream();
            try {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }
            } finally {
                input.close();
            }

        } catch (Exception e) {
            notify.run(e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                notify.run(ioe);
            }
            if (connection != null)
                connection.disconnect();
        }
        // Success is judged only by the output file existing. Once the FileOutputStream has
        // created it, its path is returned even if the copy threw part-way.
        if (outputFile != null && outputFile.exists()) {
            return outputFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static InputStream getInputStreamFromUrl(Context context, Uri uri) throws IOException{
        return getInputStreamFromUrl(context, uri.toString());
    }

    public static String getStringFromFileOrUrl(Context context, String fileOrUrl) throws IOException{
        return Util.readStream(getInputStreamFromFileOrUrl(context, fileOrUrl), true);
    }

    /**
     * The http prefix check covers https too. Anything else is parsed as a Uri and opened locally
     * or through a provider.
     */
    public static InputStream getInputStreamFromFileOrUrl(Context context, String fileOrUrl) throws IOException{
        if (fileOrUrl.startsWith("http"))
            return getInputStreamFromUrl(context,fileOrUrl);
        else
            return getInputStreamFromFile(context, Uri.parse(fileOrUrl));
    }

    /**
     * True for http and https strings, false for null.
     */
    public static boolean isWebPath(String path){
        return path != null && path.startsWith("http");
    }

    public static boolean isWebOrFilePath(String path){
        return path != null && (path.startsWith("http") || isFilePath(path));
    }


    public static boolean isFilePath(String path){
        if (Util.isEmpty(path))
            return false;
        return path.startsWith("file://") || path.startsWith("/");
    }

    /**
     * Adds any stored auth and cookies, sends a GET and returns the body stream. The connection is
     * not disconnected here, so the caller owns the returned stream and must close it. On an
     * IOException the server's error body is logged to the activity log before the exception is
     * rethrown.
     */
    public static InputStream getInputStreamFromUrl(Context context, String surl) throws IOException {

        HttpURLConnection connection = null;
        try {

            URL url = new URL(surl);
            connection = (HttpURLConnection) url.openConnection();
            Util.addAuthIfAvailable(url,connection);
            Util.setAuthCookies(surl, connection);
            connection.setRequestMethod("GET");
            connection.connect();

            return connection.getInputStream();

        } catch (IOException e) {
            if (connection != null) {
                String error = Util.readStream(connection.getErrorStream());
                ActivityLogTabs.insertLogError(context,"Error opening stream: " + error);
            }
            throw e;
        }
    }

        /**
         * Same naming rule as the manual-redirect variant: the last URL segment, or the
         * Content-Disposition name.
         */
        public static String DownloadFromUrlToExternalStorageAutomaticRedirects(Context c, String surl, String externalFolder, Action<Exception> notify) {
        String fileName = getAutomaticLocalFileName(surl);
        return DownloadFromUrlToExternalStorageAutomaticRedirects(c, surl, externalFolder, fileName, notify);

    }

    /**
     * Unlike the method above, redirects are left to HttpURLConnection's own handling. The file
     * name therefore stays derived from the original URL unless the final response sends
     * Content-Disposition. Success is again judged only by the file existing.
     */
    public static String DownloadFromUrlToExternalStorageAutomaticRedirects(Context c, String surl, String externalFolder, String fileName, Action<Exception> notify) {
        FileOutputStream output = null;
        File outputFile = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(surl);
            connection = (HttpURLConnection) url.openConnection();
            Util.addAuthIfAvailable(url,connection);
            connection.setRequestMethod("GET");
            connection.getHeaderFields();

            connection.connect();

            File path = Environment.getExternalStorageDirectory();
            fileName = getFileNameFromContentDisposition(fileName, connection.getHeaderField("Content-Disposition"));
            File projDir = new File(path + "/" + externalFolder);
            if (!projDir.exists())
                projDir.mkdirs();
            outputFile = new File(projDir, fileName);

            // download the file
            output = new FileOutputStream(outputFile);

            InputStream input = connection.getInputStream();
            try {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }
            } finally {
                input.close();
            }

        } catch (Exception e) {
            notify.run(e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                notify.run(ioe);
            }
            if (connection != null)
                connection.disconnect();
        }
        if (outputFile != null && outputFile.exists()) {
            return outputFile.getAbsolutePath();
        } else {
            return null;
        }
    }


    /**
     * Prefers the extended filename* form, decoded with its declared charset, then the plain
     * filename="..." form, then the default. For attachment; filename="a.txt";
     * filename*=UTF-8''b%20c.txt the result is b c.txt. If decoding throws, for example for an
     * unknown charset, the plain form is tried instead. A null header keeps the default.
     */
    public static String getFileNameFromContentDisposition(String defaultFileName, String contentDisposition) {
        String fileName = defaultFileName;

        if (contentDisposition != null) {
            Matcher m = patternContentDispositionFileNameAsterix.matcher(contentDisposition);
            if (m.find()) {
                try {
                    String charset = m.group(1);
                    return getBaseFileName(defaultFileName, URLDecoder.decode(m.group(2), charset));
                } catch (Throwable t) {
                }
            }
            m = patternContentDispositionFileName.matcher(contentDisposition);
            if (m.find())
                fileName = getBaseFileName(defaultFileName, m.group(1));
        }

        return fileName;
    }

    /**
     * Keeps only the last path component, so a header value such as ../../x.txt becomes x.txt and
     * stays inside the target folder. Empty, . and .. fall back to the default name.
     */
    private static String getBaseFileName(String defaultFileName, String name) {
        String baseName = new File(name).getName();
        if (baseName.isEmpty() || baseName.equals(".") || baseName.equals(".."))
            return defaultFileName;
        return baseName;
    }

    private static String checkUrlForFile(final Context c, String url, final Action<Exception> notififyException){
        if (isFilePath(url))
            return readFromFile(c, Uri.parse(url), new Action<IOException>() {
                @Override
                public void run(IOException e) {
                    notififyException.run(e);
                }
            });
        return null;
    }

    /**
     * Local files are read directly. Otherwise the body of a GET is returned as a string, with
     * HttpURLConnection allowed to follow redirects itself. Errors go to notify and give null.
     */
    public static String DownloadStringAutomaticRedirects(final Context c, String sURL, Action<Exception> notify) {
        String fileContent = checkUrlForFile(c,sURL,notify);
        if (fileContent!=null)
            return fileContent;
        try {
            URL url = new URL(sURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            Util.addAuthIfAvailable(url,conn);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setInstanceFollowRedirects(true);
            conn.connect();

            String result = Util.convertStreamToString(conn.getInputStream());

            return result;

        } catch (Exception e) {
            notify.run(e);
        }
        return null;
    }

    /**
     * Redirects are followed by hand, but only for Location values containing '='; the URL taken
     * is the text between the first and second '='. A Location without '=' ends the loop, so the
     * body of that redirect response is what gets read. Every response header is printed to
     * standard output.
     */
    public static String DownloadString(final Context c, String sURL, Action<Exception> notify) {
        String fileContent = checkUrlForFile(c,sURL,notify);
        if (fileContent!=null)
            return fileContent;
        HttpURLConnection connection = null;
        try {
            boolean redirect = true;
            while (redirect) {
                redirect = false;
                URL url = new URL(sURL);
                connection = (HttpURLConnection) url.openConnection();
                Util.addAuthIfAvailable(url,connection);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setInstanceFollowRedirects(false);
                Map<String, List<String>> headers = connection.getHeaderFields();
                Set<String> headersKeys = headers.keySet();
                for (String headerKey : headersKeys) {
                    System.out.println(headerKey + ": " + connection.getHeaderField(headerKey));

                }
                //Here we should parse the Location and replace the
                //url with the Redirected Url.
                String redirectUrl = connection.getHeaderField("Location");
                if (redirectUrl != null && redirectUrl.indexOf("=") != -1) {
                    String[] temp = redirectUrl.split("=");
                    if (temp != null && temp.length > 0) {
                        sURL = temp[1];
                        redirect = true;
                    }
                }
            }

            connection.connect();

            Environment.getExternalStorageDirectory();
            String result = Util.convertStreamToString(connection.getInputStream());

            return result;

        } catch (Exception e) {
            notify.run(e);
        }
        return null;
    }


    public static String getBase64FromFile(Context c, String file) {
        file = file.replace(FILE_PREFIX, "");
        byte[] fileBytes = null;
        try {
            fileBytes = getExternalStoragePrivateFile(c, file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileBytes != null) {
            String encodedFile = Base64.encodeToString(fileBytes, Base64.DEFAULT);
            return encodedFile;
        } else {
            return null;
        }
    }

    /**
     * Opens any path given and accumulates it in 1 KB chunks, so the file size is bounded only by
     * available memory. The input is closed even when a read fails.
     */
    private static byte[] getExternalStoragePrivateFile(Context c, String fileName) throws IOException {
        File file = new File(fileName);
        byte[] bytes;
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            bytes = out.toByteArray();
        } finally {
            in.close();
        }
        return bytes;
    }

    /**
     * Null bytes return without creating any file. Otherwise parent folders are created first, and
     * any existing file is overwritten.
     */
    public static void writeBytesToFile( String fileName, byte[] fileBytes) throws IOException {
        if (fileBytes == null)
            return;
        createFolderForFilePath(fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
        try {
            bos.write(fileBytes);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    /**
     * Base64.DEFAULT decoding accepts line-wrapped input. Malformed input makes Base64.decode
     * throw IllegalArgumentException before any file is written.
     */
    public static void writeBase64ToFile(String file, String fileBase64) throws IOException {
        byte[] fileBytes = Base64.decode(fileBase64, Base64.DEFAULT);
        writeBytesToFile(file,fileBytes );
    }

    public static void createFolderForFilePath(String file) {
        if (file != null) {
            file = file.replace(FILE_PREFIX, "");
            File folder = new File(file);
            if (!folder.getParentFile().exists())
                folder.getParentFile().mkdirs();
        }
    }

    /**
     * The folder defaults to the app_name string resource, resolved under external storage.
     */
    public static String getFileFromContentUri(Context c, String contentUri) {
        return getFileFromContentUri(c,contentUri,c.getString(R.string.app_name));
    }

    /**
     * The file name comes from the real path if one resolves, then from the provider's display
     * name, and otherwise from the first unused name AutoFile0, AutoFile1 and so on. Each probe
     * also creates the folder. The content is then copied into <external storage>/<folder>. A
     * SecurityException from the provider is shown as a toast, and the original URI string is
     * returned.
     */
    public static String getFileFromContentUri(final Context c, String contentUri, String folder) {
        String filePath = UtilFile.getRealPathFromURI(c, Uri.parse(contentUri));
        String fileName = null;

            if (filePath != null) {
                File file = new File(filePath);
                fileName = file.getName();
            } else {
                fileName = UtilFile.getNameFromContentUri(c, contentUri);
                if (fileName == null) {
                    int i = 0;
                    while (UtilFile.getFileFromFolderAndFileName(folder, "AutoFile" + i).exists()) {
                        i++;
                    }
                    fileName = "AutoFile" + i;
                }
            }
            try {
                contentUri = copyFile(c, contentUri, folder, fileName, new Action<IOException>() {
                    @Override
                    public void run(IOException exception) {
                        Util.notifyException(c, exception);
                    }
                });
                return contentUri;
            } catch (SecurityException e) {
                Util.showToastWithIconLong(e);
            }
        return contentUri;
    }

    public static String getTaskerPathFromFile(Context c, Uri uri) {
        if (uri==null)
            return null;
        String fileUrl = uri.toString();
        return getTaskerPathFromFile(c, uri, fileUrl);
    }
    public static String getTaskerPathFromFile(Context c, String fileUrl) {
        if (fileUrl==null)
            return null;
        Uri uri = Uri.parse(fileUrl);
        return getTaskerPathFromFile(c, uri, fileUrl);
    }

    public static String getTaskerPathFromFile(Context c, Uri uri, String fileUrl){
        if (fileUrl == null)
            return fileUrl;
        // Web urls are kept as they are
        if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
        } else if (fileUrl.startsWith("content://")) {
            String realPath = getRealPathFromURI(c, uri);
            if (realPath == null) {
                String fileUrlNew = UtilFile.getFileFromContentUri(c, fileUrl);
                if (fileUrlNew != null)
                    fileUrl = fileUrlNew;
            } else
                fileUrl = realPath;
        } else {
            fileUrl = fileUrl.replace("file://", "");
            try {
                fileUrl = URLDecoder.decode(fileUrl, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Util.notifyException(c, e1);
            }
        }
        return fileUrl;

    }

    /**
     * Returns the text after the last dot only when that dot is neither the first nor the last
     * character and at most four characters follow it; otherwise it returns an empty string.
     * photo.jpeg gives jpeg, or .jpeg with includeDot. archive.tar.gz gives gz. README.markdown
     * gives an empty string (eight characters), and so does .bashrc (dot at index 0).
     */
    public static String getExtension(String input, boolean includeDot) {
        String s = input;
        String ext = "";
        int i = s.length();
        int p = s.lastIndexOf(".");
        if (p>0 && p != s.length()-1 && i-p-1 <=4)
            ext = s.substring(p+(includeDot?0:1));

        return ext;
    }

    public static String getMimeTypeFromFile(File file) {
        String fileString = "file://" + file.toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileString);

        if (TextUtils.isEmpty(extension)) {
            extension = getExtension(fileString, false);
        }
        if (extension.equals("html")) {
            return "text/html";
        }
        if (extension.equals("csv")) {
            return "text/csv";
        }
        if (extension.equals("txt")) {
            return "text/*";
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String result = mime.getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(result)) {
            result = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
            return result;
    }

    public static String getMimeTypeFromFile(Context c, String file){
        return getMimeTypeFromFile(new File(file));
    }

    // read raw resource objects
    public static String readRawResource(Context context, int resource) {
        return readRawResource(context, resource, false);
    }

    /**
     * Line terminators are dropped by readLine. With appendNewLines each line, including the last,
     * gets a newline; without it, lines a and b join as ab. An IOException is reported through
     * Util.notifyException, and the text read so far is returned.
     */
    public static String readRawResource(Context context, int resource, boolean appendNewLines) {
        InputStream stream = context.getResources().openRawResource(resource);
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) {
                total.append(line);
                if (appendNewLines)
                    total.append("\n");
            }
        } catch (IOException e) {
            Util.notifyException(context, e);
        } finally {
            try {
                r.close();
            } catch (IOException e) {
            }
        }
        return total.toString();

    }

    public static File getCacheFileLocation(){
        return getCacheFileLocation(null);
    }

    public static File getCacheFileLocation(String folderName) {
        return getCacheFileLocation(null,folderName);

    }

    /**
     * Builds <cache>/[directoryString/]folderName, with folderName defaulting to temp. It creates
     * the parent directories but not the file itself. For example directoryString img and a null
     * folderName give <cache>/img/temp, with <cache>/img created.
     */
    public static File getCacheFileLocation(String directoryString, String folderName) {
        File cacheDir = App.getContext().getCacheDir();
        String cacheDirString = cacheDir.toString();
        if (Util.isNotEmpty(directoryString))
            cacheDirString+="/"+directoryString;
        if (Util.isEmpty(folderName))
            folderName = "temp";

        File file = new File(cacheDirString, folderName);
        File parentFile = file.getParentFile();
        if (parentFile == null || !parentFile.exists())
            parentFile.mkdirs();
        return file;
    }

    /**
     * The target is <external storage>/<app name>/<fileLocalFolder>, used as a file path. The
     * source may be a URL or a local path.
     */
    public static File getLocalFileFromUrl(String uriString, String fileLocalFolder) throws IOException {
        File outFile = getSaveFileLocation(App.getContext(), fileLocalFolder);
        return downloadToFile(uriString, outFile);
    }

    /**
     * getInputStreamFromFileOrUrl accepts both URLs and local paths. When no stream is obtained,
     * convertStreamToFile returns null and so does this method; otherwise outFile itself is
     * returned.
     */
    private static File downloadToFile(String uriString, File outFile) throws IOException {
        String downloadResult = convertStreamToFile(getInputStreamFromFileOrUrl(App.getContext(), uriString), outFile, true);
        if (Util.isNotEmpty(downloadResult))
            return outFile;
        return null;
    }

    /**
     * The download lands at <cache>/<fileLocalCacheName>, or at <cache>/temp when the name is
     * empty.
     */
    public static File getCacheFileFromUrl(String uriString, String fileLocalCacheName) throws IOException {
        File cacheFileLocation = getCacheFileLocation(fileLocalCacheName);
        return downloadToFile(uriString,cacheFileLocation);
    }

    /**
     * An empty name returns null. The name may contain subfolders: logs/today.txt gives <external
     * storage>/<app name>/logs/today.txt, with logs created when the target does not yet exist.
     */
    public static File getSaveFileLocation(Context context, String fileName) {
        if (Util.isEmpty(fileName))
            return null;
        File saveFileLocationFolder = getSaveFileLocationFolder(context);
        if (saveFileLocationFolder == null)
            return null;
        File projDir = new File(saveFileLocationFolder, fileName);
        if (!projDir.exists())
            projDir.getParentFile().mkdirs();
        return projDir;
    }

    /**
     * Only builds the folder path; the folder itself is created by getSaveFileLocation when
     * needed.
     */
    public static File getSaveFileLocationFolder(Context context) {
        File outFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + context.getString(R.string.app_name));
        return outFile;
    }

    public static String getSaveFileLocationString(String fileName) {
        return fixFilePath(getSaveFileLocation(App.getContext(), fileName).getAbsolutePath());

    }

    public static String fixFilePathNonNull(String filePath){
        return filePath.startsWith("/")?FILE_PREFIX+filePath:filePath;
    }

    public static String fixFilePath(String filePath){
        if (filePath==null)
            return null;
        return fixFilePathNonNull(filePath);
    }

    public static String removeFilePrefixNotNull(String path){
        return path.replace(FILE_PREFIX,"");
    }

    public static String removeFilePrefix(String path){
        if (path== null)
            return null;
        return removeFilePrefixNotNull(path);
    }
        /**
         * Overwrites the target at getSaveFileLocation. Closing in finally flushes the buffered
         * text. If the FileWriter cannot be created, writer stays null and the close attempt's
         * exception is swallowed, so the original IOException reaches the caller.
         */
        public static File writeTextToFile(Context context, String fileName, String text) throws IOException {
        BufferedWriter writer = null;
        try {

            File outFile = getSaveFileLocation(context, fileName);
            writer = new BufferedWriter(new FileWriter(outFile));
            writer.write(text);

            return outFile;
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
    }

    public static String getFileExtension(String fileUriString){
        if (fileUriString.indexOf("?")>-1)
            fileUriString = fileUriString.substring(0, fileUriString.indexOf("?"));
        if (fileUriString.lastIndexOf(".")==-1)
            return null;
        String fileExt = fileUriString.substring(fileUriString.lastIndexOf("."));
        if (fileExt.indexOf("%")>-1)
            fileExt = fileExt.substring(0, fileExt.indexOf("%"));
        if (fileExt.indexOf("/")>-1)
            fileExt = fileExt.substring(0, fileExt.indexOf("/"));
        fileExt = fileExt.toLowerCase();
        return fileExt;
    }

    /**
     * The authority is the package name plus .fileprovider, so a FileProvider must be registered
     * under exactly that authority. FileProvider throws IllegalArgumentException for files outside
     * its configured paths.
     */
    public static Uri getUriForFile(File file){
        App c = App.getContext();
        return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
    }

    public static String getSoundName(int type, String soundPath) {
        RingtoneManager mRingtoneManager = new RingtoneManager(App.getContext());
        mRingtoneManager.setType(type);
        Cursor mCursor = mRingtoneManager.getCursor();
        try {
            while (mCursor.moveToNext()) {
                String title = mCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                String sUri = mCursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + mCursor.getString(RingtoneManager.ID_COLUMN_INDEX);

                if (sUri.equals(soundPath)) {
                    return title;
                }
            }
        } finally {
            mCursor.close();
        }
        if (soundPath.contains("/"))
            return soundPath.substring(soundPath.lastIndexOf("/") + 1);
        return soundPath;
    }

}
