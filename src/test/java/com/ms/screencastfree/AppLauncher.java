package com.ms.screencastfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here (not part of the test run):
 * mvn test -Dtest=AppLauncher. Prints the record tab's status and saves the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        Host host = new Host().launch();
        Screencast screen = host.screen();
        Host.waitFor(() -> !screen.statusDetail.getText().toString().equals("Waiting For Service..")
                && screen.tabHost.getTabWidget().getTabCount() == 4, 20000);
        View root = screen.getWindow().getDecorView();
        View pager = screen.findViewById(R.id.activity_main_screencast_v2_pager);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The user taps the gallery tab, then the record tab; frames are drawn as the display
        // draws them, until the pager's scroll ends.
        for (int tab : new int[] { 1, 0 }) {
            screen.tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
            Host.waitFor(() -> {
                root.draw(new Canvas(picture));
                return pager.getScrollX() == tab * pager.getWidth();
            }, 5000);
        }
        System.out.println("Record tab: " + screen.statusLabel.getText() + " / " + screen.statusDetail.getText());
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
        host.close();
    }
}
