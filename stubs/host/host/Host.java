// Stand-in for the device: runs the app's activities under Robolectric as a phone would (the host of the start command and the tests).
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	/** Screens open now, the top last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Every screen reached, in order. */
	public final List<Activity> reached = new ArrayList<>();
	/** Intents for other apps (gallery, camera, crop), in order. */
	public final List<Intent> external = new ArrayList<>();
	private final PrintStream out;
	private String lastToast;
	private Dialog lastDialog;

	public Host(PrintStream out) {
		this.out = out;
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

	/**
	 * Answers the last intent for another app as the gallery does when this image is picked: with a
	 * media content URI whose DATA column is the image file's path.
	 */
	public Activity answerWithImage(final File image) {
		Intent request = external.remove(external.size() - 1);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { image.getAbsolutePath() });
				return c;
			}
			public String getType(Uri uri) { return "image/*"; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		Intent result = new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build());
		shadowOf(top()).receiveResult(request, Activity.RESULT_OK, result);
		return settle();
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
			focus();
			boolean busy = follow() | report();
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
			if (System.currentTimeMillis() - quietSince > 400) break;
			sleep(20);
		}
		return top();
	}

	/** A screen's getCurrentFocus answers with the view its window has focused, as on a phone. */
	private void focus() {
		for (ActivityController<? extends Activity> c : stack) shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getCurrentFocus());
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
