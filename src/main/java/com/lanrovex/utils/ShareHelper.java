/*
 * Eagerly created singleton whose only job is to copy text to the system clipboard as a plain-text
 * clip labelled text, replacing any clip already there.
 */
package com.lanrovex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ShareHelper {
    private static final ShareHelper instance = new ShareHelper();

    public static ShareHelper getInstance() {
        return instance;
    }

    public void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
