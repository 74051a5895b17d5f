// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Files in the app's internal storage and assets. */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean fileExist(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public static boolean deleteFileInternal(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    public static InputStream getInputStreamFromAsset(String fileName, Context context) throws IOException {
        return context.getAssets().open(fileName);
    }
}
