/*
 * Plays the Android system around the app inside a Robolectric test. It keeps its own back stack
 * of Screen records. settle repeatedly drains the main looper, then starts one requested activity
 * or finishes one finishing activity, following the platform's lifecycle order and result
 * delivery, until a round changes nothing. Each user step (click, typing, Back, Home, pull, phone
 * or device event) ends with settle, and step maps a one-line command to them. freshProcess and
 * endProcess stop the app's threads and timers and reset its static fields between runs.
 */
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

    /**
     * One activity on the back stack. It holds its controller, the intent it was started with, its
     * request code (-1 unless started for a result) and the screen that started it, which receives
     * its result.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode = -1;
        Screen caller;
    }

    /**
     * The head is the top screen (push and peek); the tail is the first screen launched.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /** Whether the user went home: the launcher shows over the app's screens. */
    private boolean background;
    /** What happened outside the app's screens since the last step (system requests, missing classes). */
    public final List<String> notes = new ArrayList<>();
    /** The class of every activity the app asked to start, in order. */
    public final List<String> started = new ArrayList<>();
    /** The phone's calls and messages. */
    public final com.lge.fitness.stubs.Phone phone = new com.lge.fitness.stubs.Phone();

    public AppDriver() {
        // Resets the app's static state before any screen exists. On the first driver in the JVM,
        // this also records the values the classes start with.
        freshProcess();
        setBluetooth(true);
        setNetwork(true);
        // What the system does for an installed app: its permissions are granted, and a bind to
        // its device service reaches the service, created as the first bind creates it.
        try {
            // Grants every permission the manifest requests. Looking up the app's own package is
            // not expected to fail, so a failure ends the run.
            String[] permissions = context().getPackageManager().getPackageInfo(context().getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Created once per process by bindsService, and dropped by relaunch.
     */
    private MinervaService service;

    /** The device service is created when the first screen that binds it starts, as that bind creates it. */
    private void bindsService(Class<? extends Activity> cls) {
        // Only the first start of a MinervaActivity subclass creates the service; other screens
        // and later starts leave it as it is.
        if (service != null || !com.lge.fitness.minerva.MinervaActivity.class.isAssignableFrom(cls)) {
            return;
        }
        service = Robolectric.buildService(MinervaService.class).create().get();
        // Registers the service's binder so that a bindService to that component connects to this
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), MinervaService.class), service.onBind(new Intent()));
        // Also lists the service as running, for code that asks the activity manager which
        // services run.
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context(), MinervaService.class);
        shadowOf((android.app.ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
    }

    /** The app's other static fields (stand-ins aside) as its classes first set them. */
    private static java.util.Map<java.lang.reflect.Field, Object> initialValues;

    /**
     * Each run is a new process of the app: the app's singletons (a static field of the class's
     * own type) and its cached contexts and preferences start out empty, and its other static
     * fields hold their first values again, as in a new process.
     */
    private static void freshProcess() {
        // Threads and timers stop first, so none of them writes a static field after it is reset.
        endProcess();
        try {
            // FitnessApp.class lies in com/lge/fitness, so four parents up from that file is the
            // directory holding com, the root of all class files.
            java.nio.file.Path root = java.nio.file.Paths.get(AppDriver.class.getClassLoader()
                    .getResource("com/lge/fitness/FitnessApp.class").toURI()).getParent().getParent().getParent().getParent();
            List<java.nio.file.Path> classes = new ArrayList<>();
            try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(root)) {
                walk.filter(f -> f.toString().endsWith(".class")).forEach(classes::add);
            }
            // The first call records each field's value, and later calls restore them.
            boolean first = initialValues == null;
            if (first) {
                initialValues = new java.util.HashMap<>();
            }
            for (java.nio.file.Path f : classes) {
                // Turns a path into a class name: com/lge/fitness/A$B.class becomes
                // com.lge.fitness.A$B.
                String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                // Only the app's own packages are reset.
                if (!name.startsWith("com.lge.") && !name.startsWith("com.lantelix.")) {
                    continue;
                }
                // Loaded without running its initializer; reading a static field below runs it.
                Class<?> c = Class.forName(name, false, AppDriver.class.getClassLoader());
                // standIn is true when a source file for the outer class exists under stubs/main,
                // relative to the working directory. Such classes keep their other static values
                // across runs.
                boolean standIn = new java.io.File("stubs/main/" + name.replaceAll("\\$.*", "").replace('.', '/') + ".java").exists();
                try {
                    for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                        int m = field.getModifiers();
                        Class<?> t = field.getType();
                        // Instance fields and constants are left alone.
                        if (!java.lang.reflect.Modifier.isStatic(m) || java.lang.reflect.Modifier.isFinal(m)) {
                            continue;
                        }
                        field.setAccessible(true);
                        // Fields typed as the class itself, Context or SharedPreferences are
                        // cleared on every call, the first one included.
                        if (t == c || t == Context.class || t == android.content.SharedPreferences.class) {
                            field.set(null, null);
                        } else if (!standIn) {
                            if (first) {
                                initialValues.put(field, field.get(null));
                            } else if (initialValues.containsKey(field)) {
                                field.set(null, initialValues.get(field));
                            }
                        }
                    }
                } catch (LinkageError notInThisBuild) {
                    // a class whose initializer can't run here holds no state
                }
            }
        } catch (Exception | LinkageError e) {
            // A failed walk or reflective access ends the run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's process ends: the threads of its device service (the framework and the drivers,
     * each looping) and its timers stop, and the messages they left for the main thread are
     * dropped.
     */
    public static void endProcess() {
        // Timer threads are found by their JDK class name, since the app holds the Timer objects
        // themselves.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("java.util.TimerThread")) {
                cancelTimer(t);
            }
        }
        // Only loopers whose thread class is in the app's packages are stopped, and each gets up
        // to a second to end.
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            String owner = looper.getThread().getClass().getName();
            if (owner.startsWith("com.lge.") || owner.startsWith("com.lantelix.")) {
                looper.quit();
                try {
                    looper.getThread().join(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller still sees it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Drops the messages queued for the main thread; the cast relies on Robolectric's paused
        // looper mode.
        if (Looper.getMainLooper() != null) {
            ((org.robolectric.shadows.ShadowPausedMessageQueue) org.robolectric.shadow.api.Shadow.extract(
                    Looper.getMainLooper().getQueue())).reset();
        }
    }

    /** What Timer.cancel() does, for a timer thread whose Timer the app holds. */
    private static void cancelTimer(Thread timerThread) {
        try {
            // Reads the JDK TimerThread's own fields, queue and newTasksMayBeScheduled, by name.
            java.lang.reflect.Field queueField = timerThread.getClass().getDeclaredField("queue");
            java.lang.reflect.Field open = timerThread.getClass().getDeclaredField("newTasksMayBeScheduled");
            queueField.setAccessible(true);
            open.setAccessible(true);
            Object queue = queueField.get(timerThread);
            java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
            clear.setAccessible(true);
            // Under the queue's lock, as Timer.cancel() does, the flag goes off and the tasks go.
            // notify then wakes the thread, which finds nothing to run and leaves its loop.
            synchronized (queue) {
                open.setBoolean(timerThread, false);
                clear.invoke(queue);
                queue.notify();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppDriver launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(context(), DummyActivity.class));
        Screen s = new Screen();
        s.intent = intent;
        // The screen is on the stack and the phone is installed before the activity is built, so
        // the first screen starts with both in place.
        stack.push(s);
        phone.install();
        // setup runs create, start, post-create, resume and visible, as a launch does.
        s.controller = Robolectric.buildActivity(DummyActivity.class, intent).setup();
        // Handles whatever the first screen started or finished.
        settle();
        return this;
    }

    /**
     * The app's process ends and the launcher starts it again on the same phone: its screens,
     * dialogs, receivers, scans and device service go with the process, none of their callbacks
     * running. With wipe the app's data goes first (databases, preferences, alarms and
     * notifications), as on a new install.
     */
    public AppDriver relaunch(boolean wipe) {
        // The screens are dropped without lifecycle callbacks.
        stack.clear();
        service = null;
        background = false;
        shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The list is copied first, because stopping a scan removes it from the list being read.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            adapter.stopLeScan(scan);
        }
        ShadowDialog.reset();
        org.robolectric.shadows.ShadowContentResolver.reset();
        if (wipe) {
            for (String db : context().databaseList()) {
                context().deleteDatabase(db);
            }
            String[] prefs = new java.io.File(context().getApplicationInfo().dataDir, "shared_prefs").list();
            // A missing shared_prefs directory lists as null and counts as empty. Each file name
            // minus .xml is a preferences name, which is cleared and committed.
            for (String f : prefs == null ? new String[0] : prefs) {
                context().getSharedPreferences(f.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
            }
            android.app.AlarmManager am = (android.app.AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                // Each scheduled alarm is cancelled through its own PendingIntent.
                am.cancel(alarm.operation);
            }
            ((android.app.NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        // Static state is reset after the data is gone and before the new launch.
        freshProcess();
        return launch();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        // Null before any screen starts and after all have finished.
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** The dialog on top of the screen, if one shows: the last shown that still shows, over the top screen. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so a dialog shown over another one wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && ownedByTop(shown.get(i).getContext())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A dialog shows over the top screen unless the screen it belongs to lies under it. */
    private boolean ownedByTop(Context c) {
        // A dialog's context may wrap its activity, for instance in a themed wrapper; unwrapping
        // finds the activity.
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        // A dialog tied to no activity counts as over the top screen.
        return !(c instanceof Activity) || c == top();
    }

    /** Runs what is due on the UI thread and answers what the app asked of the system, until nothing changes. */
    public void settle() {
        // At most 50 rounds, so screens that keep starting each other can't hang the run. Each
        // round handles one start or one finish.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // finishDone runs only in rounds that started nothing.
            boolean changed = startNext() || finishDone();
            // Refreshed every round, so the app sees the current top screen whenever it asks.
            runningTask();
            if (!changed) {
                return;
            }
        }
    }

    /** The running task the system reports: the app's top screen, or the launcher once the user went home. */
    private void runningTask() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = background || top() == null ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher")
                : top().getComponentName();
        shadowOf((android.app.ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** The user presses Home: the top screen goes to the background and the launcher shows. */
    public void home() {
        if (!background && top() != null) {
            // Only a shown screen is paused and stopped, so a second Home doesn't stop it twice.
            stack.peek().controller.pause().stop();
        }
        background = true;
        settle();
    }

    private boolean startNext() {
        // Reads the next pending start request through the bottom screen's shadow; with none
        // pending, nothing changes.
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
            // Every explicit request is logged in started, even one whose class is missing.
            started.add(cn.getClassName());
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                notes.add("started " + cn.getClassName() + " (not in this build)");
                // Counts as a change, so settle looks for the next request.
                return true;
            }
        }
        // Only an implicit intent is resolved; an explicit one keeps the class found above.
        android.content.pm.ResolveInfo own = cn != null ? null
                : context().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (own != null && context().getPackageName().equals(own.activityInfo.packageName)) {
            // An implicit request that one of the app's own screens is registered for
            started.add(own.activityInfo.name);
            try {
                cls = Class.forName(own.activityInfo.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (cls == null) {
            // An implicit request the system answers (e.g. turning Bluetooth on): answered "no".
            notes.add("asked the system: " + intent.getAction());
            // A request code of 0 or more means startActivityForResult. Its caller gets
            // RESULT_CANCELED with no data.
            if (next.requestCode >= 0 && caller != null) {
                shadowOf(caller.controller.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return true;
        }
        // CLEAR_TOP is handled here only when bringToTop succeeds; otherwise a new screen is
        // pushed, as for a plain start.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && bringToTop(cls, intent)) {
            return true;
        }
        Screen s = new Screen();
        s.intent = intent;
        s.requestCode = next.requestCode;
        s.caller = caller;
        // The caller is paused only when it is the shown, unfinished screen. After Home it is
        // already stopped, and finishDone handles a finishing caller.
        boolean callerShown = caller != null && !background && !caller.controller.get().isFinishing();
        if (callerShown) {
            // The lifecycle order is: the caller pauses, the new screen is created and resumed,
            // then the caller stops.
            caller.controller.pause();
        }
        // Starting a screen brings the app to the front.
        background = false;
        stack.push(s);
        // The service exists before the new screen's onCreate can bind to it.
        bindsService(cls);
        // (an implicit request's intent stays as sent: the result is matched to it)
        s.controller = Robolectric.buildActivity(cls, own != null ? new Intent(intent) : intent).setup();
        if (callerShown) {
            caller.controller.stop();
        }
        return true;
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: the screens above a running one of that class close; with SINGLE_TOP it gets the intent. */
    private boolean bringToTop(Class<? extends Activity> cls, Intent intent) {
        Screen target = null;
        // Iteration runs from the top down, so the nearest running screen of that class is found;
        // a finishing one is skipped.
        for (Screen s : stack) {
            if (s.controller.get().getClass() == cls && !s.controller.get().isFinishing()) {
                target = s;
                break;
            }
        }
        // Without SINGLE_TOP, the platform makes a new instance, which startNext does when this
        // returns false.
        if (target == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            return false;
        }
        while (stack.peek() != target) {
            Screen above = stack.pop();
            // After Home, the screens above are already stopped, so they are only destroyed.
            if (!background) {
                above.controller.pause().stop();
            }
            above.controller.destroy();
        }
        background = false;
        // The kept screen gets the intent through onNewIntent, then restarts and resumes.
        target.controller.newIntent(intent);
        target.controller.restart().resume();
        return true;
    }

    /** What the system does when the earliest alarm set comes due: sends its intent. */
    public void fireNextAlarm() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(
                (android.app.AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // Sends the alarm due first; settle then runs what its receiver or screen does.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
    }

    /** The user taps the newest notification the app posted. */
    public void openNewestNotification() throws android.app.PendingIntent.CanceledException {
        android.app.Notification newest = null;
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The latest when wins; with equal times, the one listed later wins.
            if (newest == null || n.when >= newest.when) {
                newest = n;
            }
        }
        openNotification(newest);
    }

    /** What the system does when the user taps a notification: sends its content intent. */
    public void openNotification(android.app.Notification n) throws android.app.PendingIntent.CanceledException {
        // Sends the PendingIntent as a tap would; a screen it starts appears through settle.
        n.contentIntent.send();
        settle();
    }

    private boolean finishDone() {
        // Iterates over a copy because the finished screen is removed inside the loop. One screen
        // is handled per call, and settle calls again for the next.
        for (Screen s : new ArrayList<>(stack)) {
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = s == stack.peek();
            stack.remove(s);
            if (wasTop) {
                // Only the top screen is resumed, so only it must pause before it goes.
                s.controller.pause();
            }
            // The new top after removal, which is not always the finished screen's caller.
            Screen caller = stack.peek();
            // The result goes back only for a start for a result whose caller is still on the
            // stack. It carries the request intent, and the code and data the finished activity
            // set.
            if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
                shadowOf(s.caller.controller.get()).receiveResult(s.intent,
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (wasTop && caller != null) {
                // This follows the platform's order: pause, deliver the result, resume the screen
                // below, then stop and destroy the finished screen.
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
        // Time moves in 50 ms steps, rounded up: 120 ms runs three steps, 150 ms in all.
        for (long t = 0; t < ms; t += step) {
            try {
                // A real sleep gives worker threads time, while the main looper's clock moves on
                // by the same step.
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (polar != null) {
                // a strap that is on keeps advertising to the scans running
                polar.advertise();
            }
            settle();
        }
    }

    /**
     * Waits (up to 25 seconds) until done holds, a view it reads that isn't shown yet counting as
     * not yet; fails with the screen shown if it never does.
     */
    public void waitUntil(java.util.function.BooleanSupplier done) {
        // Up to 500 waits of 50 ms, about 25 s. The condition is checked before each wait, so one
        // that already holds returns at once.
        for (int i = 0; i < 500 && !holds(done); i++) {
            waitMs(50);
        }
        // A last check after the final wait; the failure message is the screen description.
        if (!holds(done)) {
            throw new AssertionError(describe());
        }
    }

    private static boolean holds(java.util.function.BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (IllegalStateException notShown) {
            return false;
        }
    }

    /** Waits (up to ten seconds) until the named screen is on top. */
    public boolean waitFor(String activitySimpleName) {
        // 200 checks 50 ms apart; returns false instead of failing.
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
        // The view must be a TextView or a subclass of it, or the cast fails.
        return ((TextView) find(idName)).getText().toString();
    }

    /** The login screen: types the id and the password and taps Next. */
    public void logIn(String id, String pw) {
        type("login_input_email_edit", id);
        type("longin_input_pw_edit", pw);
        click("longin_next_button");
    }

    /** The shown view with that id (it and every parent visible), in the top dialog or else the top screen. */
    public View find(String idName) {
        return find(idName, 1);
    }

    /** The nth (from 1) shown view with that id. */
    public View find(String idName, int n) {
        List<View> shown = shownWithId(idName);
        // n counts from 1 in layout order. This IllegalStateException is what waitUntil treats as
        // not yet shown.
        if (shown.size() < n) {
            throw new IllegalStateException("no shown view " + idName + (n > 1 ? "#" + n : "") + " on " + describe());
        }
        return shown.get(n - 1);
    }

    /** The top dialog's window, or else the top screen's. */
    private View root() {
        Dialog d = dialog();
        // Null when there is neither a dialog nor a screen.
        return d != null ? d.getWindow().getDecorView() : top() != null ? top().getWindow().getDecorView() : null;
    }

    /** Whether a view with that id is shown in the top dialog or else the top screen. */
    public boolean shows(String idName) {
        return !shownWithId(idName).isEmpty();
    }

    private List<View> shownWithId(String idName) {
        // getIdentifier returns 0 for an unknown name, which is reported as an
        // IllegalArgumentException.
        int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        return shown(root(), v -> v.getId() == id);
    }

    /** The views under v, v included, that are shown (each and every parent visible) and pass the test, in layout order. */
    private static List<View> shown(View v, java.util.function.Predicate<View> test) {
        List<View> shown = new ArrayList<>();
        collectShown(v, test, shown);
        return shown;
    }

    private static void collectShown(View v, java.util.function.Predicate<View> test, List<View> shown) {
        // Visibility is checked on each view on the way down, so a hidden parent hides its whole
        // subtree. A null root gives an empty list.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each parent is tested before its children, in a depth-first, pre-order walk.
        if (test.test(v)) {
            shown.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collectShown(((ViewGroup) v).getChildAt(i), test, shown);
        }
    }

    public void click(String idName) {
        click(find(idName), idName);
    }

    private void click(View v, String idName) {
        // A tap inside a list row goes to the list's item click.
        if (tapRow(v)) {
            settle();
            return;
        }
        // a radio button or check box takes the tap itself (it toggles, a checked radio stays on), the
        // app following it through its group's listener
        if (!v.performClick() && !(v instanceof android.widget.Checkable)) {
            // performClick returns false when the view has no click listener.
            throw new IllegalStateException(idName + " took no click");
        }
        settle();
    }

    /**
     * Clicks the visible view showing this text, or the nearest clickable view holding it; a list
     * row holding it is tapped as the list does, with its item click. A tab's label selects its tab,
     * as the tab bar does on a phone: Robolectric's TabHost puts each tab's indicator right after
     * the host's own layout, with no click listener.
     */
    public void clickText(String text) {
        View v = findText(root(), text);
        if (v == null) {
            throw new IllegalStateException("no text " + text + " on " + describe());
        }
        if (tapRow(v)) {
            settle();
            return;
        }
        // Climbs to the nearest clickable ancestor, but stops at a tab indicator, which is a
        // direct child of the TabHost.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.TabHost)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.TabHost) {
            android.widget.TabHost host = (android.widget.TabHost) v.getParent();
            // Child 0 is the host's own layout, so an indicator at child index 2 selects tab 1.
            host.setCurrentTab(host.indexOfChild(v) - 1);
        } else {
            // When no clickable ancestor exists, the topmost view reached gets the click.
            v.performClick();
        }
        settle();
    }

    /**
     * A tap on v inside a list row, with no clickable view between them, does what the list does
     * when the user taps the row: its item click. False if v lies in no such row.
     */
    private static boolean tapRow(View v) {
        // Stops at the first clickable view, or at the row, which is the direct child of an
        // AdapterView.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        // A clickable view takes the tap itself, and a view outside any adapter view has no row.
        if (v.isClickable() || !(v.getParent() instanceof AdapterView)) {
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // This is the row's list position, which counts header rows such as a pull-to-refresh
        // header.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return true;
    }

    private static View findText(View v, String text) {
        // The whole text must match exactly; the first match in layout order is used.
        List<View> shown = shown(v, t -> t instanceof TextView && text.contentEquals(((TextView) t).getText()));
        return shown.isEmpty() ? null : shown.get(0);
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
    }

    public void pickItem(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        // The adapter builds the row view anew, and position is used as given for both the click
        // and the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        settle();
    }

    /** Types a value into a number picker and ends with the keyboard's Done. */
    public void pick(String idName, int value) {
        // The picker is found by its id, and its inner field by number_input, the id NumberPicker
        // inflates.
        android.widget.EditText input = (android.widget.EditText) find(idName).findViewById(R.id.number_input);
        input.setText(String.valueOf(value));
        // Done runs NumberPicker's validateInput: a number in range becomes the value and reaches
        // the listener, and any other text is put back.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** Taps the tab with that label in the tab bar (the indicators follow the tab host's own layout). */
    public void tab(String label) {
        ViewGroup host = (ViewGroup) find("tabhost");
        // Starts at child 1, because child 0 is the host's own layout; child i is tab i - 1.
        for (int i = 1; i < host.getChildCount(); i++) {
            if (findText(host.getChildAt(i), label) != null) {
                ((android.widget.TabHost) host).setCurrentTab(i - 1);
                settle();
                return;
            }
        }
        throw new IllegalStateException("no tab " + label + " on " + describe());
    }

    /** A finger on the slider's thumb drags it in small steps to that progress and lets it go. */
    public void slide(String idName, int progress) {
        android.widget.SeekBar bar = (android.widget.SeekBar) find(idName);
        int left = bar.getPaddingLeft();
        float width = bar.getWidth() - left - bar.getPaddingRight();
        // For a bar 220 px wide with 10 px padding on each side and a max of 100, progress 25 lies
        // at x 60 and progress 75 at x 160.
        float from = left + width * bar.getProgress() / bar.getMax();
        float to = left + width * progress / bar.getMax();
        // 23 events: a down at the start (i = -1), 21 moves for i = 0 to 20 in steps of 1/20, and
        // an up at the end (i = 21, clamped to 20).
        for (int i = -1; i <= 21; i++) {
            int action = i < 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i > 20 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            long t = android.os.SystemClock.uptimeMillis();
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action,
                    from + (to - from) * Math.max(0, Math.min(20, i)) / 20, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** The list itself, or the one a pull-to-refresh view holds. */
    private android.widget.ListView list(String idName) {
        View v = find(idName);
        // A pull-to-refresh wrapper holds its list under android.R.id.list, as
        // PullToRefreshListView sets it.
        return v instanceof android.widget.ListView ? (android.widget.ListView) v
                : (android.widget.ListView) v.findViewById(android.R.id.list);
    }

    /** Scrolls the list so that the row at that position shows. */
    public void scroll(String idName, int position) {
        // This is a list position, counting header rows.
        list(idName).setSelection(position);
        settle();
    }

    /** A pull down on the list from its top, as a finger does; waits while it refreshes. */
    public void pull(String idName) {
        com.lge.fitness.widget.pulltorefresh.PullToRefreshListView pulled =
                (com.lge.fitness.widget.pulltorefresh.PullToRefreshListView) find(idName);
        // List position 0 is the header row, so scrolling there puts the list at its top, which a
        // pull needs to start.
        scroll(idName, 0);
        int slop = android.view.ViewConfiguration.get(context()).getScaledTouchSlop();
        // Down at y 10, a move slop + 5 lower to start the drag, a move to y 700, and the release
        // there. The header shows (700 - 10) / 2 = 345 px, so any header up to 345 px tall is
        // fully pulled and the release starts a refresh.
        float[] ys = { 10, 10 + slop + 5, 700, 700 };
        int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
        for (int i = 0; i < ys.length; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
            // Sent to the wrapper, whose intercept and touch handlers follow the gesture.
            pulled.dispatchTouchEvent(e);
            e.recycle();
        }
        // Waits up to 25 s for the app to end the refresh with onRefreshComplete.
        waitUntil(() -> !pulled.isRefreshing());
    }

    /** The phone's GPS and network fixes move there. */
    public void gps(double lat, double lng) {
        org.robolectric.shadows.ShadowLocationManager lm = shadowOf(context().getSystemService(android.location.LocationManager.class));
        // Both providers are turned on and given the same fix with the current time, so whichever
        // the app listens to gets it.
        for (String provider : new String[] { android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER }) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            lm.setProviderEnabled(provider, true);
            lm.simulateLocation(fix);
        }
        settle();
    }

    /** The web view on top loads its page (once the app gave it one); a redirect goes to its client, as a phone's web view does. */
    public void web() throws IOException {
        java.util.function.Predicate<View> loaded = v -> v instanceof android.webkit.WebView
                && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null;
        waitUntil(() -> !shown(root(), loaded).isEmpty());
        android.webkit.WebView web = (android.webkit.WebView) shown(root(), loaded).get(0);
        // A real HTTP request to that URL, with redirects not followed so the Location header can
        // be read.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // The app's WebViewClient decides first; if it doesn't take the redirect, the web view
        // loads it.
        if (redirect != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect)) {
            web.loadUrl(redirect);
        }
        settle();
    }

    public void back() {
        Dialog d = dialog();
        // An open dialog gets Back before the screen does.
        if (d != null) {
            d.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    public void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when on, and no active network at all when off. This does not
        // settle.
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
        // The first line notes the launcher when in the background, then gives the top screen's
        // class or "(no screen)".
        sb.append(background ? "(the launcher; the app is in the background) " : "").append(a == null ? "(no screen)" : a.getClass().getSimpleName());
        Dialog d = dialog();
        if (d != null) {
            sb.append(" + dialog ").append(d.getClass().getSimpleName());
        }
        sb.append('\n');
        View root = root();
        if (root != null) {
            dump(root, sb);
        }
        // The map is read only when no dialog covers the screen and the fragment's view is shown.
        android.app.Fragment map = a == null || d != null ? null : a.getFragmentManager().findFragmentById(R.id.map);
        if (map instanceof com.google.android.gms.maps.MapFragment && map.getView() != null && map.getView().isShown()) {
            // what the map stand-in was given to draw
            com.google.android.gms.maps.GoogleMap m = ((com.google.android.gms.maps.MapFragment) map).getMap();
            sb.append("  map: markers");
            for (com.google.android.gms.maps.model.MarkerOptions marker : m.getMarkers()) {
                sb.append(' ').append(marker.getPosition().latitude).append(',').append(marker.getPosition().longitude);
            }
            sb.append("; route");
            com.google.android.gms.maps.model.LatLng last = null;
            for (com.google.android.gms.maps.model.PolygonOptions line : m.getPolygons()) {
                // each stretch is drawn twice, edge and colour: its points once
                for (com.google.android.gms.maps.model.LatLng p : last == null ? line.getPoints()
                        : line.getPoints().subList(line.getPoints().size() - 1, line.getPoints().size())) {
                    // Polygons [A,B], [A,B], [B,C], [B,C] print as A B C. The first gives all its
                    // points, each later one gives only its last, and a point equal to the last
                    // one printed is skipped.
                    if (last == null || p.latitude != last.latitude || p.longitude != last.longitude) {
                        sb.append(' ').append(p.latitude).append(',').append(p.longitude);
                        last = p;
                    }
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = null;
        // Only ids whose top byte is 0x7f are given a resource name; other views print - in its
        // place.
        if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
            name = context().getResources().getResourceEntryName(v.getId());
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (text != null && ((TextView) v).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
            // a password field shows dots
            text = text.toString().replaceAll(".", "*");
        }
        // A view is listed if it has a named id or non-empty text. Its children are walked either
        // way.
        if (name != null || (text != null && text.length() > 0)) {
            sb.append("  ").append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                // Newlines become spaces, so each view stays on one line.
                sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            if (v instanceof android.widget.Checkable) {
                sb.append(((android.widget.Checkable) v).isChecked() ? " [on]" : " [off]");
            }
            if (!v.isEnabled()) {
                sb.append(" [greyed out]");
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
        View root = root();
        // At least 1 x 1, since a bitmap can't have a zero size, as a view not yet laid out would
        // give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays one step of the README's table of steps. */
    public void step(String step) throws IOException, android.app.PendingIntent.CanceledException {
        // A step is verb:argument, split at the first colon only. The argument may be id=value,
        // split at the first equals sign: "item:list=3" gives the verb item, the id list and the
        // value 3.
        String[] kv = step.trim().split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        String[] iv = arg.split("=", 2);
        switch (kv[0]) {
            case "click":
                // "click:id#2" clicks the second shown view with that id.
                if (arg.contains("#")) {
                    click(find(arg.split("#")[0], Integer.parseInt(arg.split("#")[1])), arg);
                } else {
                    click(arg);
                }
                break;
            case "text": clickText(arg); break;
            case "type": type(iv[0], iv[1]); break;
            case "item": pickItem(iv[0], Integer.parseInt(iv[1])); break;
            case "pick": pick(iv[0], Integer.parseInt(iv[1])); break;
            case "tab": tab(arg); break;
            case "slide": slide(iv[0], Integer.parseInt(iv[1])); break;
            case "pull": pull(arg); break;
            case "scroll": scroll(iv[0], Integer.parseInt(iv[1])); break;
            // The argument is "lat,lng", read as two decimals.
            case "gps": gps(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1])); break;
            case "back": back(); break;
            case "home": home(); break;
            case "wait": waitMs(Long.parseLong(arg)); break;
            // setNetwork and setBluetooth don't settle, so the step does.
            case "net": setNetwork(arg.equals("on")); settle(); break;
            case "bt": setBluetooth(arg.equals("on")); settle(); break;
            case "relaunch": relaunch(false); break;
            case "reinstall": relaunch(true); break;
            case "alarm": fireNextAlarm(); break;
            case "notification": openNewestNotification(); break;
            case "web": web(); break;
            case "call":
                // "end" ends an unanswered call; any other argument rings with that argument.
                if (arg.equals("end")) {
                    phone.endUnanswered();
                } else {
                    phone.ring(arg);
                }
                settle();
                break;
            // The argument is "number=text".
            case "sms": phone.sms(iv[0], iv[1]); settle(); break;
            case "mms": phone.mms(arg); settle(); break;
            // "band:activity=1,2,3" passes band, activity and the comma list; an argument with no
            // = gives an empty value.
            case "band": case "earphone": case "polar": case "zephyr": device(kv[0], iv[0], iv.length > 1 ? iv[1] : ""); break;
            case "shot": screenshot(arg); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** A Polar strap and a Zephyr monitor the steps put in range (the strap advertises while time passes). */
    private com.lge.fitness.stubs.PolarStrap polar;
    /**
     * One address is used to name the device, bond it and add it to the client, so all three refer
     * to the same device.
     */
    private static final String ZEPHYR = "00:07:80:AA:BB:CC";

    /**
     * What a stand-in device does (the README's steps): the band advertises, holds records ending
     * now, live figures, a battery level, a firmware request or raises an alert (its figures in
     * its own units: cal, cm, km/h x10); the earphone is paired or sends a value; a Polar strap
     * advertises or measures a heart rate; a Zephyr monitor comes in range or measures one (each
     * sends the rate it measures once a second while connected).
     */
    private void device(String device, String what, String value) {
        // Turns the comma list into doubles; an empty value gives none, and a verb that reads one
        // then fails with an index error.
        String[] parts = value.isEmpty() ? new String[0] : value.split(",");
        double[] v = new double[parts.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = Double.parseDouble(parts[i]);
        }
        switch (device + ":" + what) {
            case "band:on": com.lge.uhealth.jni.ShadowUHealthJNI.advertise(); break;
            // The type is the first value shifted left two bits, with 1 in the low bits: 3 gives
            // 13.
            case "band:activity": com.lge.uhealth.jni.ShadowUHealthJNI.records.add(bandRecord((int) v[0] << 2 | 1, v[1], v[2], v[3], v[4])); break;
            case "band:workout":
                // A workout record always has type 2 << 2 | 2 = 10.
                com.lge.uhealth.jni.ShadowUHealthJNI.records.add(bandRecord(2 << 2 | 2, v[0], v[1], v[2], v[3]));
                com.lge.uhealth.jni.ShadowUHealthJNI.workoutReport = true;
                break;
            case "band:live":
                // Scaled and truncated: a first value of 1.5 becomes 1500, a third of 0.25 becomes
                // 25, and the fifth and sixth are multiplied by 10.
                com.lge.uhealth.jni.ShadowUHealthJNI.live = new int[] { (int) (v[0] * 1000), (int) v[1], (int) (v[2] * 100),
                        (int) v[3], (int) (v[4] * 10), (int) (v[5] * 10) };
                break;
            case "band:battery": com.lge.uhealth.jni.ShadowUHealthJNI.battery = (int) v[0]; break;
            case "band:firmware": com.lge.uhealth.jni.ShadowUHealthJNI.needsFirmware = true; break;
            case "band:alert":
                // A third value, if given, is passed as a one-byte payload.
                com.lge.uhealth.jni.ShadowUHealthJNI.band.alert((int) v[0], (int) v[1], v.length > 2 ? new byte[] { (byte) v[2] } : null);
                break;
            case "earphone:pair": com.lge.fitness.stubs.Earphone.pair(); break;
            case "polar:on":
                polar = new com.lge.fitness.stubs.PolarStrap("A0:9E:1A:11:22:33", (int) v[0]);
                polar.advertise();
                break;
            case "polar:hr": polar.heartRate((int) v[0]); break;
            case "zephyr:on":
                com.lge.fitness.stubs.ShadowNamedBluetoothDevice.name(ZEPHYR, "HXM012345");
                java.util.Set<android.bluetooth.BluetoothDevice> bonded = new java.util.HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
                bonded.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ZEPHYR));
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
                zephyr.android.HxMBT.BTClient.addDevice(ZEPHYR);
                break;
            case "zephyr:hr": zephyr.android.HxMBT.BTClient.heartRate(ZEPHYR, (int) v[0]); break;
            default:
                if (!device.equals("earphone")) {
                    // Any other earphone verb names a HealthsetReadableParam; an unknown name
                    // makes valueOf throw.
                    throw new IllegalArgumentException("unknown step " + device + ":" + what);
                }
                com.lge.fitness.stubs.Earphone.values.put(
                        com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetReadableParam.valueOf(what), (int) v[0]);
        }
        settle();
    }

    /** A band record of that type ending now, in the band's units (cal, cm, seconds). */
    private static int[] bandRecord(int type, double kcal, double steps, double metres, double minutes) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Eleven ints: the current date and time (month counted from 1, since Calendar's starts at
        // 0), the type, then kcal × 1000, steps, metres × 100 and minutes × 60, truncated. 2.5
        // kcal, 12.3 m and 1.5 min give 2500, 1230 and 90.
        return new int[] { now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH), now.get(java.util.Calendar.HOUR_OF_DAY),
                now.get(java.util.Calendar.MINUTE), now.get(java.util.Calendar.SECOND), type, (int) (kcal * 1000),
                (int) steps, (int) (metres * 100), (int) (minutes * 60) };
    }
}
