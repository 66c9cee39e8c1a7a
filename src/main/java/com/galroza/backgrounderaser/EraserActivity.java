/*
 * Asks the system for an image once, on first creation, decodes the chosen one at full size into
 * the static highResolutionOutput and opens BackgroundSetActivity, which reads that field; the
 * activity then closes whatever the result.
 */
package com.galroza.backgrounderaser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * The launcher. Erasing is not part of this program: the picked picture is handed on as the cut-out.
 */
public class EraserActivity extends AppCompatActivity {

    /**
     * Shared through a static field, not the intent; it holds the last decoded picture until the
     * next pick replaces it.
     */
    public static Bitmap highResolutionOutput;

    int PICK_IMAGE_REQUEST = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity skips this, so its pending picker request is not sent a second
        // time.
        if (savedInstanceState == null) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                highResolutionOutput = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                if (highResolutionOutput != null) {
                    startActivity(new Intent(this, BackgroundSetActivity.class));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also reached on cancel, on a failed decode and on other request codes, so the launcher
        // closes after any result.
        finish();
    }
}
