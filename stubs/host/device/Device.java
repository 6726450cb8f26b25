// Stands in for the phone that runs the app: Robolectric has no GL renderer, display, touch screen, keyboard or Google services, so this renders frames on a no-op GL, feeds taps and keys through the GL view, runs the started services, delivers GCM pushes and prints the screen, started activities, toasts and notifications.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.lorlemex.gdxug.AndroidLauncher;
import com.lorlemex.gdxug.gcm.GcmIntentService;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.mirator.gdx_core.AssetsManager;
import com.mirator.gdx_core.MemoryCache;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.UserRelationsManager;
import com.mirator.gdx_core.util.beans.game.CurrentGameBean;
import com.vk.sdk.VKAccessToken;

import org.acra.ACRA;
import org.acra.reporter.ErrorReporterImpl;
import org.acra.util.StubCreator;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.IntBuffer;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.opengles.GL10;

public class Device {
	/**
	 * Every run has this one portrait screen, 480x800 at mdpi, where a real phone's size and
	 * density vary.
	 */
	public static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * About 30 frames a second, fewer than a common 60 Hz display draws.
	 */
	private static final long FRAME_NANOS = 33_000_000L;

	public final AndroidLauncher activity;
	private final ActivityController<AndroidLauncher> controller;
	private final AndroidGraphics graphics;
	private final GL10 gl;
	private final ShadowApplication shadowApp;
	private final List<String> printed = new ArrayList<>();
	private final Map<String, Service> services = new HashMap<>();
	private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private ShadowActivity.IntentForResult pendingResult;
	private ShadowActivity.PermissionsRequest pendingPermissions, lastPermissions;
	private int toastsSeen, startId;
	private boolean foreground, closed;
	private long lastFrame = System.nanoTime(), clockNanos, downTime;

	/** Boots AndroidLauncher as a fresh install, hands libGDX its GL surface and draws the first frame. */
	public static Device start() {
		newProcess();
		RuntimeEnvironment.getApplication().onCreate(); // the new process's Application starts (Robolectric made this one before)
		RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-port-mdpi");
		setForeground(true); // the launcher is opened in front
		while (ShadowJobWork.next() != null) ; // a new process has no work left from an earlier one
		// The phone's media player plays the app's music files (Robolectric's plays only sources it was told about). The app
		// loops every track, so a track lasts a day here: Robolectric's player doubles its pending events at each loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
		Device device = new Device(Robolectric.buildActivity(AndroidLauncher.class).setup());
		device.frame();
		return device;
	}

	/** The app's process is killed and the launcher opened again: the install's preferences and files stay. */
	public Device restart() {
		closed = true;
		print("closed: process ended");
		return start();
	}

	/**
	 * The app starts in a new process. The JVM keeps the app's static fields from an earlier start (Robolectric resets only
	 * Android's), so the earlier process's connection ends without reconnecting and what the app keeps per process is cleared.
	 * Device.start() does this; a test that uses the app's classes without a device calls it first.
	 */
	public static void newProcess() {
		GameConnector old = GameConnector.getDefault();
		if (old != null) {
			ReflectionHelpers.setField(old, "needReconnect", false);
			((Timer) ReflectionHelpers.getField(ReflectionHelpers.getField(old, "reconnectTimer"), "timer")).cancel();
			Timer alive = ReflectionHelpers.getField(old, "aliveTimer");
			if (alive != null) alive.cancel();
			old.close();
		}
		ReflectionHelpers.setStaticField(GameConnector.class, "defaultConnector", null);
		ReflectionHelpers.setStaticField(GameConnector.class, "WsUrls", null);
		ReflectionHelpers.setStaticField(GameConnector.class, "HttpUrls", null);
		ReflectionHelpers.setStaticField(BeanStoreManager.class, "cachedUserprofile", null);
		ReflectionHelpers.setStaticField(BeanStoreManager.class, "userId", 0L);
		ReflectionHelpers.setStaticField(BeanStoreManager.class, "userProfileHashMap", new HashMap<>());
		ReflectionHelpers.setStaticField(BeanStoreManager.class, "userRelations", new ArrayList<>());
		ReflectionHelpers.setStaticField(CurrentGameBean.class, "ourInstance", ReflectionHelpers.callConstructor(CurrentGameBean.class));
		ReflectionHelpers.setStaticField(UserRelations.class, "isDirty", true);
		ReflectionHelpers.setStaticField(UserRelations.class, "userRelationsCached", new ConcurrentHashMap<>());
		ReflectionHelpers.setStaticField(UserRelationsManager.class, "userRelationHashMap", new HashMap<>());
		ReflectionHelpers.setStaticField(UserRelationsManager.class, "userRelationsArray", null);
		ReflectionHelpers.setStaticField(MemoryCache.class, "_privateConvByUserId", new HashMap<>());
		ReflectionHelpers.setStaticField(MemoryCache.class, "_privateConvByConvId", new HashMap<>());
		ReflectionHelpers.setStaticField(AssetsManager.class, "defaultInstance", null);
		ReflectionHelpers.setStaticField(VKAccessToken.class, "current", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "musicEnabled", false);
		ReflectionHelpers.setStaticField(SoundManager.class, "soundsEnabled", false);
		ReflectionHelpers.setStaticField(SoundManager.class, "menuMusic", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "oldTrackName", null);
		// ACRA's crash reporter is per process: the earlier one gives the JVM's crash handler back.
		if (ACRA.getErrorReporter() instanceof ErrorReporterImpl) {
			Thread.setDefaultUncaughtExceptionHandler(ReflectionHelpers.getField(ReflectionHelpers.getField(ACRA.getErrorReporter(), "reportExecutor"), "defaultExceptionHandler"));
			ReflectionHelpers.setStaticField(ACRA.class, "errorReporterSingleton", StubCreator.createErrorReporterStub());
		}
	}

	private Device(ActivityController<AndroidLauncher> controller) {
		this.controller = controller;
		activity = controller.get();
		shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		toastsSeen = shadowApp.getShownToasts().size(); // an earlier process's toasts and notifications are not this one's
		notificationsSeen.addAll(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
		foreground = true;
		graphics = (AndroidGraphics) activity.getGraphics();
		gl = noOpGl();
		graphics.setGL20((GL20) gl);
		graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	/** A GL that draws nothing; shaders and programs compile and link. */
	private static GL10 noOpGl() {
		// Nothing is drawn. A real GL renders and answers each query from its own state.
		InvocationHandler h = (proxy, method, args) -> {
			String name = method.getName();
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
				int what = (Integer) args[1];
				((IntBuffer) args[2]).put(0, what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
				return null;
			}
			Class<?> r = method.getReturnType();
			// Every int answer is 1. glGetError gives 1 here, where a real GL gives GL_NO_ERROR
			// (0) while nothing failed. Every glGen* id is 1, where a real GL hands out distinct
			// ones.
			if (r == int.class) return 1;
			if (r == boolean.class) return false;
			if (r == float.class) return 0f;
			// glGetString and the info logs give an empty string here. A real GL gives its
			// version, vendor and log text.
			if (r == String.class) return "";
			return null;
		};
		return (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{GL10.class, GL20.class}, h);
	}

	// ---------------------------------------------------------------- frames and time

	/** One frame: real time passes on Android's clock and main looper, the app's requests are served, libGDX draws. */
	public void frame() {
		long wait = lastFrame + FRAME_NANOS - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		long now = System.nanoTime();
		clockNanos += now - lastFrame;
		lastFrame = now;
		long ms = clockNanos / 1_000_000;
		clockNanos -= ms * 1_000_000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		serve();
		if (closed) return;
		graphics.onDrawFrame(gl);
		serve();
	}

	/** Runs frames for the given real time. */
	public void run(double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do frame(); while (System.nanoTime() < end && !closed);
	}

	/** Runs frames until the screen shows the text; false when the time ran out. */
	public boolean waitFor(String text, double timeoutSeconds) {
		long end = System.nanoTime() + (long) (timeoutSeconds * 1e9);
		while (!screen().contains(text)) {
			if (System.nanoTime() > end || closed) return false;
			frame();
		}
		return true;
	}

	/**
	 * Runs frames until nothing moves and the screen has stayed the same for 15 frames, as a person waits before
	 * acting; a screen that keeps changing is waited for at most the given time.
	 */
	public void settle() {
		settle(30);
	}

	public void settle(double maxSeconds) {
		long end = System.nanoTime() + (long) (maxSeconds * 1e9);
		String shown = screen();
		for (int still = 0; still < 15 && !closed && System.nanoTime() < end; ) {
			frame();
			String now = screen();
			Stage stage = stage();
			still = now.equals(shown) && (stage == null || !moving(stage.getRoot())) ? still + 1 : 0;
			shown = now;
		}
	}

	private static boolean moving(Actor actor) {
		// An endless animation (a pulsing button, a spinner turning while hidden) is nothing a person waits for.
		for (Action action : actor.getActions()) if (!(action instanceof RepeatAction && ((RepeatAction) action).getCount() == RepeatAction.FOREVER)) return true;
		if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) if (moving(child)) return true;
		return false;
	}

	public boolean isClosed() {
		return closed;
	}

	// ---------------------------------------------------------------- what Android does for the app

	private void serve() {
		Intent service;
		while ((service = shadowApp.getNextStartedService()) != null) startService(service);
		while ((service = ShadowJobWork.next()) != null) runJob(service);
		ShadowActivity shadowActivity = shadowOf(activity);
		ShadowActivity.IntentForResult started;
		while ((started = shadowActivity.getNextStartedActivityForResult()) != null) {
			print("intent: " + describe(started.intent));
			if (started.requestCode >= 0) { // a permission request is one too: Android asks through its permission activity
				pendingResult = started;
				pendingPermissions = null;
			}
		}
		shadowApp.clearNextStartedActivities();
		ShadowActivity.PermissionsRequest permissions = shadowActivity.getLastRequestedPermission();
		if (permissions != null && permissions != lastPermissions) {
			lastPermissions = pendingPermissions = permissions;
			pendingResult = null;
		}
		List<Toast> toasts = shadowApp.getShownToasts();
		while (toastsSeen < toasts.size()) {
			print("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen++)), "text"));
		}
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (notificationsSeen.add(n)) {
				print("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
			}
		}
		boolean front = activity.isResumed() && !activity.isFinishing();
		if (front != foreground) setForeground(foreground = front);
		if (activity.isFinishing() && !closed) {
			closed = true;
			print("closed: " + activity.getClass().getSimpleName() + " finished");
		}
	}

	/** The process list ActivityManager reports: the app's process, in front or in the background. */
	private static void setForeground(boolean front) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getApplicationInfo().processName, Process.myPid(), new String[]{app.getPackageName()});
		process.uid = Process.myUid();
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** Creates the service once, as Android does, and hands it the start command. */
	private Service service(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		Service service = services.get(name);
		if (service == null) {
			service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
			services.put(name, service);
		}
		return service;
	}

	private void startService(Intent intent) {
		if (intent.getComponent() == null) return;
		try {
			Service service = service(intent);
			// An IntentService hands the intent to its own worker thread here.
			service.onStartCommand(intent, 0, ++startId);
		} catch (Exception e) {
			throw new IllegalStateException("cannot start " + intent, e);
		}
	}

	/** Hands work enqueued for a JobIntentService to it, as the job scheduler does: the service handles it on a worker thread. */
	private void runJob(Intent work) {
		Throwable[] failure = new Throwable[1];
		try {
			Service service = service(work);
			Thread worker = new Thread(() -> {
				try {
					ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
				} catch (Throwable t) {
					failure[0] = t;
				}
			}, "job");
			worker.start();
			worker.join();
		} catch (Exception e) {
			failure[0] = e;
		}
		if (failure[0] != null) throw new IllegalStateException("cannot run the job " + describe(work), failure[0]);
	}

	/** Delivers a push as GCM does: the app's RECEIVE service handles it on a worker thread. */
	public void push(Map<String, String> data) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setClass(activity, GcmIntentService.class);
		int sender = activity.getResources().getIdentifier("gcm_defaultSenderId", "string", activity.getPackageName());
		if (sender != 0) intent.putExtra("from", activity.getString(sender));
		for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
		final GcmIntentService service = (GcmIntentService) service(intent);
		Thread worker = new Thread(() -> service.handleIntent(intent), "gcm-push");
		worker.start();
		while (worker.isAlive()) frame();
		frame();
	}

	/** Installs an app: its package and, when given, its activity that takes shared text (ACTION_SEND, text/plain). */
	public static void install(String pkg, String activity) {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		ShadowPackageManager pm = shadowOf(packages);
		try {
			packages.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			pm.installPackage(info);
		}
		if (activity == null) return;
		ComponentName name = new ComponentName(pkg, activity);
		pm.addActivityIfNotPresent(name);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		pm.addIntentFilterForActivity(name, filter);
	}

	/** Answers the last activity started for a result (sign-in, gallery, camera, permission request). */
	public void result(boolean ok, Map<String, String> extras) {
		if (pendingPermissions != null) {
			String[] names = pendingPermissions.requestedPermissions;
			int[] grants = new int[names.length];
			// Every requested permission gets the same answer. On Android the person grants or
			// denies each one.
			Arrays.fill(grants, ok ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (ok) shadowApp.grantPermissions(names);
			int code = pendingPermissions.requestCode;
			pendingPermissions = null;
			activity.onRequestPermissionsResult(code, names, grants);
		} else if (pendingResult != null) {
			Intent data = new Intent();
			for (Map.Entry<String, String> e : extras.entrySet()) {
				String key = e.getKey(), value = e.getValue();
				if (key.equals("uri")) {
					data.setData(Uri.parse(value));
				} else if (key.equals("bitmap")) {
					String[] size = value.split("x");
					data.putExtra("data", Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
				} else {
					data.putExtra(key, value);
				}
			}
			int code = pendingResult.requestCode;
			pendingResult = null;
			shadowOf(activity).callOnActivityResult(code, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok || !extras.isEmpty() ? data : null);
		} else {
			throw new IllegalStateException("no activity is waiting for a result");
		}
		run(0.1);
	}

	/** The person switches to another app (the page or store the app opened) for the given time, then back: Android pauses and stops the activity, later restarts and resumes it. */
	public void away(double seconds) throws InterruptedException {
		background();
		run(seconds);
		foreground();
	}

	/** The person leaves the app (home button, or another app in front): Android pauses and stops the activity. */
	public void background() throws InterruptedException {
		// AndroidGraphics.pause() waits until the GL thread has drawn the frame that pauses the app; this thread plays that part.
		Thread glThread = new Thread(() -> {
			long end = System.nanoTime() + 10_000_000_000L;
			while (System.nanoTime() < end) {
				if (ReflectionHelpers.<Boolean>getField(graphics, "pause")) {
					graphics.onDrawFrame(gl);
					return;
				}
				Thread.yield();
			}
		}, "GLThread");
		glThread.start();
		controller.pause().stop();
		glThread.join();
		frame();
	}

	/** The person comes back to the app: Android restarts and resumes the activity. */
	public void foreground() {
		controller.restart().resume();
		run(0.1);
	}

	/**
	 * Crashes the app: an uncaught exception on a thread of the app goes to its crash handler, which ends the app's process
	 * (System.exit). The phone goes on: here that exit ends only the crashed thread, and the work the app left for its other
	 * process (ACRA's sender) still runs.
	 */
	public void crash() {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("crash made on the device");
		}, "crash");
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				if (Thread.currentThread() == thread) throw new SecurityException("the app's process ended (exit " + status + ")");
			}
		});
		try {
			thread.start();
			while (thread.isAlive()) frame();
			frame();
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Everything printed so far ("intent: …", "toast: …", "notification: …", "closed: …"). */
	public List<String> printed() {
		return new ArrayList<>(printed);
	}

	private void print(String line) {
		printed.add(line);
		System.out.println(line);
	}

	static String describe(Intent intent) {
		StringBuilder s = new StringBuilder("action=").append(intent.getAction());
		if (intent.getData() != null) s.append(" data=").append(intent.getData());
		if (intent.getType() != null) s.append(" type=").append(intent.getType());
		if (intent.getComponent() != null) s.append(" component=").append(intent.getComponent().flattenToShortString());
		else if (intent.getPackage() != null) s.append(" package=").append(intent.getPackage());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<>(extras.keySet())) {
				Object value = extras.get(key);
				s.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
						: value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value).replace("\n", "\\n"));
			}
		}
		return s.toString();
	}

	// ---------------------------------------------------------------- the screen

	private static final class Shown {
		final Actor actor;
		final String text, drawable, style, line;
		final float x, y, w, h;

		Shown(Actor actor, String text, String drawable, String style, String line, float x, float y, float w, float h) {
			this.actor = actor;
			this.text = text;
			this.drawable = drawable;
			this.style = style;
			this.line = line;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
	}

	public Game game() {
		return (Game) activity.getApplicationListener();
	}

	/** The stage the current screen draws. */
	public Stage stage() {
		Object screen = game().getScreen();
		for (Class<?> c = screen == null ? Object.class : screen.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Stage.class.isAssignableFrom(f.getType())) {
					Object stage = ReflectionHelpers.getField(screen, f.getName());
					if (stage != null) return (Stage) stage;
				}
			}
		}
		return Gdx.input.getInputProcessor() instanceof Stage ? (Stage) Gdx.input.getInputProcessor() : null;
	}

	/** The current screen's class and each actor seen on it: class, (style), text, [drawable], stage position and size. */
	public String screen() {
		Object screen = game().getScreen();
		StringBuilder s = new StringBuilder("screen: ").append(screen == null ? "none" : name(screen.getClass())).append('\n');
		for (Shown shown : shown()) s.append(shown.line).append('\n');
		return s.toString();
	}

	private List<Shown> shown() {
		List<Shown> list = new ArrayList<>();
		Stage stage = stage();
		if (stage != null) collect(stage.getRoot(), 1f, stage, list);
		return list;
	}

	private void collect(Actor a, float alpha, Stage stage, List<Shown> out) {
		alpha *= a.getColor().a;
		if (!a.isVisible() || alpha < 0.01f) return;
		boolean composite = a instanceof TextButton || a instanceof ImageButton || a instanceof ImageTextButton;
		if (!(a instanceof Group) || a instanceof Button) {
			Vector2 p = a.localToStageCoordinates(new Vector2(0, 0)), q = a.localToStageCoordinates(new Vector2(a.getWidth(), a.getHeight()));
			float x = Math.min(p.x, q.x), y = Math.min(p.y, q.y), w = Math.abs(q.x - p.x), h = Math.abs(q.y - p.y);
			if (x <= stage.getWidth() && y <= stage.getHeight() && x + w >= 0 && y + h >= 0) {
				String text = textOf(a), drawable = drawableOf(a), style = a instanceof Button ? inSkin(((Button) a).getStyle()) : null;
				StringBuilder line = new StringBuilder(name(a.getClass()));
				if (style != null) line.append(" (").append(style).append(')');
				if (text != null) line.append(" \"").append(text.replace("\n", "\\n")).append('"');
				if (a instanceof TextField && text.isEmpty() && ((TextField) a).getMessageText() != null) {
					line.append(" hint \"").append(((TextField) a).getMessageText()).append('"');
				}
				if (drawable != null) line.append(" [").append(drawable).append(']');
				line.append(String.format(" at %d,%d size %dx%d", Math.round(x), Math.round(y), Math.round(w), Math.round(h)));
				if (a instanceof Button && ((Button) a).isChecked()) line.append(" checked");
				if (a instanceof Button && ((Button) a).isDisabled()) line.append(" disabled");
				if (a instanceof ProgressBar) line.append(" value ").append(((ProgressBar) a).getValue());
				out.add(new Shown(a, text, drawable, style, line.toString(), x, y, w, h));
			}
		}
		if (a instanceof Group && !composite) {
			SnapshotArray<Actor> children = ((Group) a).getChildren();
			for (int i = 0; i < children.size; i++) collect(children.get(i), alpha, stage, out);
		}
	}

	private static String name(Class<?> c) {
		while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
		return c.getSimpleName();
	}

	private static String textOf(Actor a) {
		if (a instanceof Label) return ((Label) a).getText().toString();
		if (a instanceof TextButton) return ((TextButton) a).getText().toString();
		if (a instanceof ImageTextButton) return ((ImageTextButton) a).getText().toString();
		if (a instanceof TextField) return ((TextField) a).getText();
		if (a instanceof SelectBox) return ((SelectBox<?>) a).getItems().isEmpty() ? "" : String.valueOf(((SelectBox<?>) a).getSelected()); // the chosen item
		if (a instanceof com.badlogic.gdx.scenes.scene2d.ui.List) return ((com.badlogic.gdx.scenes.scene2d.ui.List<?>) a).getItems().toString(", "); // top to bottom
		return null;
	}

	private String drawableOf(Actor a) {
		if (a instanceof Image) return drawableName(((Image) a).getDrawable());
		if (a instanceof ImageButton && ((ImageButton) a).getImage().getDrawable() != null) {
			return drawableName(((ImageButton) a).getImage().getDrawable());
		}
		if (a instanceof ImageTextButton && ((ImageTextButton) a).getImage().getDrawable() != null) {
			return drawableName(((ImageTextButton) a).getImage().getDrawable());
		}
		if (a instanceof CheckBox) return drawableName(((CheckBox) a).getImage().getDrawable());
		if (a instanceof Button) return drawableName(((Button) a).getBackground());
		if (a instanceof ProgressBar) return drawableName(((ProgressBar) a).getStyle().knob);
		return null;
	}

	/** The drawable's name in the skin, or its atlas region, or the image file it was loaded from. */
	public String drawableName(Drawable d) {
		if (d == null) return null;
		if (d instanceof BaseDrawable && ((BaseDrawable) d).getName() != null) return ((BaseDrawable) d).getName();
		String inSkin = inSkin(d);
		if (inSkin != null) return inSkin;
		TextureRegion region = d instanceof TextureRegionDrawable ? ((TextureRegionDrawable) d).getRegion()
				: d instanceof SpriteDrawable ? ((SpriteDrawable) d).getSprite() : null;
		if (region instanceof TextureAtlas.AtlasRegion) return ((TextureAtlas.AtlasRegion) region).name;
		if (region instanceof TextureAtlas.AtlasSprite) return ((TextureAtlas.AtlasSprite) region).getAtlasRegion().name;
		Texture texture = region != null ? region.getTexture()
				: d instanceof NinePatchDrawable ? ((NinePatchDrawable) d).getPatch().getTexture() : null;
		if (texture != null && texture.getTextureData() instanceof FileTextureData) {
			return ((FileTextureData) texture.getTextureData()).getFileHandle().path();
		}
		return name(d.getClass());
	}

	/** The name a drawable or style has in the game's skin. */
	private String inSkin(Object resource) {
		Skin skin = game() instanceof MiraTorGame ? ((MiraTorGame) game()).skin : null;
		return skin == null ? null : skin.find(resource);
	}

	/** What shows the text, drawable or style name: one that reacts to taps first, the topmost first, then one whose text contains it. */
	private Shown find(String what) {
		List<Shown> shown = shown();
		Shown same = null, contains = null;
		for (int i = shown.size() - 1; i >= 0; i--) {
			Shown s = shown.get(i);
			if (s.text != null && what.equalsIgnoreCase(s.text.trim()) || what.equals(s.drawable) || what.equals(s.style)) {
				if (reacts(s.actor)) return s;
				if (same == null) same = s;
			}
			if (contains == null && s.text != null && s.text.toLowerCase().contains(what.toLowerCase())) contains = s;
		}
		if (same == null && contains == null) throw new IllegalArgumentException("the screen shows no \"" + what + "\"");
		return same != null ? same : contains;
	}

	private static boolean reacts(Actor a) {
		for (; a != null; a = a.getParent()) if (a.getListeners().size > 0) return true;
		return false;
	}

	/** The middle of the part of the actor that is on the screen, in stage coordinates. */
	private Vector2 middle(Shown s) {
		Stage stage = stage();
		float x0 = Math.max(s.x, 0), x1 = Math.min(s.x + s.w, stage.getWidth());
		float y0 = Math.max(s.y, 0), y1 = Math.min(s.y + s.h, stage.getHeight());
		return new Vector2((x0 + x1) / 2, (y0 + y1) / 2);
	}

	// ---------------------------------------------------------------- touch screen and keys

	/** Where a tap reaches what shows this text, drawable or style name: a point of it that no other actor covers, else its middle. */
	private Vector2 point(String what) {
		Shown s = find(what);
		Vector2 p = uncovered(s.actor);
		return p != null ? p : middle(s);
	}

	private static final float[][] POINTS = {{.5f, .5f}, {.5f, .85f}, {.25f, .85f}, {.1f, .85f}, {.5f, .6f}, {.25f, .6f}, {.1f, .6f},
			{.5f, .3f}, {.25f, .3f}, {.1f, .3f}, {.75f, .5f}, {.9f, .5f}, {.5f, .15f}};

	/** A point of the actor (or of its parts) on the screen that no other actor covers, in stage coordinates; null when there is none. */
	private Vector2 uncovered(Actor actor) {
		Stage stage = stage();
		List<Actor> parts = new ArrayList<>();
		parts(actor, parts);
		for (Actor part : parts)
			for (float[] f : POINTS) {
				Vector2 p = part.localToStageCoordinates(new Vector2(part.getWidth() * f[0], part.getHeight() * f[1]));
				if (p.x < 0 || p.y < 0 || p.x > stage.getWidth() || p.y > stage.getHeight()) continue;
				for (Actor hit = stage.hit(p.x, p.y, true); hit != null; hit = hit.getParent()) if (hit == actor) return p;
			}
		return null;
	}

	private static void parts(Actor a, List<Actor> out) {
		if (!a.isVisible()) return;
		out.add(a);
		if (a instanceof Group) for (Actor child : ((Group) a).getChildren()) parts(child, out);
	}

	/** The visible actors of this type on the current screen, in drawing order. */
	public <T extends Actor> List<T> all(Class<T> type) {
		List<Actor> parts = new ArrayList<>();
		parts(stage().getRoot(), parts);
		List<T> found = new ArrayList<>();
		for (Actor a : parts) if (type.isInstance(a)) found.add(type.cast(a));
		return found;
	}

	/** Taps what shows this text, drawable or style name. */
	public void tap(String what) {
		Vector2 p = point(what);
		tap(p.x, p.y);
	}

	/** Taps a point of the actor that no other actor covers, waiting up to 3 s for one (a dialog that closes). */
	public void tap(Actor actor) {
		for (int i = 0; i < 30; i++, run(0.1)) {
			Vector2 p = uncovered(actor);
			if (p != null) {
				tap(p.x, p.y);
				return;
			}
		}
		throw new IllegalStateException("nothing of " + actor + " can be tapped\n" + screen());
	}

	/** Taps at stage coordinates (y up). */
	public void tap(float x, float y) {
		Vector2 p = toScreen(x, y);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		run(0.1);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		run(0.1);
	}

	/** Drags what shows this text to stage coordinates (x, y). */
	public void drag(String what, float x, float y) {
		Vector2 start = point(what), from = toScreen(start.x, start.y), to = toScreen(x, y);
		touch(MotionEvent.ACTION_DOWN, from.x, from.y);
		frame();
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
			frame();
		}
		touch(MotionEvent.ACTION_UP, to.x, to.y);
		run(0.1);
	}

	/** Stage coordinates (y up) to the screen's pixels (y down). */
	private Vector2 toScreen(float x, float y) {
		Stage stage = stage();
		return stage != null ? stage.stageToScreenCoordinates(new Vector2(x, y)) : new Vector2(x, HEIGHT - y);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Types text as the on-screen keyboard does. */
	public void type(String text) {
		key(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
		run(0.1);
	}

	public void enter() {
		press(KeyEvent.KEYCODE_ENTER);
	}

	public void back() {
		press(KeyEvent.KEYCODE_BACK);
	}

	private void press(int code) {
		long now = SystemClock.uptimeMillis();
		key(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		key(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
		run(0.1);
	}

	/** A key goes to the activity's window, which hands it to the focused view: the libGDX GL view. */
	private void key(KeyEvent event) {
		activity.dispatchKeyEvent(event);
	}

	// ---------------------------------------------------------------- typed commands

	/** Runs typed commands until "quit", the end of input, or the app closes; frames go on meanwhile. "restart" starts the app again. */
	public void console(InputStream in, PrintStream out) {
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		Thread keyboard = new Thread(() -> {
			try {
				for (String line; (line = reader.readLine()) != null; ) lines.put(line);
			} catch (Exception ignored) {
			}
			lines.add("quit");
		}, "console");
		keyboard.setDaemon(true);
		keyboard.start();
		commands(lines, out);
	}

	private void commands(LinkedBlockingQueue<String> lines, PrintStream out) {
		settle();
		out.println("device ready (" + WIDTH + "x" + HEIGHT + ")");
		while (!closed) {
			String line = lines.poll();
			if (line == null) {
				frame();
				continue;
			}
			line = line.trim();
			if (!line.equals("screen")) settle(3); // one acts on a screen at rest but looks at it any time (a notice shows for 2 s)
			if (line.equals("quit")) break;
			if (line.isEmpty()) continue;
			if (line.equals("restart")) {
				restart().commands(lines, out);
				return;
			}
			try {
				execute(line, out);
			} catch (Exception e) {
				out.println("error: " + (e.getMessage() != null ? e.getMessage() : e));
			}
		}
	}

	void execute(String line, PrintStream out) throws Exception {
		List<String> words = words(line);
		String command = words.get(0), rest = line.substring(command.length()).trim();
		switch (command) {
			case "screen":
				out.print(screen());
				break;
			case "tap":
				if (words.size() == 3 && isNumber(words.get(1)) && isNumber(words.get(2))) {
					tap(Float.parseFloat(words.get(1)), Float.parseFloat(words.get(2)));
				} else {
					tap(unquote(rest));
				}
				break;
			case "drag": {
				int n = words.size();
				if (n < 4 || !isNumber(words.get(n - 2)) || !isNumber(words.get(n - 1))) throw new IllegalArgumentException("drag <text> <x> <y>");
				drag(String.join(" ", words.subList(1, n - 2)), Float.parseFloat(words.get(n - 2)), Float.parseFloat(words.get(n - 1)));
				break;
			}
			case "type": // a typed \b is the backspace key
				type(unquote(rest).replace("\\b", "\b"));
				break;
			case "enter":
				enter();
				break;
			case "back":
				back();
				break;
			case "away":
				away(Double.parseDouble(rest));
				break;
			case "background":
				background();
				break;
			case "foreground":
				foreground();
				break;
			case "crash":
				crash();
				break;
			case "wait":
				run(Double.parseDouble(rest));
				break;
			case "result":
				if (words.size() < 2 || !words.get(1).matches("ok|cancel")) throw new IllegalArgumentException("result <ok|cancel> [key=value ...]");
				result(words.get(1).equals("ok"), pairs(words.subList(2, words.size())));
				break;
			case "push":
				push(pushData(rest));
				break;
			case "install":
				if (words.size() < 2 || words.size() > 3) throw new IllegalArgumentException("install <package> [activity]");
				install(words.get(1), words.size() == 3 ? words.get(2) : null);
				break;
			default:
				throw new IllegalArgumentException("commands: screen, tap <text>|<x> <y>, drag <text> <x> <y>, type <text>, enter, back, "
						+ "wait <s>, away <s>, result <ok|cancel> [key=value ...], push key=value ..., install <package> [activity], background, foreground, crash, restart, quit");
		}
	}

	/** Words split at spaces; a double-quoted part ("a b" or key="a b") stays one word. */
	private static List<String> words(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false, any = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (c == ' ' && !quoted) {
				if (any) words.add(word.toString());
				word.setLength(0);
				any = false;
			} else {
				word.append(c);
				any = true;
			}
		}
		if (any) words.add(word.toString());
		return words;
	}

	private static String unquote(String s) {
		return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	private static Map<String, String> pairs(List<String> words) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String w : words) {
			int eq = w.indexOf('=');
			if (eq <= 0) throw new IllegalArgumentException("not key=value: " + w);
			map.put(w.substring(0, eq), w.substring(eq + 1));
		}
		return map;
	}

	/** A push's data as the server logs it: key=value …, each value URL-encoded (a double-quoted one may also hold spaces). */
	public static Map<String, String> pushData(String line) {
		Map<String, String> data = pairs(words(line));
		data.replaceAll((key, value) -> URLDecoder.decode(value, StandardCharsets.UTF_8));
		return data;
	}

	private static boolean isNumber(String s) {
		return s.matches("-?\\d+(\\.\\d+)?");
	}

	/** The interactive device: Robolectric needs its JUnit runner, so this runs the Console class under it. */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Console.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
