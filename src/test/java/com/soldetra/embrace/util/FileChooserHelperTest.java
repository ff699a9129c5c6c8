/*
 * Checks how FileChooserHelper.handleFileResult turns an activity result into the Uri array handed
 * to the callback, and when it deletes the camera photo file.
 */
package com.soldetra.embrace.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileChooserHelperTest {
    @Test
    public void resultFallsBackToThePhotoAndDiscardsUnusedPhotoFiles() throws Exception {
        List<Uri[]> got = new ArrayList<>();
        File photo = File.createTempFile("IMG", ".jpg");
        // Request code 1 is not handled: nothing is delivered and the photo stays.
        FileChooserHelper.handleFileResult(1, Activity.RESULT_OK, null, got::add, photo);
        assertTrue(photo.exists());
        // With request code 2 and no data, an empty photo file means no choice: null is delivered
        // and the file is deleted.
        FileChooserHelper.handleFileResult(2, Activity.RESULT_OK, null, got::add, photo);
        assertEquals(1, got.size());
        assertNull(got.get(0));
        assertFalse(photo.exists());

        // Once the photo has content, an intent without data falls back to the photo's file Uri.
        Files.write(photo.toPath(), new byte[]{1});
        FileChooserHelper.handleFileResult(2, Activity.RESULT_OK, new Intent(), got::add, photo);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, got.get(1));
        // A cancelled result delivers null and deletes the photo.
        FileChooserHelper.handleFileResult(2, Activity.RESULT_CANCELED, null, got::add, photo);
        assertNull(got.get(2));
        assertFalse(photo.exists());
    }
}
