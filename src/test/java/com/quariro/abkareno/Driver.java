package com.quariro.abkareno;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would under Robolectric, against the stand-in server (stubs/server),
 * which runs once per JVM in the system class loader.
 */
public final class Driver {

    private static Object server(String name, Object... args) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("payments.PaymentsServer");
            for (Method method : server.getMethods()) {
                if (method.getName().equals(name)) return method.invoke(null, args);
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the stand-in server, running, with the data of its file */
    public static void standIn() {
        server("start");
        server("reset");
    }

    /** the stand-in with the data of its file where from is replaced by to */
    public static void standIn(String from, String to) throws IOException {
        String file = System.getProperty("standin.data", "stubs/server/payments/data.json");
        Path changed = Files.createTempFile("data", ".json");
        Files.writeString(changed, Files.readString(Paths.get(file)).replace(from, to));
        System.setProperty("standin.data", changed.toString());
        server("reset");
        System.setProperty("standin.data", file);
        Files.delete(changed);
    }

    /** the requests that an agent's secret key went out in over plain HTTP */
    public static List<?> secretsInClear() {
        return (List<?>) server("secretsInClear");
    }

    public static double credit(String agent) {
        return (Double) server("credit", agent);
    }

    public static String smsCode(String centerId) {
        return (String) server("smsCode", centerId);
    }

    /** runs the main looper until the condition holds (the answers of the stand-in arrive on it) */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** the session that a direct sign-in stores */
    public static void signedIn(String id, String key, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("usertoken", key).putString("userid", id).putString("userName", name)
                .putString("receivedMessage", "NoNeed").commit();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** waits for the screen to start another, and starts it */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        if (!intent.getComponent().getClassName().equals(screen.getName()))
            fail("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** the texts a screen shows */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            texts.add(text.length() > 0 ? text.toString() : String.valueOf(((TextView) view).getHint()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
