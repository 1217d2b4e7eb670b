/*
 * The start (part of the Robolectric host, not of the app): runs the app on the host phone
 * (ClampHost), builds the launcher activity CA6417Activity through its whole life cycle, prints the
 * texts the home screen shows and saves a screenshot of it as target/home.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.selmeTra.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeTra.CA6417Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowClampDevice.class, ShadowClampAdapter.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ClampHost host = new ClampHost();
        ActivityController<CA6417Activity> controller = Robolectric.buildActivity(CA6417Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = controller.get().getWindow().getDecorView();

        System.out.println("Home screen:");
        print(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("basedir", "."), "target/home.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());

        controller.pause().stop().destroy();
        host.shutDown();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + ((TextView) view).getText() + "]");
        else if (view instanceof ImageView && view.isClickable())
            System.out.println("  (icon " + view.getResources().getResourceEntryName(view.getId()) + ")");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
