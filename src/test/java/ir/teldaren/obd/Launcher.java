package ir.teldaren.obd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Host glue, not a test (README's start command: mvn test -Dtest=Launcher). It does the host's part
 * under Robolectric: starts the stand-ins of stubs/ and the MQTT broker on loopback, starts the app from its manifest (launcher intent to Activity_StartUp, Application
 * G), follows each activity that the app starts, prints each screen's visible text and writes a
 * screenshot of each to target/screens/. The user's part is given as system properties: "type" (id:text,...)
 * fills the fields that a screen has, "tap" (id,...) taps, on each screen, the next id that it has; the
 * last toast is printed. The user grants the phone-state permission that registration asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ShadowDeviceDrm.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        standin.VendorServer server = standin.VendorServer.start();
        java.util.Properties mqtt = new java.util.Properties();
        mqtt.setProperty("host", "127.0.0.1");
        mqtt.setProperty("port", "18830");
        mqtt.setProperty("persistence_enabled", "false");
        io.moquette.broker.Server broker = new io.moquette.broker.Server();
        broker.startServer(new io.moquette.broker.config.MemoryConfig(mqtt));
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Activity_StartUp.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        java.util.List<String> taps = new java.util.ArrayList<>(java.util.Arrays.asList(System.getProperty("tap", "").split(",")));
        for (int n = 1; intent != null && n <= 20; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String name = String.format(java.util.Locale.ROOT, "%02d-%s", n, type.getSimpleName());
            System.out.println("== " + name);
            print(activity.getWindow().getDecorView());
            screenshot(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
            for (String field : System.getProperty("type", "").split(",")) {
                View v = view(activity, field.split(":")[0]);
                if (v instanceof TextView) ((TextView) v).setText(field.substring(field.indexOf(':') + 1));
            }
            View tap = taps.isEmpty() ? null : view(activity, taps.get(0));
            if (tap != null) {
                System.out.println("  [tap " + taps.remove(0) + "]");
                tap.performClick();
                for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    Thread.sleep(50);
                }
                System.out.println("  [toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        broker.stopServer();
        server.stop();
    }

    private static View view(Activity activity, String id) {
        int res = id.isEmpty() ? 0 : activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        return res == 0 ? null : activity.findViewById(res);
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    private static void screenshot(View root, File file) throws Exception {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
