package com.soldetra.embrace.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soldetra.embrace.webview.message.PageTitleEvent;

import org.greenrobot.eventbus.EventBus;

public class FileChooserChromeClient extends WebChromeClient {
    FileChooserListener listener;

    public void setFileChooserListener(FileChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        String cleanTitle = title;
        if (title.startsWith("http://") || title.startsWith("https://")) {
            // Hide url titles
            cleanTitle = "";
        }

        EventBus.getDefault().post(new PageTitleEvent(cleanTitle, view));
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Try to invoke listener and return it
        return listener != null && listener.onFileChooser(filePathCallback);
    }

    public interface FileChooserListener {
        /**
         * Called when a file chooser needs to be opened
         *
         * @param filePathCallback Callback to set chosen files to
         *
         * @return true if the filechooser is going to be opened and the callback invoked, otherwise false
         */
        boolean onFileChooser(ValueCallback<Uri[]> filePathCallback);
    }
}
