/*
 * Runs the app once as a test and reports what its first real screen shows. launchApp gives the
 * intent the splash started, launch opens that screen, and settle lets it load; the screen's decor
 * view is then listed as text and drawn to a bitmap.
 */
package com.qualaro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app from its launcher activity against the stub
 * store server, follows it to the screen it opens, prints that screen's texts and saves it as
 * target/screen.png. -Dlink=URL starts the splash with that link as its intent data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // With no link property the launch stays a plain MAIN intent, as from the launcher.
        String link = System.getProperty("link", "");
        if (link.length() > 0) launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Intent next = AppRun.launchApp(launch);
        System.out.println("Opened: " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Activity screen = AppRun.launch(next);
        AppRun.settle(3000);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen texts:");
        for (String text : AppRun.texts(root)) System.out.println("  " + text);
        // The size comes from the laid-out decor view; at w411dp-h891dp and xhdpi that is about
        // 822 by 1782 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the tests run in, and that target directory has to
        // exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
