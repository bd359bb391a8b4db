/*
 * Walks the app screen by screen from its launch intent, with the in-process stub server on port
 * 8089 answering its network calls. Each screen is started by start, then waitForNextScreen runs
 * the main looper until that screen starts another one. The screen is drawn into target/screens,
 * and the intent it started becomes the next loop's input. The loop ends on the first screen that
 * starts nothing in time, and the finally block stops the server whether the run passes or throws.
 */
package ru.dalnedor.otf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.StubServer;

// Запуск приложения: SplashActivity по интенту запуска из манифеста на Robolectric, против сервера из stubs/.
// Каждый открытый экран запускается, как на устройстве; печатаются его класс и extras, снимок - в target/screens.
// Запуск: mvn -q test -Dtest=StartApp (данные - stubs/data.json или файл из -Dstub.data=...)

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    // Крутит главный поток, пока какой-нибудь экран не откроет следующий; null, если за отведенное время не открыл

    static Intent waitForNextScreen(long millis) throws InterruptedException {
        // The deadline is wall-clock time, while idleFor moves Robolectric's simulated looper
        // clock 100 ms per pass, so simulated time can run well ahead of real time. The do-while
        // checks at least once even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // This takes the intent off the shadow application's queue, so each started screen is
            // returned only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Gives work on other threads, such as calls to the stub server, real time to finish
            // and post results before the next idle.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, and asSubclass throws if it isn't an
        // Activity. setup() takes the activity through create, start, resume and visible, as a
        // device would.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(8089, new File(System.getProperty("stub.data", "stubs/data.json")));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Null when the manifest declares no launcher activity; then the loop never runs.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            new File("target/screens").mkdirs();
            for (int n = 1; intent != null; n++) {
                Activity activity = start(intent);
                // The splash screen gets 30 s to move on by itself; other screens get 500 ms. A
                // screen that waits for the user gives null here and ends the run.
                Intent next = waitForNextScreen(activity instanceof SplashActivity ? 30000 : 500);
                String name = activity.getClass().getSimpleName();
                // The extras printed are those of the intent that opened this screen.
                System.out.println(name + " " + (intent.getExtras() != null ? intent.getExtras().toString() : "{}"));

                View view = activity.getWindow().getDecorView();
                // The screen is drawn only after the wait, so it shows what loaded meanwhile. On
                // Android, createBitmap rejects a zero width or height.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                // n keeps files in visiting order, e.g. 1-SplashActivity.png.
                try (FileOutputStream out = new FileOutputStream("target/screens/" + n + "-" + name + ".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                intent = next;
            }
        } finally {
            server.stop();
        }
    }
}
