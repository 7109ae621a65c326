// Stand-in for the simplecropimage library's CropImage activity (not served by the registry).
// No cropping screen: it takes the centre of the image at "image-path" in the asked aspect
// (aspectX:aspectY), scales it to outputX x outputY when "scale" is set, and hands it back at once
// as the "data" bitmap (its caller sets "return-data").
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = request.getIntExtra("aspectX", 0);
        int aspectY = request.getIntExtra("aspectY", 0);
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        int outputX = request.getIntExtra("outputX", 0);
        int outputY = request.getIntExtra("outputY", 0);
        if (request.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        setResult(RESULT_OK, new Intent().putExtra("data", cropped));
        finish();
    }
}
