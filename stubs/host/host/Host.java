// Stand-in for the device: runs the app's activities under Robolectric as a phone would (the host of the start command and the tests).
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	/** Screens open now, the top last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Every screen reached, in order. */
	public final List<Activity> reached = new ArrayList<>();
	/** Intents for other apps (gallery, camera, crop), in order. */
	public final List<Intent> external = new ArrayList<>();
	/** The device's other apps that answer an intent started for a result, by action: request in, result data out (null: cancelled). */
	public final Map<String, Function<Intent, Intent>> apps = new HashMap<>();
	private final PrintStream out;
	private String lastToast;
	private Dialog lastDialog;

	public Host(PrintStream out) {
		this.out = out;
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		apps.put(Intent.ACTION_PICK, request -> new Intent().setData(photo()));
		apps.put(MediaStore.ACTION_IMAGE_CAPTURE, request -> save(picture(), request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)) ? new Intent() : null);
		apps.put("com.android.camera.action.CROP", Host::crop);
	}

	/** The media store, as far as the camera intent needs it: a file it scans keeps its file Uri. */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A photo in the device's gallery. */
	private static Uri photo() {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		photo.getParentFile().mkdirs();
		save(picture(), Uri.fromFile(photo));
		return Uri.fromFile(photo);
	}

	/** What the camera sees: a plain 640x480 picture. */
	private static Bitmap picture() {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(90, 140, 200));
		return b;
	}

	/** Writes the picture where the intent asked, as the camera does (the folder must exist). */
	private static boolean save(Bitmap b, Uri to) {
		if (to == null) return false;
		try (OutputStream o = new FileOutputStream(to.getPath())) {
			return b.compress(Bitmap.CompressFormat.PNG, 100, o);
		} catch (IOException e) {
			return false;
		}
	}

	/** The crop screen: the picture at the intent's data, cut square and scaled to outputX x outputY, returned in "data". */
	private static Intent crop(Intent request) {
		Bitmap in = request.getData() == null ? null : BitmapFactory.decodeFile(request.getData().getPath());
		if (in == null) return null;
		int side = Math.min(in.getWidth(), in.getHeight());
		Bitmap square = Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side);
		Bitmap out = Bitmap.createScaledBitmap(square, request.getIntExtra("outputX", side), request.getIntExtra("outputY", side), true);
		return new Intent().putExtra("data", out);
	}

	public Activity start(Intent intent) {
		Activity top = top();
		if (top != null) controller(top).pause();
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
		stack.add(c);
		reached.add(c.get());
		if (top != null && !top.isFinishing()) controller(top).stop();
		return c.get();
	}

	public Activity start(Class<? extends Activity> cls) {
		return start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets the main looper run while requests are answered, and follows the screens the app opens, until it settles. */
	public Activity settle() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = follow() | report();
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
			if (System.currentTimeMillis() - quietSince > 400) break;
			sleep(20);
		}
		return top();
	}

	private boolean follow() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				Activity below = i > 0 ? stack.get(i - 1).get() : null;
				if (i == stack.size() && below != null) {
					try {
						shadowOf(below).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
					}
					controller(below).restart().start().resume();
				}
				c.pause().stop().destroy();
				changed = true;
			}
		}
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				start(next);
				print(top());
			} else {
				external.add(next);
				if (out != null) out.println("-- intent for another app: " + next);
				Function<Intent, Intent> app = apps.get(next.getAction());
				if (app != null && top() != null) {
					Intent result = app.apply(next);
					shadowOf(top()).receiveResult(next, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
				}
			}
			changed = true;
		}
		return changed;
	}

	private boolean report() {
		boolean changed = false;
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			lastToast = toast;
			if (out != null) out.println("-- toast: " + toast);
			changed = true;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			if (out != null) out.println("-- dialog: " + texts(dialog.getWindow().getDecorView()));
			changed = true;
		}
		return changed;
	}

	public void print(Activity a) {
		if (out != null && a != null) out.println("== " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
	}

	/** The texts a screen shows, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
		throw new IllegalStateException("not on the stack: " + a);
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) {
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
