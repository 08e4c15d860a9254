package com.drasaro.calefacionenlinea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drasaro.calefacionenlinea.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (README's start command): the stand-in server, then MainActivity; waits for the
 * data, saves target/screen.png and prints the screen's texts. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The server must be up before launch, so the first load finds data.
        AppTestSupport.useServer();
        // A later launch: the tutorial counts as seen, so the map with the loaded points shows.
        MainActivity activity = AppTestSupport.launch(false);
        View root = activity.getWindow().getDecorView().getRootView();
        // Measuring at exactly the window's size and then laying out gives every view a size
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // The class runs in native graphics mode, so drawing onto this bitmap produces real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts:");
        for (String text : AppTestSupport.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
