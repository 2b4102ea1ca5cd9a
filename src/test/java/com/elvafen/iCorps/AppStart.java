package com.elvafen.iCorps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): opens the launcher against the stand-in server, writes the screen to a PNG, then taps
 * each tile named in the system property "tiles" (comma-separated) and writes each screen reached.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ScreenTest {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        write(launcher(), new File(dir, "00-launcher.png"));
        int n = 1;
        for (String label : System.getProperty("tiles", "").split(",")) {
            if (label.trim().isEmpty()) {
                continue;
            }
            Activity screen = tapTile(label.trim());
            waitFor(() -> true);
            Thread.sleep(1500);
            waitFor(() -> true);
            write(screen, new File(dir, String.format("%02d-%s.png", n++, label.trim().replaceAll("\\W+", "_"))));
        }
    }

    private static void write(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
