package com.ixsadex.android.audios.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.activities.HomeActivity;
import com.ixsadex.android.audios.controllers.MusicController;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.dialogs.MessageDialog;
import com.ixsadex.android.audios.services.TrackDownloader;
import com.ixsadex.android.audios.services.MusicService;
import com.ixsadex.android.audios.utils.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import audios.server.AudiosServer;

/**
 * The phone's part, under Robolectric: it starts the app at its launcher activity, hands
 * MusicService to the app's bindService, plays media, finishes downloads, starts the activities
 * the app asks for and does what a user does on the screen. It prints each screen.
 */
public class Phone {

    /** The drawer's icons, top to bottom. */
    public static final List<String> DRAWER = Arrays.asList(
            "home", "favourites", "playlists", "shuffle", "downloads", "demand", "feedback", "settings", "about");
    /** Each track plays for three minutes. */
    public static final int TRACK_MILLIS = 180000;

    /**
     * Null when the phone runs without a server; stop checks for that before stopping it.
     */
    public final AudiosServer server;
    public final MusicService service;
    /**
     * Controllers of the open activities, newest first (push and peek work on the front). The last
     * element is the HomeActivity controller from the constructor; settle pops only while more
     * than one remains, so it stays.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<ActivityController<? extends Activity>>();
    /**
     * Count of toasts already reported by toast(), compared with ShadowToast's running count so an
     * old toast is never printed twice.
     */
    private int toastsSeen;
    /**
     * Number of "Ads" log lines that screen has already printed; the next call prints only the
     * lines past this index.
     */
    private int adsSeen;

    /**
     * Starts the app and waits for the message of its database update; with a server, the server
     * stand-in answers it, else nothing answers on this machine's port 1.
     */
    public Phone(boolean withServer) throws IOException {
        server = withServer ? AudiosServer.start() : null;
        // The base URL goes in as a system property before any activity exists, so every HTTP call
        // the app makes uses it; with no server, requests reach nothing and fail.
        System.setProperty(HttpUtil.BASE_URL_SETTING, withServer ? server.url() : "http://127.0.0.1:1/audios-server/");
        // Background work of paused AsyncTasks runs at once on the calling thread, so its results
        // are posted before settle idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dalvik.system.CloseGuard.setEnabled(false);
        // Every media source reports a duration of TRACK_MILLIS and no preparation delay, so
        // playback and the seek bar always have the same length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        Application app = RuntimeEnvironment.getApplication();
        // This must come before the service and the activity are built, so that they create fresh
        // singletons instead of reusing ones from an earlier run in this JVM.
        newProcess(app);
        // Gives the secure setting a fixed value so AudiosApplication.getDevideId has something to
        // return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The service is created here rather than by the framework, and its binder is registered
        // for the MusicService component, so the app's bindService gets this same instance, which
        // notification() later drives.
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        // setup runs create, start and resume; home() reads this controller from the end of the
        // stack.
        activities.push(Robolectric.buildActivity(HomeActivity.class).setup());
        // HomeActivity.onComplete opens MessageDialog with the update result. If it never shows,
        // until gives up after its rounds and the constructor returns anyway.
        until(() -> top() instanceof MessageDialog);
    }

    /**
     * A phone starts the app in a new process, so the app's singletons start empty even when
     * Robolectric has run the app before in this JVM.
     */
    private static void newProcess(Context app) {
        // A field name that no longer matches throws, and it is turned into IllegalStateException
        // so the run stops instead of keeping state from earlier runs.
        try {
            set(DatabaseHandler.class, "singleton", null);
            set(MusicController.class, "sInstance", null);
            set(TrackDownloader.class, "INSTANCE", null);
            set(TrackDownloader.class, "mContext", app);
            set(TrackDownloader.class, "mManager", app.getSystemService(Context.DOWNLOAD_SERVICE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A public static flag, so it is reset directly without reflection.
        MusicService.isPlaying = false;
    }

    /**
     * Passing null as the target to Field.set works only for static fields, so set can touch only
     * those.
     */
    private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        Field declared = type.getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(null, value);
    }

    /** Lets the app and the server work until the condition holds, for five seconds at most. */
    public void until(BooleanSupplier condition) {
        // Each round is one settle: 8 slices of 25 ms real sleep, so 25 rounds give 5 s of real
        // time, and 8 × 100 ms looper idles give 20 s of main-looper clock. The condition is
        // checked before each round, so a true one costs nothing.
        for (int i = 0; i < 25 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /**
     * Peeks at the newest controller; the stack is never empty after construction.
     */
    public Activity top() {
        return activities.peek().get();
    }

    /**
     * Always the home screen, whatever else is open on top of it.
     */
    public HomeActivity home() {
        return (HomeActivity) activities.getLast().get();
    }

    /** Runs what is due on the main thread, lets server replies come in and opens or closes activities. */
    public void settle() {
        // One settle is 8 rounds; each one advances the looper clock by 100 ms, opens and closes
        // activities, then sleeps 25 ms so the server's threads can reply.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            // Every activity the app started since the last round is set up and pushed, and the
            // looper idles after each, so work it posts runs before the next intent is taken.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                activities.push(Robolectric.buildActivity(activityClass(started), started).setup());
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Finished activities are popped and taken through pause, stop and destroy; the size
            // check keeps the home screen even if it finishes.
            while (activities.size() > 1 && top().isFinishing()) {
                activities.pop().pause().stop().destroy();
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs what the final round posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The started intent must name an explicit component; the class is loaded by that
            // name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list on screen: the search results while searching, else the top activity's first list. */
    public ListView list() {
        // views does not descend into AdapterViews, so only lists in the layout are found, depth
        // first. The drawer is skipped and isShown skips a GONE list, which is how HomeActivity's
        // search results take the home list's place.
        for (ListView list : views(top().getWindow().getDecorView(), ListView.class)) {
            if (list.getId() != R.id.drawer && list.isShown()) {
                return list;
            }
        }
        throw new IllegalStateException("no list on screen");
    }

    /** The row on screen, bound again as the list binds it, or a new one when it is scrolled away. */
    public View row(int position) {
        return row(list(), position);
    }

    private static View row(ListView list, int position) {
        // getChildAt gives null when the position is scrolled away, and the adapter then makes a
        // new row. Example: first visible position 3, position 5 takes child 2.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return list.getAdapter().getView(position, shown, list);
    }

    /** The texts and icons of a row of the list on screen. */
    public String text(int position) {
        return line(row(position));
    }

    public void tap(int position) {
        ListView list = list();
        // Passes the bound row, position and the adapter's own id, so listeners that read the
        // row's views, tag or id behave as on a real tap.
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
        settle();
    }

    public void drawer(String entry) {
        // Looked up on the home screen, not the top activity, so drawer works even while another
        // activity is on top.
        ListView drawer = (ListView) home().findViewById(R.id.drawer);
        int position = DRAWER.indexOf(entry);
        // The position is also passed as the id; HomeActivity's drawer listener reads the icon's
        // tag from the row instead.
        drawer.performItemClick(row(drawer, position), position, position);
        settle();
    }

    public void back() {
        // Goes through BaseActivity, so an IBackPressedHandler controller can take the press
        // first; a resulting finish is cleaned up by settle.
        top().onBackPressed();
        settle();
    }

    /** Turns the phone: the home screen is made again, and asks again for its database update. */
    public void rotate() {
        // Recreates the home controller's activity in place; the new HomeActivity registers again
        // for the database update, hence the wait for another dialog.
        activities.getLast().recreate();
        until(() -> top() instanceof MessageDialog);
    }

    /** The options menu as the user sees it: only its visible items. */
    public List<MenuItem> menu() {
        // A new menu is built through both callbacks on each call, so visibility reflects the
        // current state, as HomeActivity's onPrepareOptionsMenu asks HomeController each time.
        RoboMenu menu = new RoboMenu(top());
        top().onCreateOptionsMenu(menu);
        top().onPrepareOptionsMenu(menu);
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        return items;
    }

    public void menu(String title) {
        for (MenuItem item : menu()) {
            // Titles match ignoring case and the first match wins; no match throws
            // IllegalArgumentException, which AudiosLauncher prints before going on to the next
            // step.
            if (item.getTitle().toString().equalsIgnoreCase(title)) {
                top().onOptionsItemSelected(item);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title + " on screen");
    }

    /** Taps an icon of a row: favicon, download, add_to_playlist or delete_playlist. */
    public void icon(int position, String icon) {
        // The icon name is taken as a view id and searched within the row only.
        row(position).findViewById(id(icon)).performClick();
        settle();
    }

    /** Taps the view with this id, or the button with this text, on the top activity. */
    public void click(String name) {
        View view = null;
        // Every button is checked, so when several share the text the last one found wins; only
        // when no button matches is the name taken as a view id.
        for (Button button : views(top().getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equalsIgnoreCase(name)) {
                view = button;
            }
        }
        if (view == null) {
            view = top().findViewById(id(name));
        }
        // A disabled view throws instead of being clicked, so a step cannot press something the
        // user could not.
        if (!view.isEnabled()) {
            throw new IllegalStateException(name + " is disabled");
        }
        view.performClick();
        settle();
    }

    /**
     * setText fires text watchers, so on the home screen typing into the search field runs the
     * search at once.
     */
    public void type(String name, String text) {
        ((TextView) top().findViewById(id(name))).setText(text);
        settle();
    }

    public void select(String name, int position) {
        ((AdapterView<?>) top().findViewById(id(name))).setSelection(position);
        settle();
    }

    /** Drags the player's seek bar to this percent. */
    public void seek(int percent) {
        // The seek bar is read from the home screen whatever is on top. The listener is called
        // around setProgress, so the app sees start, change and stop as from a drag.
        SeekBar bar = (SeekBar) home().findViewById(id("songProgressBar"));
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        listener.onStopTrackingTouch(bar);
        settle();
    }

    /** Taps an action (PREV, PAUSE, PLAY, NEXT, STOP) of the music notification. */
    public void notification(String action) {
        // Uses the service's last foreground notification; action titles match ignoring case.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        for (Notification.Action each : notification.actions) {
            if (each.title.toString().equalsIgnoreCase(action)) {
                PendingIntent pendingIntent = each.actionIntent;
                // The action's saved intent is handed straight to onStartCommand, with flags and
                // start id 0, rather than firing the PendingIntent.
                service.onStartCommand(shadowOf(pendingIntent).getSavedIntent(), 0, 0);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no notification action " + action);
    }

    public void waitFor(Duration duration) {
        // Advances the looper clock by the full duration, running timers due in it, before settle
        // adds its own rounds.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** DownloadManager finishes its newest download: the file is written, or the download failed. */
    public void finishDownload(boolean successful) throws IOException {
        DownloadManager manager = (DownloadManager) AudiosApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Starts at the request count and walks down to the highest id that still has a request,
        // which is taken as the newest download.
        long id = shadow.getRequestCount();
        while (shadow.getRequest(id) == null) {
            id--;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        request.setStatus(successful ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        if (successful) {
            // On success an empty file is made at the request's destination, so code that checks
            // for the downloaded file finds it.
            new File(request.getDestination().getPath()).createNewFile();
        }
        // The completion broadcast carries the id, as DownloadManager's does.
        AudiosApplication.getAppContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    public static int id(String name) {
        // The app's own ids are tried first, then the platform's, so names like text1 also work; 0
        // means neither has it.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ixsadex.android.audios");
        return id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "android");
    }

    /** The new toast since the last call, or null. */
    public String toast() {
        if (ShadowToast.shownToastCount() == toastsSeen) {
            return null;
        }
        toastsSeen = ShadowToast.shownToastCount();
        // Only the newest toast is returned; if several were shown since the last call, the
        // earlier ones are not reported.
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows, as text. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + top().getTitle() + " (" + top().getClass().getSimpleName() + ")\n");
        // Only the content view is described, so the window's title bar is not repeated below the
        // header line.
        describe(top().findViewById(android.R.id.content), out);
        List<String> items = new ArrayList<String>();
        for (MenuItem item : menu()) {
            items.add(item.getTitle().toString());
        }
        if (!items.isEmpty()) {
            out.append("menu: ").append(String.join(", ", items)).append('\n');
        }
        String toast = toast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("Ads");
        // Math.min keeps the start index valid if the log holds fewer lines than adsSeen.
        for (ShadowLog.LogItem ad : ads.subList(Math.min(adsSeen, ads.size()), ads.size())) {
            out.append("ad: ").append(ad.msg).append('\n');
        }
        adsSeen = ads.size();
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // The drawer is printed as the fixed names of DRAWER rather than its rows.
        if (view.getId() == R.id.drawer) {
            out.append("drawer: ").append(String.join(" ", DRAWER)).append('\n');
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Every adapter item is printed, including rows scrolled away, because row() binds
            // them; checked rows get "> ". Example: item 0, checked, prints "  0. > " then its
            // line.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append(String.format("%3d. %s%s%n", i, list.isItemChecked(i) ? "> " : "", line(row(list, i))));
            }
        } else if (view instanceof Spinner) {
            View selected = ((Spinner) view).getSelectedView();
            out.append("[").append(selected == null ? "" : line(selected)).append(" v]\n");
        } else if (view instanceof ViewGroup) {
            if (view.getBackground() instanceof ColorDrawable) {
                // The alpha byte is masked off, so only the RGB part prints as six hex digits.
                out.append(String.format("(colour #%06X)%n", ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF));
            }
            // A group whose children are all plain views is printed on one line; if that line is
            // empty, the loop below describes each child instead.
            boolean leaf = true;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                leaf &= !(((ViewGroup) view).getChildAt(i) instanceof ViewGroup);
            }
            String line = leaf ? line(view) : "";
            if (!line.isEmpty()) {
                out.append(line).append('\n');
                return;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        } else {
            String line = line(view);
            if (!line.isEmpty()) {
                out.append(line).append('\n');
            }
        }
    }

    /** A view's texts and icons on one line. */
    private String line(View view) {
        List<String> parts = new ArrayList<String>();
        collect(view, parts);
        return String.join(" | ", parts);
    }

    private void collect(View view, List<String> parts) {
        // Each view's own visibility is checked, so INVISIBLE and GONE children are both left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), parts);
            }
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            String hint = edit.getHint() == null ? "" : edit.getHint().toString();
            // An edit field prints its hint, text in brackets and any error.
            parts.add(hint + ": [" + edit.getText() + "]" + (edit.getError() == null ? "" : " (error: " + edit.getError() + ")"));
        } else if (view instanceof Button) {
            parts.add("[" + ((Button) view).getText() + (view.isEnabled() ? "" : ", off") + "]");
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            if (!text.isEmpty()) {
                parts.add(text);
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            parts.add("(" + drawableName((ImageView) view) + ")");
        } else if (view.getClass().getName().contains(".ads.")) {
            parts.add("(ad " + view.getClass().getName() + " " + adId(view) + ")");
        }
    }

    /** The resource name of the image an ImageView shows, or "image" when it came from no resource. */
    public static String drawableName(ImageView view) {
        // getCreatedFromResId is 0 when the drawable came from no resource, which prints as
        // "image".
        int res = shadowOf(view.getDrawable()).getCreatedFromResId();
        return res > 0 ? view.getResources().getResourceEntryName(res) : "image";
    }

    private static String adId(View view) {
        // Ad views of the two SDKs keep their id under different getters.
        if (view instanceof com.google.android.gms.ads.AdView) {
            return ((com.google.android.gms.ads.AdView) view).getAdUnitId();
        }
        return ((com.facebook.ads.AdView) view).getPlacementId();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        // The search does not descend into AdapterViews, so list rows and their buttons are never
        // matched.
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
        // Clearing the property keeps later runs in this JVM from using this run's base URL.
        System.clearProperty(HttpUtil.BASE_URL_SETTING);
    }
}
