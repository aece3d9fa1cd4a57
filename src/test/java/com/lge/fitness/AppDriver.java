package com.lge.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lge.fitness.login.DummyActivity;
import com.lge.fitness.minerva.service.MinervaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host's part of a run: starts the app from its launcher activity and does what the activity
 * manager does (starts the activities the app starts, hands results back when one finishes),
 * plays a user's steps and reads the screen. The app's own classes do all the rest.
 */
public class AppDriver {

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode = -1;
        Screen caller;
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    /** What happened outside the app's screens since the last step (system requests, missing classes). */
    public final List<String> notes = new ArrayList<>();
    /** The class of every activity the app asked to start, in order. */
    public final List<String> started = new ArrayList<>();

    public AppDriver() {
        freshProcess();
        setBluetooth(true);
        setNetwork(true);
        // What the system does for an installed app: its permissions are granted, and a bind to
        // its device service reaches the service, created as the first bind creates it.
        try {
            String[] permissions = context().getPackageManager().getPackageInfo(context().getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private MinervaService service;

    /** The device service is created when the first screen that binds it starts, as that bind creates it. */
    private void bindsService(Class<? extends Activity> cls) {
        if (service != null || !com.lge.fitness.minerva.MinervaActivity.class.isAssignableFrom(cls)) {
            return;
        }
        service = Robolectric.buildService(MinervaService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), MinervaService.class), service.onBind(new Intent()));
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context(), MinervaService.class);
        shadowOf((android.app.ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
    }

    /**
     * Each run is a new process of the app: the app's singletons (a static field of the class's
     * own type) and its cached contexts and preferences start out empty, as in a new process.
     */
    private static void freshProcess() {
        endProcess();
        try {
            java.nio.file.Path root = java.nio.file.Paths.get(AppDriver.class.getClassLoader()
                    .getResource("com/lge/fitness/FitnessApp.class").toURI()).getParent().getParent().getParent().getParent();
            List<java.nio.file.Path> classes = new ArrayList<>();
            try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(root)) {
                walk.filter(f -> f.toString().endsWith(".class")).forEach(classes::add);
            }
            for (java.nio.file.Path f : classes) {
                String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (!name.startsWith("com.lge.") && !name.startsWith("com.lantelix.")) {
                    continue;
                }
                Class<?> c = Class.forName(name, false, AppDriver.class.getClassLoader());
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    Class<?> t = field.getType();
                    if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)
                            && (t == c || t == Context.class || t == android.content.SharedPreferences.class)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's process ends: the threads of its device service (the framework and the drivers,
     * each looping) stop, and the messages they left for the main thread are dropped.
     */
    public static void endProcess() {
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            String owner = looper.getThread().getClass().getName();
            if (owner.startsWith("com.lge.") || owner.startsWith("com.lantelix.")) {
                looper.quit();
                try {
                    looper.getThread().join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (Looper.getMainLooper() != null) {
            ((org.robolectric.shadows.ShadowPausedMessageQueue) org.robolectric.shadow.api.Shadow.extract(
                    Looper.getMainLooper().getQueue())).reset();
        }
    }

    public AppDriver launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(context(), DummyActivity.class));
        Screen s = new Screen();
        s.intent = intent;
        stack.push(s);
        s.controller = Robolectric.buildActivity(DummyActivity.class, intent).setup();
        settle();
        return this;
    }

    /**
     * The phone of a user who logged in and registered a device in an earlier run: the profile (a
     * woman born in 1985, 168 cm, 61 kg), the device and the remembered login are stored, so the
     * next launch logs in on the stand-ins.
     */
    public static void loggedInBefore(String id, String pw, int unit, String devName, int devType, String devAddress,
            boolean ble) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("member_Id", id);
        v.put("idType", "41");
        v.put("gender", 1);
        v.put("birthdate", "19850412");
        v.put("unit", unit);
        v.put("height", 168);
        v.put("weight", 61);
        v.put("registTime", "20140301000000");
        context().getContentResolver().insert(com.lge.fitness.db.provider.FitnessDb.PersonalInfo.CONTENT_URI, v);
        v = new android.content.ContentValues();
        v.put("dev_name", devName);
        v.put("dev_type", devType);
        v.put("dev_address", devAddress);
        v.put("is_ble", ble ? 1 : 0);
        v.put("is_register", 1);
        context().getContentResolver().insert(com.lge.fitness.db.provider.FitnessDb.DevInfoTable.CONTENT_URI, v);
        com.lge.fitness.sharedpreferences.UserSharedPref.setStringValue(context(), 1, "US");
        com.lge.fitness.sharedpreferences.UserSharedPref.setStringValue(context(), 37, id);
        com.lge.fitness.sharedpreferences.UserSharedPref.setStringValue(context(), 38, pw);
        com.lge.fitness.sharedpreferences.UserSharedPref.setBoolean(context(), 41, true);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** The dialog on top of the screen, if one shows: the last shown that still shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs what is due on the UI thread and answers what the app asked of the system, until nothing changes. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!startNext() && !finishDone()) {
                return;
            }
        }
    }

    private boolean startNext() {
        ShadowActivity.IntentForResult next = stack.isEmpty() ? null
                : shadowOf(stack.peekLast().controller.get()).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        Intent intent = next.intent;
        Screen caller = stack.peek();
        ComponentName cn = intent.getComponent();
        Class<? extends Activity> cls = null;
        if (cn != null) {
            started.add(cn.getClassName());
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                notes.add("started " + cn.getClassName() + " (not in this build)");
                return true;
            }
        }
        if (cls == null) {
            // An implicit request the system answers (e.g. turning Bluetooth on): answered "no".
            notes.add("asked the system: " + intent.getAction());
            if (next.requestCode >= 0 && caller != null) {
                shadowOf(caller.controller.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return true;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && bringToTop(cls, intent)) {
            return true;
        }
        Screen s = new Screen();
        s.intent = intent;
        s.requestCode = next.requestCode;
        s.caller = caller;
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause();
        }
        stack.push(s);
        bindsService(cls);
        s.controller = Robolectric.buildActivity(cls, intent).setup();
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.stop();
        }
        return true;
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: the screens above a running one of that class close; with SINGLE_TOP it gets the intent. */
    private boolean bringToTop(Class<? extends Activity> cls, Intent intent) {
        Screen target = null;
        for (Screen s : stack) {
            if (s.controller.get().getClass() == cls && !s.controller.get().isFinishing()) {
                target = s;
                break;
            }
        }
        if (target == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            return false;
        }
        while (stack.peek() != target) {
            Screen above = stack.pop();
            above.controller.pause().stop().destroy();
        }
        target.controller.newIntent(intent);
        target.controller.restart().resume();
        return true;
    }

    /** What the system does when the earliest alarm set comes due: sends its intent. */
    public void fireNextAlarm() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(
                (android.app.AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
    }

    /** What the system does when the user taps a notification: sends its content intent. */
    public void openNotification(android.app.Notification n) throws android.app.PendingIntent.CanceledException {
        n.contentIntent.send();
        settle();
    }

    private boolean finishDone() {
        for (Screen s : new ArrayList<>(stack)) {
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = s == stack.peek();
            stack.remove(s);
            if (wasTop) {
                s.controller.pause();
            }
            Screen caller = stack.peek();
            if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
                shadowOf(s.caller.controller.get()).receiveResult(s.intent,
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (wasTop && caller != null) {
                caller.controller.restart().resume();
            }
            s.controller.stop().destroy();
            return true;
        }
        return false;
    }

    /** Lets time pass: the UI thread's clock moves on and worker threads get real time to answer. */
    public void waitMs(long ms) {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    /** Waits (up to 25 seconds) until done holds; fails with the screen shown if it never does. */
    public void waitUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            waitMs(50);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError(describe());
        }
    }

    /** Waits (up to ten seconds) until the named screen is on top. */
    public boolean waitFor(String activitySimpleName) {
        for (int i = 0; i < 200; i++) {
            if (top() != null && top().getClass().getSimpleName().equals(activitySimpleName)) {
                return true;
            }
            waitMs(50);
        }
        return false;
    }

    /** The text of the named view (a TextView or one of its kind). */
    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    /** The login screen: types the id and the password and taps Next. */
    public void logIn(String id, String pw) {
        type("login_input_email_edit", id);
        type("longin_input_pw_edit", pw);
        click("longin_next_button");
    }

    public View find(String idName) {
        int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        Dialog d = dialog();
        View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null && top() != null) {
            v = top().getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on " + describe());
        }
        return v;
    }

    public void click(String idName) {
        View v = find(idName);
        if (!v.performClick()) {
            throw new IllegalStateException(idName + " took no click");
        }
        settle();
    }

    /**
     * Clicks the visible view showing this text, or the nearest clickable view holding it. A tab's
     * label selects its tab, as the tab bar does on a phone: Robolectric's TabHost puts each tab's
     * indicator right after the host's own layout, with no click listener.
     */
    public void clickText(String text) {
        Dialog d = dialog();
        View v = findText(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new IllegalStateException("no text " + text + " on " + describe());
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.TabHost)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.TabHost) {
            android.widget.TabHost host = (android.widget.TabHost) v.getParent();
            host.setCurrentTab(host.indexOfChild(v) - 1);
        } else {
            v.performClick();
        }
        settle();
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
    }

    public void pickItem(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        settle();
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    public void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    public void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** The top screen (or dialog) with the ids and texts of its visible views. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append(a == null ? "(no screen)" : a.getClass().getSimpleName());
        Dialog d = dialog();
        if (d != null) {
            sb.append(" + dialog ").append(d.getClass().getSimpleName());
        }
        sb.append('\n');
        View root = d != null ? d.getWindow().getDecorView() : a != null ? a.getWindow().getDecorView() : null;
        if (root != null) {
            dump(root, sb);
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = null;
        if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
            name = context().getResources().getResourceEntryName(v.getId());
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (name != null || (text != null && text.length() > 0)) {
            sb.append("  ").append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb);
            }
        }
    }

    /** Writes a PNG of the top screen (or dialog). */
    public void screenshot(String path) throws IOException {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays one step: click:ID, type:ID=TEXT, item:ID=POS, back, wait:MS, net:on|off, bt:on|off, shot:FILE. */
    public void step(String step) throws IOException {
        String[] kv = step.trim().split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        switch (kv[0]) {
            case "click": click(arg); break;
            case "type": type(arg.split("=", 2)[0], arg.split("=", 2)[1]); break;
            case "item": pickItem(arg.split("=")[0], Integer.parseInt(arg.split("=")[1])); break;
            case "back": back(); break;
            case "wait": waitMs(Long.parseLong(arg)); break;
            case "net": setNetwork(arg.equals("on")); settle(); break;
            case "bt": setBluetooth(arg.equals("on")); settle(); break;
            case "shot": screenshot(arg); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
