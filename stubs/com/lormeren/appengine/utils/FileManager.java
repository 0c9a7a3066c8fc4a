/* Stand-in for the Lormeren appengine library's utils.FileManager: reads a raw resource as UTF-8 text. */
package com.lormeren.appengine.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileManager {

    /** Returns null when the resource cannot be read. */
    public static String readRawTextFile(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
