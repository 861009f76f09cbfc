/*
 * The device stand-in (the phone) on Robolectric, the app's host: starts the app as the launcher
 * does and carries out the commands of GUIDE.md (show, shot, type, click, longclick, item,
 * longitem, back, wait, start, scroll for a list's next page, draw for a finger stroke, swipe for
 * a pager's next page, press, slide and release for a held finger, home, lock and return).
 * After each command it lets the main looper and the background
 * work run and follows the activities that the app starts and finishes, returning their results;
 * intents for activities outside the app are printed as "started: <intent>". As the phone's camera
 * and gallery it answers ACTION_IMAGE_CAPTURE and ACTION_PICK with the placeholder photo
 * stubs/device/photo.jpg, which also lies in the phone's storage under DCIM. Its speaker plays
 * recordings for their length.
 */
package oadevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Phone {
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Entry parent;
        int requestCode = -1;
        boolean resumed;
    }

    static final File PHOTO = new File("stubs/device/photo.jpg");

    private final List<Entry> stack = new ArrayList<Entry>();
    private final PausedExecutorService background = new PausedExecutorService();
    private final StringBuilder out = new StringBuilder();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toastsSeen;
    /** The user has left the app (home key, screen off) until "return". */
    private boolean away;

    public Phone() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 GB of storage, half of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The speaker plays a file for its length: an AMR-NB recording has a 20 ms frame per header.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(amrMillis(source), 0));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        try {
            galleryPhoto();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The phone's own id, which the app sends as its device at login and with each chat poll.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A phone is used by touch, so lists keep no selection that would scroll them.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    /** Starts the app's launcher activity. */
    public String launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent, null, -1);
        settle();
        return flush();
    }

    /** Carries out one command line and returns what it prints. */
    public String exec(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String cmd = words[0];
        String arg = words.length > 1 ? line.trim().substring(cmd.length()).trim() : "";
        switch (cmd) {
            case "show":
                show();
                break;
            case "shot":
                shot(arg);
                break;
            case "type": {
                String id = words[1];
                String text = arg.length() > id.length() ? arg.substring(id.length() + 1) : "";
                View v = find(id);
                if (v instanceof DatePicker) {
                    String[] ymd = text.split("-");
                    ((DatePicker) v).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                } else if (v instanceof TimePicker) {
                    String[] hm = text.split(":");
                    ((TimePicker) v).setHour(Integer.parseInt(hm[0]));
                    ((TimePicker) v).setMinute(Integer.parseInt(hm[1]));
                } else if (v instanceof EditText) {
                    v.requestFocus();
                    ((EditText) v).setText(text);
                } else {
                    throw new IllegalArgumentException("no text field " + id);
                }
                break;
            }
            case "click": {
                View v = find(arg);
                android.text.style.ClickableSpan[] links = v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned
                        ? ((android.text.Spanned) ((TextView) v).getText()).getSpans(0, ((TextView) v).length(), android.text.style.ClickableSpan.class)
                        : new android.text.style.ClickableSpan[0];
                if (links.length > 0) {
                    // A finger on the text's link.
                    links[0].onClick(v);
                } else {
                    clickable(v).performClick();
                }
                break;
            }
            case "longclick": {
                View v = find(arg);
                while (!v.isLongClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performLongClick();
                break;
            }
            case "item":
            case "longitem": {
                AdapterView<?> list = (AdapterView<?>) find(words[1]);
                int n = Integer.parseInt(words[2]);
                View row = row(list, n);
                if (cmd.equals("item") && row.hasOnClickListeners()) {
                    row.performClick();
                } else if (cmd.equals("item")) {
                    list.performItemClick(row, n, list.getItemIdAtPosition(n));
                } else if (row.isLongClickable()) {
                    row.performLongClick();
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
                } else {
                    list.showContextMenuForChild(row);
                }
                break;
            }
            case "scroll":
                scroll((AbsListView) find(arg));
                break;
            case "draw": {
                View v = find(arg);
                if (v instanceof AbsListView) {
                    // A list is pulled down from its top: the finger scrolls it there first.
                    ((AbsListView) v).setSelection(0);
                    settle();
                }
                // From its top left quarter to its bottom right quarter.
                stroke(v, v.getWidth() / 4f, v.getHeight() / 4f, v.getWidth() * 3 / 4f, v.getHeight() * 3 / 4f);
                break;
            }
            case "swipe": {
                // Leftwards across its middle, from its right quarter to its left quarter.
                View v = find(arg);
                stroke(v, v.getWidth() * 3 / 4f, v.getHeight() / 2f, v.getWidth() / 4f, v.getHeight() / 2f);
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                pass(arg.isEmpty() ? 1 : Double.parseDouble(arg));
                break;
            case "start":
                start(arg);
                break;
            case "press":
            case "slide":
            case "release":
                touch(find(arg), cmd);
                break;
            case "home":
            case "lock":
                away(cmd.equals("home") ? new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey")
                        : new Intent(Intent.ACTION_SCREEN_OFF));
                break;
            case "return":
                away = false;
                break;
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
        settle();
        return flush();
    }

    /** The activities open, bottom first. */
    public List<String> activities() {
        List<String> names = new ArrayList<String>();
        for (Entry e : stack) {
            names.add(e.activity.getClass().getSimpleName());
        }
        return names;
    }

    /** The top activity, or null when the app is closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    // ---- running the app ----

    /** Lets the main looper and queued background work run, and follows the activities. */
    public void settle() {
        for (int i = 0; i < 100; i++) {
            idle();
            boolean busy = background.runAll() > 0;
            idle();
            busy |= follow();
            if (!busy) {
                return;
            }
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time passes: threads of the app run, and the app's clock moves on. */
    private void pass(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    private boolean follow() {
        boolean changed = false;
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowApp.getNextStartedActivityForResult();
            int requestCode = forResult == null ? -1 : forResult.requestCode;
            changed = true;
            if (inApp(intent)) {
                Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                open(intent, top, requestCode);
            } else {
                out.append("started: ").append(describe(intent)).append('\n');
                answer(intent, requestCode);
            }
        }
        for (Entry e : new ArrayList<Entry>(stack)) {
            if (e.activity.isFinishing()) {
                changed = true;
                stack.remove(e);
                if (e.resumed) {
                    e.controller.pause();
                }
                e.controller.stop().destroy();
                if (e.requestCode >= 0 && e.parent != null && stack.contains(e.parent)) {
                    ShadowActivity shadow = shadowOf(e.activity);
                    shadowOf(e.parent.activity).callOnActivityResult(e.requestCode, shadow.getResultCode(),
                            shadow.getResultIntent());
                }
            }
        }
        if (!stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            if (!top.resumed && !away) {
                top.controller.restart().resume();
                top.resumed = true;
                changed = true;
            }
        }
        return changed;
    }

    /** The camera and the gallery give the placeholder photo to the activity that asked. */
    private void answer(Intent intent, int requestCode) {
        Activity asking = top();
        if (requestCode < 0 || asking == null) {
            return;
        }
        Intent result = new Intent();
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.copy(PHOTO.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
                galleryPhoto();
                // The picked uri is always item 1 of the external images. This Gallery provider
                // answers any uri with the same photo, so that item always resolves to the DCIM
                // copy.
                result.setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            } else {
                return;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(asking).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
    }

    /** The gallery's media store: its one picture is the photo under DCIM. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same one-row cursor holding only the DATA column, the path of
            // the DCIM photo, whatever uri, projection, selection, arguments or order it asks for.
            // The platform's media store instead returns the rows and columns that were requested.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            try {
                cursor.addRow(new Object[] {galleryPhoto().getPath()});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // The uri and mode are ignored, so this always opens the DCIM photo read-only. The
                // platform's media store opens the item that the uri names and can grant write
                // access.
                return android.os.ParcelFileDescriptor.open(galleryPhoto(), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every uri gets image/jpeg, even one that names no picture.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Nothing is stored and null is returned, so an app that saves into the gallery gets
            // no uri back. The platform's media store adds a row and returns its uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted, and zero rows are reported for any uri or selection.
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            // Nothing is changed, and zero rows are reported for any uri or selection.
            return 0;
        }
    }

    private static File galleryPhoto() throws IOException {
        File photo = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM), PHOTO.getName());
        if (!photo.exists()) {
            photo.getParentFile().mkdirs();
            Files.copy(PHOTO.toPath(), photo.toPath());
        }
        return photo;
    }

    private boolean inApp(Intent intent) {
        if (intent.getComponent() != null) {
            return app.getPackageName().equals(intent.getComponent().getPackageName());
        }
        return false;
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getDataString() != null) {
            sb.append(' ').append(intent.getDataString());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            sb.append(' ').append(intent.getComponent().flattenToShortString());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return sb.toString();
    }

    private void open(Intent intent, Entry parent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        for (Entry e : stack) {
            if (e.resumed) {
                e.controller.pause();
                e.resumed = false;
                e.controller.stop();
            }
        }
        Entry entry = new Entry();
        entry.parent = parent;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent);
        entry.activity = entry.controller.get();
        stack.add(entry);
        entry.controller.setup();
        entry.resumed = true;
    }

    private void start(String name) {
        try {
            PackageManager pm = app.getPackageManager();
            for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.equals(name) || info.name.endsWith("." + name)) {
                    Intent intent = new Intent().setClassName(app, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    open(intent, null, -1);
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no declared activity " + name);
    }

    private static int amrMillis(org.robolectric.shadows.util.DataSource source) {
        int[] frameBytes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 6, 6, 6, 1, 1, 1, 1};
        try {
            Field path = source.getClass().getDeclaredField("dataSource");
            path.setAccessible(true);
            byte[] amr = Files.readAllBytes(new File((String) path.get(source)).toPath());
            int millis = 0;
            for (int at = 6; at < amr.length; at += frameBytes[(amr[at] >> 3) & 0xf]) {
                millis += 20;
            }
            return millis;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("the speaker cannot read " + source, e);
        }
    }

    /** A finger held on the view: down at its middle, slid up by a third of the screen, lifted where it is. */
    private void touch(View v, String what) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f - (what.equals("press") ? 0 : app.getResources().getDisplayMetrics().heightPixels / 3f);
        int action = what.equals("press") ? android.view.MotionEvent.ACTION_DOWN
                : what.equals("slide") ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
        if (what.equals("release") && !slid) {
            y = v.getHeight() / 2f;
        }
        slid = what.equals("slide");
        android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private boolean slid;

    /** The user leaves the app: the system's broadcast, and the top activity pauses and stops. */
    private void away(Intent broadcast) {
        app.sendBroadcast(broadcast);
        away = true;
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.resumed) {
            top.controller.pause().stop();
            top.resumed = false;
        }
    }

    /** A finger stroke across the view from (x0, y0) to (x1, y1), in ten 10 ms steps. */
    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 10, action, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The user flings a list to its end and it comes to rest there. */
    private void scroll(AbsListView list) {
        try {
            java.lang.reflect.Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
            report.setAccessible(true);
            report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        View topWindow = windows.get(0);
        if (top() != null && topWindow == top().getWindow().getDecorView()) {
            top().onBackPressed();
        } else {
            topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    // ---- what is showing ----

    /** The windows showing, topmost first: dialogs and popups over the top activity, then it. */
    private List<View> windows() {
        List<View> result = new ArrayList<View>();
        try {
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> views = new ArrayList<View>((List<View>) field.get(WindowManagerGlobal.getInstance()));
            Collections.reverse(views);
            View topDecor = top() == null ? null : top().getWindow().getDecorView();
            for (View v : views) {
                if (v.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (v == topDecor) {
                    result.add(v);
                    break;
                }
                boolean covered = false;
                for (Entry e : stack) {
                    covered |= e.activity.getWindow().getDecorView() == v;
                }
                if (!covered) {
                    result.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private void show() {
        Activity top = top();
        out.append("screen: ").append(top == null ? "none (app closed)" : top.getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            print(root);
        }
        int count = ShadowToast.shownToastCount();
        if (count > toastsSeen && ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        toastsSeen = count;
    }

    private void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = label(v);
        boolean container = v instanceof ViewGroup && !(v instanceof AdapterView || v instanceof WebView
                || v instanceof DatePicker || v instanceof TimePicker);
        if (container ? id != null && v.isClickable() && !id.equals("content")
                : id != null || (text != null && !text.isEmpty())) {
            out.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null) {
                out.append(" \"").append(text).append('"');
                CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : null;
                if (text.isEmpty() && hint != null) {
                    out.append(" hint \"").append(hint).append('"');
                }
            }
            String bg = background(v);
            if (bg != null) {
                out.append(" bg=").append(bg);
            }
            if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                out.append(" [checked]");
            }
            if (!v.isEnabled()) {
                out.append(" [disabled]");
            }
            if (v instanceof DatePicker) {
                DatePicker d = (DatePicker) v;
                out.append(String.format(" \"%04d-%02d-%02d\"", d.getYear(), d.getMonth() + 1, d.getDayOfMonth()));
            } else if (v instanceof TimePicker) {
                out.append(String.format(" \"%02d:%02d\"", ((TimePicker) v).getHour(), ((TimePicker) v).getMinute()));
            }
            if (v instanceof WebView) {
                out.append(" url \"").append(shadowOf((WebView) v).getLastLoadedUrl()).append('"');
            }
            out.append('\n');
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            String listName = id != null ? id : v.getClass().getSimpleName();
            for (int n = 0; n < list.getCount(); n++) {
                List<String> texts = new ArrayList<String>();
                View row = row(list, n);
                texts(row, texts);
                out.append(listName).append('[').append(n).append("] \"").append(String.join(" | ", texts)).append('"');
                List<String> buttons = new ArrayList<String>();
                buttons(row, row, buttons);
                if (!buttons.isEmpty()) {
                    out.append(" {").append(String.join(" ", buttons)).append('}');
                }
                out.append('\n');
            }
        } else if (container) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /** The name of the app's drawable that a view has as background (a mark, a switch's state). */
    private String background(View v) {
        if (v.getBackground() == null) {
            return null;
        }
        int id = shadowOf(v.getBackground()).getCreatedFromResId();
        if ((id >>> 24) != 0x7f || !"drawable".equals(app.getResources().getResourceTypeName(id))) {
            return null;
        }
        return app.getResources().getResourceEntryName(id);
    }

    /** A TextView's text, or another view's description. */
    private static String label(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        return v.getContentDescription() == null ? null : v.getContentDescription().toString();
    }

    /** The ids of the clickable views inside a list row, for "click list[n].id". */
    private void buttons(View v, View row, List<String> ids) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v != row && v.isClickable() && idName(v) != null) {
            ids.add(idName(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                buttons(((ViewGroup) v).getChildAt(i), row, ids);
            }
        }
    }

    private void texts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String bg = background(v);
            texts.add(((TextView) v).getText() + (bg == null ? "" : " bg=" + bg));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The view of a list row: the laid-out child, or one the adapter makes. */
    private static View row(AdapterView<?> list, int n) {
        int first = list.getFirstVisiblePosition();
        if (n >= first && n - first < list.getChildCount()) {
            return list.getChildAt(n - first);
        }
        return list.getAdapter().getView(n, null, list);
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A view in the topmost window that has it, by id name or by "text". */
    private View find(String what) {
        java.util.regex.Matcher inRow = java.util.regex.Pattern.compile("(\\w+)\\[(\\d+)]\\.(\\w+|\"[^\"]*\")").matcher(what);
        if (inRow.matches()) {
            View row = row((AdapterView<?>) find(inRow.group(1)), Integer.parseInt(inRow.group(2)));
            boolean text = inRow.group(3).startsWith("\"");
            View v = find(row, text ? inRow.group(3).substring(1, inRow.group(3).length() - 1) : inRow.group(3), text);
            if (v == null) {
                throw new IllegalArgumentException("nothing showing as " + what);
            }
            return v;
        }
        boolean byText = what.length() > 1 && what.startsWith("\"") && what.endsWith("\"");
        String key = byText ? what.substring(1, what.length() - 1) : what;
        for (View root : windows()) {
            View v = find(root, key, byText);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("nothing showing as " + what);
    }

    private View find(View v, String key, boolean byText) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byText ? key.equals(label(v)) : key.equals(idName(v))
                || idName(v) == null && (v instanceof AdapterView || v instanceof EditText) && key.equals(v.getClass().getSimpleName())) {
            return v;
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key, byText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View v) {
        View c = v;
        while (!c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        return c.isClickable() ? c : v;
    }

    private void shot(String file) {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View root : windows) {
            boolean full = top() != null && root == top().getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    full ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            int save = canvas.save();
            if (!full) {
                canvas.drawColor(0x80000000);
                canvas.translate((width - root.getMeasuredWidth()) / 2f, (height - root.getMeasuredHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.append("shot: ").append(file).append('\n');
    }

    private String flush() {
        String s = out.toString();
        out.setLength(0);
        return s;
    }
}
