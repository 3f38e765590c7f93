package com.fenvolia.common.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets other apps (a share target, for example) read, and only read, the images ImageManager keeps
 * as private files of this app. A Uri names one file of the app's files folder by its plain name.
 */
public class ContentProviderImageManager extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".imagemanager";

    /**
     * The content Uri for the private file named fileName. With mustExist, null is returned when
     * no such file exists.
     */
    public static Uri GetContentUri(Context context, String fileName, boolean mustExist) {
        if (context == null || !isPlainName(fileName)) return null;
        if (mustExist && !new File(context.getFilesDir(), fileName).exists()) return null;
        return new Uri.Builder()
                .scheme("content")
                .authority(context.getPackageName() + AUTHORITY_SUFFIX)
                .appendPath(fileName)
                .build();
    }

    private static boolean isPlainName(String fileName) {
        return fileName != null && !fileName.isEmpty() && !fileName.contains("/") && !fileName.equals(".") && !fileName.equals("..");
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        String fileName = uri.getLastPathSegment();
        if (uri.getPathSegments().size() != 1 || !isPlainName(fileName))
            throw new FileNotFoundException(uri.toString());
        File file = new File(getContext().getFilesDir(), fileName);
        if (!file.isFile()) throw new FileNotFoundException(uri.toString());
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (mode != null && !mode.equals("r"))
            throw new SecurityException("Read only: " + uri);
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Answers the display name and size, the two columns share targets ask for.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(columns[i])) row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Taken from the file's extension; images cached under a name without one are served as
     * image/*.
     */
    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }
}
