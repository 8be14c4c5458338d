/*
 * run() sets up the environment and starts the launcher screen. It then loops: it reads a line,
 * carries it out with command(), lets settle() run the app until it goes quiet, and prints the
 * screen. The stack of Entry objects stands in for the back stack, with the last entry on top.
 * Each pass of settle() calls host(), which turns what the app queued on the shadow application
 * into lifecycle calls on that stack and into started or stopped services. raise() then hands
 * pending results to the new top screen and resumes it. Camera and gallery requests become entries
 * with no controller, and only photo, pick or back can end them.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host for a terminal: runs it from its launcher intent under Robolectric against the
 * replacement server, reads one command a line from standard input and prints the screen after each.
 * It does what Android would do for the app (start what an intent names, hand back results, finish
 * screens, run services) and no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall phone: a page of every list fits on one printed screen
public class Start {
	/**
	 * Runs the class through JUnit so Robolectric's runner builds the Android environment around
	 * run(), and exits 1 when it failed.
	 */
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Start.class);
		for (Failure f : r.getFailures()) {
			System.out.println("FAILED: " + f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** A screen on the stack: an activity of the app, or a camera/gallery outside it (ctrl null). */
	static class Entry {
		ActivityController<? extends Activity> ctrl;
		Intent intent;
		/**
		 * The screen that started this one; results and the resume after a finish go to it.
		 */
		Entry caller;
		/**
		 * The request code is -1 for a start that wants no result; only a code of 0 or more sends
		 * a result back to the caller.
		 */
		int code, state; // 0 created, 1 resumed, 2 paused, 3 stopped
		/**
		 * Each result is held as {request code, result code, data} until raise() delivers it when
		 * this screen is on top again.
		 */
		List<Object[]> results = new ArrayList<>();
	}

	/** A command that can't be carried out as typed. */
	static class Usage extends RuntimeException {
		Usage(String m) {
			super(m);
		}
	}

	/**
	 * The phone's media store, as far as Android asks it when the app hands the camera a file
	 * (Intent.migrateExtraStreamToClipData has it scanned): the file keeps its own address.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Whatever method is called, it answers with a file URI built from the path in arg, under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	PrintStream out;
	Application app;
	String pkg;
	final List<Entry> stack = new ArrayList<>();
	/**
	 * Keyed by class name, at most one controller per service, in start order for the printed
	 * list.
	 */
	final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
	/**
	 * Intents that could not be routed inside the app, printed once by print() and then cleared.
	 */
	final List<String> left = new ArrayList<>();
	/**
	 * toasts counts the toasts already printed; startId grows with every start command sent to any
	 * service.
	 */
	int toasts, startId;
	/**
	 * Far in the past, so the first gps command never has to wait for an interval.
	 */
	long lastFix = -1000000;

	@Test
	public void run() throws Exception {
		// Writes UTF-8 straight to the output descriptor with autoflush, so the app's Chinese text
		// prints whatever the default charset is.
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		stubserver.StubServer.start();
		if (ReflectionHelpers.getStaticField(stubserver.StubServer.class, "server") == null)
			out.println("(port " + stubserver.StubServer.PORT + " is another process's: its replacement server, re-seeded, serves this session)");
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		String[] perms = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Every permission the manifest requests is granted up front, so no runtime permission
		// check stops a screen.
		if (perms != null) shadowOf(app).grantPermissions(perms);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		out.println("external storage: " + Environment.getExternalStorageDirectory());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// The loop ends at the end of input, on quit, or when the app has closed its last screen.
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			out.println("> " + line);
			if (line.equals("quit")) break;
			try {
				command(line);
			} catch (Usage e) {
				out.println("?? " + e.getMessage());
			} catch (Exception e) {
				crash(e);
			}
			settle();
			print();
		}
		if (stack.isEmpty()) out.println("(the app closed its last screen)");
	}

	void command(String line) throws Exception {
		// At most three words, so TEXT in "type ID TEXT" keeps its spaces: "type pwd a b" gives ID
		// pwd and TEXT "a b".
		String[] w = line.split("\\s+", 3);
		String arg = line.substring(w[0].length()).trim();
		Entry top = top();
		switch (w[0]) {
		case "show":
			return;
		case "tap":
			touch(find(arg), false);
			return;
		case "pull":
			touch(find(arg), true);
			return;
		case "type":
			View v = find(w[1]);
			if (!(v instanceof EditText)) throw new Usage(w[1] + " is no text field");
			v.requestFocus();
			((EditText) v).setText(w.length > 2 ? w[2] : "");
			return;
		case "back":
			// A camera or gallery entry has no activity, so back there answers the app with
			// RESULT_CANCELED.
			if (top.ctrl == null) {
				answer(Activity.RESULT_CANCELED, null);
				return;
			}
			Dialog d = dialog();
			for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent k = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), a, KeyEvent.KEYCODE_BACK, 0);
				if (d != null) d.dispatchKeyEvent(k);
				else top.ctrl.get().dispatchKeyEvent(k);
			}
			return;
		case "gps":
			if (w.length < 3) throw new Usage("gps LAT LNG");
			// the next fix comes once the interval the app asked for has passed since the last
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			// The wait is the largest amount by which the last fix plus an interval lies in the
			// future. With lastFix 10 000, an interval of 5 000 and elapsed time 12 000, the
			// looper idles 3 000 ms first.
			long wait = 0;
			for (LocationRequest q : shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER))
				wait = Math.max(wait, lastFix + q.getIntervalMillis() - SystemClock.elapsedRealtime());
			if (wait > 0) ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(wait));
			lastFix = SystemClock.elapsedRealtime();
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(Double.parseDouble(w[1]));
			l.setLongitude(Double.parseDouble(w[2]));
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			return;
		case "photo":
		case "pick":
			File f = new File(arg).getAbsoluteFile();
			if (!f.isFile()) throw new Usage("no file " + f);
			String want = w[0].equals("photo") ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK;
			if (top.ctrl != null || !want.equals(top.intent.getAction()))
				throw new Usage("the app asked for no " + (w[0].equals("photo") ? "camera" : "gallery"));
			if (w[0].equals("pick")) {
				answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			} else {
				// The camera answers by copying the file onto the path the app passed in
				// EXTRA_OUTPUT, then returns RESULT_OK with no data.
				Uri u = top.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				File dst = new File(u.getPath());
				dst.getParentFile().mkdirs();
				Files.copy(f.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
				answer(Activity.RESULT_OK, null);
			}
			return;
		default:
			throw new Usage("commands: tap ID-or-TEXT[#N], pull LIST, type ID TEXT, back, gps LAT LNG, photo FILE, pick FILE, show, quit");
		}
	}

	/** The camera or gallery finishes with this result. */
	void answer(int code, Intent data) {
		// The result is queued on the caller before the entry is dropped, so raise() hands it over
		// as the caller resumes.
		Entry e = top();
		e.caller.results.add(new Object[] { e.code, code, data });
		stack.remove(e);
		raise();
	}

	// ---- finding and touching views

	List<View> roots() {
		List<View> r = new ArrayList<>();
		Dialog d = dialog();
		if (d != null) r.add(d.getWindow().getDecorView());
		else if (top().ctrl != null) r.add(top().ctrl.get().getWindow().getDecorView());
		return r;
	}

	/** The topmost showing dialog of the resumed screen, if any. */
	Dialog dialog() {
		Entry top = top();
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			Dialog d = all.get(i);
			// A dialog with no owner activity counts as the top screen's too.
			if (d.isShowing() && top.ctrl != null && (d.getOwnerActivity() == null || d.getOwnerActivity() == top.ctrl.get())) return d;
		}
		return null;
	}

	/**
	 * A "#N" suffix picks the N-th match, so "确定#2" is the second. The first pass wants an exact
	 * id or text, and the second accepts text that contains the key. Because hash must be above 0,
	 * a key like "#3" stays literal.
	 */
	View find(String key) {
		int n = 1, hash = key.lastIndexOf('#');
		if (hash > 0 && key.substring(hash + 1).matches("\\d+")) {
			n = Integer.parseInt(key.substring(hash + 1));
			key = key.substring(0, hash);
		}
		for (int pass = 0; pass < 2; pass++) {
			List<View> found = new ArrayList<>();
			for (View root : roots()) collect(root, key, pass == 1, found);
			if (found.size() >= n) return found.get(n - 1);
		}
		throw new Usage("no shown view " + key + (n > 1 ? " #" + n : ""));
	}

	/**
	 * Depth-first in child order and skipping hidden subtrees, so N counts matches in the order
	 * the tree is drawn.
	 */
	void collect(View v, String key, boolean part, List<View> found) {
		if (!v.isShown()) return;
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (key.equals(idName(v)) || (text != null && (part ? text.contains(key) : text.equals(key)))) found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), key, part, found);
	}

	/**
	 * A real touch: down then up at the view's visible centre, dispatched to its window as a finger
	 * would (so a row's touch listener gets the touch on its text); pull drags down 150dp from the
	 * view's top instead. A view out of sight is touched directly, its parents getting what it
	 * leaves.
	 */
	void touch(View v, boolean pull) {
		// The view is scrolled into sight first, so a list row below the fold can get a windowed
		// touch.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		Rect r = new Rect();
		int[] at = new int[2];
		View target = v;
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		if (v.getLocalVisibleRect(r)) {
			v.getLocationInWindow(at);
			target = v.getRootView();
			x = at[0] + r.exactCenterX();
			y = at[1] + (pull ? r.top + 2 : r.exactCenterY());
		}
		float dy = pull ? 150 * v.getResources().getDisplayMetrics().density : 0;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		// When no view takes the down event, it moves to the parent, shifted by the child's offset
		// less the parent's scroll, so it lands on the same spot.
		while (!target.dispatchTouchEvent(down) && target != v.getRootView() && target.getParent() instanceof View) {
			View p = (View) target.getParent();
			down.offsetLocation(target.getLeft() - p.getScrollX(), target.getTop() - p.getScrollY());
			x = down.getX();
			y = down.getY();
			target = p;
		}
		// A pull sends 15 moves, 10 ms apart, evenly down to dy. At density 2, dy is 300 px, so
		// the moves are 20 px apart.
		for (int i = 1; pull && i <= 15; i++)
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 15, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	// ---- the host's part

	/** Runs the main looper while replies come in and the app's delayed posts fall due (2 s at least). */
	void settle() {
		ShadowLooper looper = ShadowLooper.shadowMainLooper();
		long t0 = SystemClock.uptimeMillis(), r0 = System.currentTimeMillis();
		// The loop runs until there have been 10 quiet 50 ms rounds in a row and 2100 ms of looper
		// time have passed. Any work resets the quiet count. More than 8 s of real time, or an
		// empty stack, ends it early.
		for (int quiet = 0; quiet < 10 || SystemClock.uptimeMillis() - t0 < 2100;) {
			boolean work = !looper.isIdle() || busy();
			try {
				looper.idleFor(Duration.ofMillis(50));
				work |= host();
			} catch (Throwable e) {
				// A throwable from the app is printed and the loop keeps going, so one crash does
				// not end the session.
				crash(e);
			}
			quiet = work ? 0 : quiet + 1;
			if (System.currentTimeMillis() - r0 > 8000 || stack.isEmpty()) break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A request of the app in flight: a worker of the HTTP libraries or of the server is running. */
	static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String n = t.getName();
			// Only running threads of these name prefixes count; waiting pool threads do not keep
			// settle() busy.
			if ((n.startsWith("pool-") || n.startsWith("xTID") || n.startsWith("stub-server")) && t.getState() == Thread.State.RUNNABLE)
				return true;
		}
		return false;
	}

	/** Starts what the app asked for and finishes what it finished; true when there was anything. */
	boolean host() throws Exception {
		ShadowApplication sa = shadowOf(app);
		List<IntentForResult> asked = new ArrayList<>();
		// Inserting at the front reverses the order in which the shadow hands the requests out.
		for (IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null;) asked.add(0, r);
		sa.clearNextStartedActivities();
		boolean did = !asked.isEmpty();
		for (IntentForResult r : asked) startActivity(r.intent, r.requestCode);
		for (Intent i; (i = sa.getNextStartedService()) != null; did = true) startService(i);
		for (Intent i; (i = sa.getNextStoppedService()) != null; did = true) stopService(component(i, false));
		// Iterates over a copy because stopService removes entries; this destroys services that
		// stopped themselves.
		for (Map.Entry<String, ServiceController<?>> e : new ArrayList<>(services.entrySet()))
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				stopService(e.getKey());
				did = true;
			}
		List<Entry> gone = new ArrayList<>();
		// A finishing screen is paused if it was resumed and leaves the stack. Only a screen
		// started for a result queues its result code and intent on the caller.
		for (Entry e : new ArrayList<>(stack))
			if (e.ctrl != null && e.ctrl.get().isFinishing()) {
				if (e.state == 1) e.ctrl.pause();
				stack.remove(e);
				gone.add(e);
				if (e.code >= 0 && e.caller != null)
					e.caller.results.add(new Object[] { e.code, shadowOf(e.ctrl.get()).getResultCode(), shadowOf(e.ctrl.get()).getResultIntent() });
			}
		// The new top resumes before the finished screens are stopped and destroyed, the order
		// Android uses.
		raise();
		for (Entry e : gone) {
			// Only started screens (state 1 or 2) get stop(); one that finished during create is
			// destroyed directly.
			if (e.state == 1 || e.state == 2) e.ctrl.stop();
			e.ctrl.destroy();
		}
		return did || !gone.isEmpty();
	}

	/** The top screen comes back: restarted, handed its results, resumed. */
	void raise() {
		Entry top = top();
		// Camera and gallery entries and screens that are already resumed are left as they are.
		if (top == null || top.ctrl == null || top.state == 1) return;
		// A stopped screen restarts first; results arrive before resume, as Android delivers them.
		if (top.state == 3) top.ctrl.restart();
		for (Object[] r : top.results)
			shadowOf(top.ctrl.get()).internalCallDispatchActivityResult(null, (Integer) r[0], (Integer) r[1], (Intent) r[2]);
		top.results.clear();
		top.ctrl.resume();
		top.state = 1;
	}

	ComponentName component(Intent i, boolean activity) {
		// An explicit component is used as it is; otherwise the package manager resolves one.
		// Anything outside the app's package comes back null and counts as leaving the app.
		ComponentName c = i.getComponent();
		if (c == null) {
			ResolveInfo r = activity ? app.getPackageManager().resolveActivity(i, 0) : app.getPackageManager().resolveService(i, 0);
			if (r != null && activity) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
			if (r != null && !activity) c = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
		}
		return c != null && c.getPackageName().equals(pkg) ? c : null;
	}

	@SuppressWarnings("unchecked")
	void startActivity(Intent intent, int code) throws Exception {
		ComponentName c = component(intent, true);
		String act = intent.getAction();
		Entry e = new Entry(), caller = top();
		// Outside the app, only a camera or gallery request that expects a result gets a stack
		// entry; every other intent is just reported.
		if (c == null && !(code >= 0 && (MediaStore.ACTION_IMAGE_CAPTURE.equals(act) || Intent.ACTION_PICK.equals(act)))) {
			left.add(describe(intent));
			return;
		}
		e.intent = intent;
		e.caller = caller;
		e.code = code;
		// The caller is paused before the new screen is created, but stopped only after the new
		// one resumes, or at once for a camera or gallery entry.
		if (caller != null && caller.state == 1) {
			caller.ctrl.pause();
			caller.state = 2;
		}
		stack.add(e);
		if (c == null) {
			if (caller != null && caller.state == 2) caller.ctrl.stop();
			if (caller != null) caller.state = 3;
			return;
		}
		e.ctrl = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(c.getClassName()), intent);
		shadowOf(e.ctrl.get()).setIsTaskRoot(false);
		e.ctrl.create();
		// A screen that finishes in onCreate stays in state 0; host() drops it on its next pass,
		// and raise() then resumes the still-paused caller.
		if (e.ctrl.get().isFinishing()) return;
		e.ctrl.start().postCreate(null).resume().visible();
		e.state = 1;
		if (caller != null && caller.state == 2) {
			caller.ctrl.stop();
			caller.state = 3;
		}
	}

	@SuppressWarnings("unchecked")
	void startService(Intent i) throws Exception {
		ComponentName c = component(i, false);
		if (c == null) {
			left.add("service " + describe(i));
			return;
		}
		// A second start of a running service only sends another start command, with the next
		// startId.
		ServiceController<?> s = services.get(c.getClassName());
		if (s == null) {
			s = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(c.getClassName()), i);
			services.put(c.getClassName(), s);
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = c;
			info.started = true;
			info.process = pkg;
			// the shadow's own (copy-on-write) list: the app's timer threads read it meanwhile
			running().add(info);
			s.create();
		}
		s.withIntent(i).startCommand(0, ++startId);
	}

	void stopService(ComponentName c) {
		if (c != null) stopService(c.getClassName());
	}

	/**
	 * Unknown names are ignored; the service leaves the running list before it is destroyed.
	 */
	void stopService(String name) {
		ServiceController<?> s = services.remove(name);
		if (s == null) return;
		running().removeIf(info -> info.service.getClassName().equals(name));
		s.destroy();
	}

	List<ActivityManager.RunningServiceInfo> running() {
		return ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
	}

	Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	static String describe(Intent i) {
		// The action (printed as "null" when absent) is followed by the data, type and short
		// component name, when present.
		StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
		if (i.getData() != null) b.append(' ').append(i.getData());
		if (i.getType() != null) b.append(' ').append(i.getType());
		if (i.getComponent() != null) b.append(' ').append(i.getComponent().flattenToShortString());
		return b.toString();
	}

	/**
	 * Prints the exception and only the frames of the app's and the host's packages, then does the
	 * same for each cause in turn.
	 */
	void crash(Throwable e) {
		out.println("!! " + e);
		for (StackTraceElement s : e.getStackTrace())
			if (s.getClassName().startsWith("com.jy.") || s.getClassName().startsWith("start.")) out.println("!!   at " + s);
		if (e.getCause() != null && e.getCause() != e) crash(e.getCause());
	}

	// ---- printing the screen

	void print() {
		// A camera or gallery entry prints a prompt instead of views. Otherwise the screen prints
		// its top_title text when that is a TextView, then its view tree and any dialog.
		Entry top = top();
		if (top != null && top.ctrl == null) {
			out.println("== " + (top.intent.getAction().equals(Intent.ACTION_PICK) ? "gallery (answer: pick FILE, or back)" : "camera (answer: photo FILE, or back)"));
		} else if (top != null) {
			Activity a = top.ctrl.get();
			View title = a.findViewById(a.getResources().getIdentifier("top_title", "id", pkg));
			out.println("== " + a.getClass().getSimpleName() + (title instanceof TextView ? ": " + ((TextView) title).getText() : ""));
			for (String s : lines(a.getWindow().getDecorView(), "  ")) out.println(s);
			Dialog d = dialog();
			if (d != null) {
				out.println("-- dialog");
				for (String s : lines(d.getWindow().getDecorView(), "  ")) out.println(s);
			}
		}
		List<Toast> shown = shadowOf(app).getShownToasts();
		// toasts remembers how many were printed, so each toast appears once; its text is read
		// from the shadow's "text" field.
		for (; toasts < shown.size(); toasts++)
			out.println("-- toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		for (String s : left) out.println("-- leaves the app: " + s);
		left.clear();
		if (!services.isEmpty()) out.println("-- services: " + String.join(", ", services.keySet()));
	}

	/**
	 * Shown views with an id or text each get a line; an empty field shows its hint in
	 * parentheses, and "\n" prints as " / ". Children of an adapter view are indented under "row
	 * N", where N is the first visible position plus the child index: child 1 with position 4
	 * first prints as row 5.
	 */
	List<String> lines(View v, String ind) {
		List<String> r = new ArrayList<>();
		if (!v.isShown()) return r;
		String id = idName(v), text = null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			text = t.getText().toString();
			if (text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
			text = text.replace("\n", " / ");
		}
		if (id != null || (text != null && !text.isEmpty()))
			r.add(ind + (id == null ? "-" : id) + (text == null ? "" : ": " + text) + (v.isEnabled() ? "" : " [off]"));
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (!(g instanceof AdapterView)) {
					r.addAll(lines(g.getChildAt(i), ind));
					continue;
				}
				List<String> row = lines(g.getChildAt(i), ind + "    ");
				if (!row.isEmpty()) r.add(ind + "  row " + (((AdapterView<?>) g).getFirstVisiblePosition() + i));
				r.addAll(row);
			}
		}
		return r;
	}

	static String idName(View v) {
		// Ids whose top byte is 0 are not resource ids and cannot be named, so they are skipped; a
		// lookup failure also gives null.
		if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) return null;
		try {
			// the framework's own ids only where they carry text (a dialog's title, message, buttons)
			if (v.getResources().getResourcePackageName(v.getId()).equals("android") && !(v instanceof TextView)) return null;
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
