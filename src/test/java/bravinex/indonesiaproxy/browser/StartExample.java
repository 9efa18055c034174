/*
 * Demonstrates the app's start the way a launcher would. It looks up the package's launch intent
 * and builds that activity with Robolectric. Then it lays out and draws the window at 720 by 1280
 * pixels into target/start-screen.png. Last, it prints which activity the start screen started
 * next, along with that intent's "title" extra.
 */
package bravinex.indonesiaproxy.browser;

import android.app.Activity;
import android.content.Context;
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

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): opens the app as the launcher does, writes the start screen to
 * target/start-screen.png and prints the activity it hands on to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher activity is found by its class name from the launch intent, so the example
        // names no activity class directly.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // 720 by 1280 pixels matches the 360 by 640 dp of the @Config qualifiers at xhdpi's scale
        // of 2. Native graphics mode is what makes draw produce real pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist,
        // otherwise FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println(main.getSimpleName() + " started; screen in target/start-screen.png");
        System.out.println("It hands on to " + next.getComponent().getClassName()
                + " (\"" + next.getStringExtra("title") + "\")");
    }
}
