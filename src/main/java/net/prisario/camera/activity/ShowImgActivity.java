/*
 * Displays one bitmap in a plain ImageView built in code, with no layout. The bitmap comes from
 * BitmapCache under the key "bitmap", or else is decoded from the file named by the "filePath"
 * extra.
 */
package net.prisario.camera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import net.prisario.core.camera.BitmapCache;

/**
 * Shows the picture that CameraActivity has just taken; back returns to the camera.
 */
public class ShowImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shot comes through BitmapCache; the saved file is read only when the cache is empty.
        Bitmap bitmap = BitmapCache.get("bitmap");
        String filePath = getIntent().getStringExtra("filePath");
        if (bitmap == null && filePath != null) {
            // decodeFile yields null for an unreadable file; with no cache entry and no path, the
            // view simply stays empty.
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        setContentView(imageView);
    }
}
