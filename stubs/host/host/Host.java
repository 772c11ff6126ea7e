// Stand-in for the device: runs the app's activities under Robolectric as a phone would (the host of the start command and the tests),
// with a gallery, camera, crop screen and media store that answer the app's requests with a photo.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
	private Media media;
	private String lastToast;
	private Dialog lastDialog;

	public Host(PrintStream out) {
		this.out = out;
	}

	public Activity start(Intent intent) {
		if (media == null) media = Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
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
			focus();
			boolean busy = follow() | report();
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle() || waiting()) quietSince = System.currentTimeMillis();
			if (System.currentTimeMillis() - quietSince > 400) break;
			sleep(20);
		}
		return top();
	}

	/** A screen's getCurrentFocus answers with the view its window has focused, as on a phone. */
	private void focus() {
		for (ActivityController<? extends Activity> c : stack) shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getCurrentFocus());
	}

	/** A request is out: a screen shows a progress dialog, or the app's HTTP client is at work. */
	private static boolean waiting() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
		// The app's HTTP client runs each request on a thread of this name.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("MgqRestClient")) return true;
		return false;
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
				Intent result = answer(next);
				if (result != null) shadowOf(top()).receiveResult(next, Activity.RESULT_OK, result);
			}
			changed = true;
		}
		return changed;
	}

	/** Answers as the phone's gallery, camera and crop screens would, with an image; null for the intents of other apps. */
	private Intent answer(Intent intent) {
		try {
			if (Intent.ACTION_PICK.equals(intent.getAction())) {
				// The gallery: the user picks its photo, the media store's first image.
				Uri photo = Uri.parse(Media.IMAGES + 1);
				if (!media.file(photo).exists()) picture(media.file(photo));
				return new Intent().setData(photo);
			}
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
				// The camera: takes a photo into EXTRA_OUTPUT.
				picture(file((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
				return new Intent();
			}
			if ("com.android.camera.action.CROP".equals(intent.getAction())) {
				// The crop screen: cuts the middle to aspectX:aspectY, scales it to outputX x outputY and, with return-data, hands it back as "data".
				Bitmap image = BitmapFactory.decodeFile(file(intent.getData()).getPath());
				int w = image.getWidth(), h = image.getHeight();
				int ax = intent.getIntExtra("aspectX", w), ay = intent.getIntExtra("aspectY", h);
				int cw = Math.min(w, h * ax / ay), ch = cw * ay / ax;
				Bitmap cut = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
				Bitmap crop = Bitmap.createScaledBitmap(cut, intent.getIntExtra("outputX", cw), intent.getIntExtra("outputY", ch), true);
				Intent result = new Intent();
				if (intent.getBooleanExtra("return-data", false)) result.putExtra("data", crop);
				return result;
			}
		} catch (IOException e) {
			if (out != null) out.println("-- " + e);
		}
		return null;
	}

	/** The file of an image the app names: file:// or the media store's. */
	private File file(Uri uri) throws FileNotFoundException {
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? new File(uri.getPath()) : media.file(uri);
	}

	/** A photo: one solid colour, 640 x 480, as a JPEG file. */
	private static void picture(File file) throws IOException {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(70, 130, 180));
		try (OutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/**
	 * The phone's media store: image N (content://media/external/images/media/N) is a file, named in the _data column.
	 * The first is the gallery's photo; files the app hands to the camera are added as they are scanned.
	 */
	public static class Media extends ContentProvider {
		static final String IMAGES = "content://" + MediaStore.AUTHORITY + "/external/images/media/";
		private final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			files.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo-1.jpg"));
			files.get(0).getParentFile().mkdirs();
			return true;
		}

		File file(Uri uri) throws FileNotFoundException {
			try {
				return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
			} catch (RuntimeException e) {
				throw new FileNotFoundException(uri.toString());
			}
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				files.add(new File(arg));
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse(IMAGES + files.size()));
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// This query ignores selection, selectionArgs and sortOrder and returns at most the
			// one row named by the URI's last number, so a collection URI gives an empty cursor;
			// the real media store returns the matching rows of the collection.
			String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			MatrixCursor c = new MatrixCursor(columns);
			try {
				String path = file(uri).getPath();
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					if (MediaStore.Images.Media._ID.equals(columns[i])) row[i] = uri.getLastPathSegment();
					if (MediaStore.Images.Media.DATA.equals(columns[i])) row[i] = path;
				}
				c.addRow(row);
			} catch (FileNotFoundException e) {
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI gets image/jpeg in this stub, while the real media store gives a directory
			// type for a collection URI.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert adds no row and returns null here, unlike the real media store, which adds
			// the row and returns its content URI.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// delete and update change nothing and report 0 rows here; the real media store
			// removes or changes the matching rows and returns their count.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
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
