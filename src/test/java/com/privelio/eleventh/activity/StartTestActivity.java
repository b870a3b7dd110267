package com.privelio.eleventh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (README): Robolectric hosts TestActivity, launched with the "items" extra read from the
 * JSON file named by -Ditems (and "continueTest" from -DcontinueTest, if given), and what the screen
 * shows is saved to target/test-activity.png. Its name is outside Surefire's default test names, so
 * only -Dtest=StartTestActivity runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTestActivity {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        // -Ditems must be set, or Paths.get gets null. The file is read as UTF-8 and passed whole
        // as a string.
        intent.putExtra("items", new String(Files.readAllBytes(Paths.get(System.getProperty("items"))), "UTF-8"));
        // Without -DcontinueTest, the extra is left out rather than set to null.
        if (System.getProperty("continueTest") != null) {
            intent.putExtra("continueTest", System.getProperty("continueTest"));
        }
        // setup() runs create, start and resume, so the decor view is laid out at the 360x640 dp
        // size of @Config before it is drawn.
        View screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get().getWindow().getDecorView();

        // Bitmap.createBitmap throws if either size is 0, for example when layout did not run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws.
        File png = new File("target/test-activity.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to " + png);
    }
}
