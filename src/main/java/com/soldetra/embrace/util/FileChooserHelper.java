/*
 * Backs a WebView file chooser callback. It opens a system chooser that offers any openable
 * document, plus a photo capture written into a caller-made file when the camera permission is
 * held, then turns the activity result into the Uri array the ValueCallback expects.
 * startFileChooser and handleFileResult share request code 2, so the caller must route results
 * with that code here and pass the same file, as made by createImageFile, to both.
 */
package com.soldetra.embrace.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.webkit.ValueCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileChooserHelper {

    public static void startFileChooser(final Fragment fragment, final File imageFile) {

        List<Intent> intentList = new ArrayList<>();
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");
        // Without the permission, the chooser offers only the document picker.
        if(checkCameraPermission(fragment.getActivity())) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            intentList.add(takePictureIntent);
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose an action");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);

        // Empty when the camera is not offered.
        Intent[] extraIntents = intentList.toArray(new Intent[intentList.size()]);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        fragment.startActivityForResult(chooserIntent, 2);
    }

    public static void requestCameraPermission(final Fragment fragment) {
    List<String> permissionList = new ArrayList<String>();

    if(!checkCameraPermission(fragment.getActivity())) {
        permissionList.add(Manifest.permission.CAMERA);
    }

    if(permissionList.size() != 0) {
        // From Android M the fragment's own request is used, so the result returns to that
        // fragment; earlier versions go through ActivityCompat on the hosting activity. The
        // request code is 1, and nothing is requested when the permission is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissionList.toArray(new String[0]),
                    1);
        } else {
            ActivityCompat.requestPermissions(fragment.getActivity(),
                    permissionList.toArray(new String[0]), 1);
        }
    }
    }

    private static boolean checkCameraPermission(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        int permissionCheck = pm.checkPermission(
                Manifest.permission.CAMERA,
                activity.getPackageName());

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Activity activity) {
        return checkCameraPermission(activity);
    }

    public static File createImageFile(Activity activity) throws IOException {
        // The name is IMG_ plus a 14-digit yyyyMMddHHmmss timestamp in the US locale, so two calls
        // in the same second give the same name, and an existing file of that name is returned as
        // it is.
        String imageFileName = String.format("IMG_%s.jpg", new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.US).format(new Date()));

        File file = new File(activity.getExternalFilesDir(null), imageFileName);

        file.createNewFile();
        return file;
    }

    /**
     * Other request codes are ignored and the callback is not called. Example: an OK result with
     * no data Uri and a 2048-byte capture file yields a single file Uri for that file.
     */
    public static void handleFileResult(int requestCode, int resultCode, Intent resultData, ValueCallback<Uri[]> filePathCallback, File imageFile) {
        if (requestCode == 2) {
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                if (resultData != null) {
                    Uri dataString = resultData.getData();
                    if (dataString != null) {
                        results = new Uri[] { dataString };
                    }
                }

                // Without a picked document, fall back to the camera capture file
                if (results == null && imageFile.length() > 0) {
                    results = new Uri[] { Uri.fromFile(imageFile) };
                }

                // Neither a document nor a photo was returned, so the empty capture file is
                // removed and null is passed to the callback as a cancel.
                if (results == null) {
                    imageFile.delete();
                    filePathCallback.onReceiveValue(null);
                    return;
                }
            } else {
                // On cancel or failure results stays null, so a non-null callback receives null
                // once any capture file is removed.
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                }

                if (filePathCallback == null) {
                    return;
                }
            }
            filePathCallback.onReceiveValue(results);
        }
    }
}
