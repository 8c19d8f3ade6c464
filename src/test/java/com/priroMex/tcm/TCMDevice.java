package com.priroMex.tcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the Android device under Robolectric.
 * mvn -q -B test -Dtest=TCMDevice -Dsteps="type:ID=TEXT;tap:ID;dialog:WORD;back;start"
 * launches the app's launcher activity, does each step, starts the activity that the app asked for
 * (a singleTask one already in the task is brought back to the front; a cleared task is emptied first)
 * and prints a line after each.
 */
@RunWith(RobolectricTestRunner.class)
public class TCMDevice {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The back stack as controllers, oldest first; the last one is the top screen.
	 */
	private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
	/**
	 * The controller currently resumed, or null after leave(). At most one is resumed at a time.
	 */
	private ActivityController<? extends Activity> resumed;
	/**
	 * True when the step ended on the home screen, through a home intent or an empty task.
	 */
	private boolean home;

	@Test
	public void run() throws Exception {
		// "start" always runs first, so the app is launched before the given steps.
		steps("start;" + System.getProperty("steps", ""), System.out);
	}

	/** Does each step, prints its line where out is given, and returns the last line. */
	public String steps(String steps, PrintStream out) throws Exception {
		String line = null;
		for (String step : steps.split(";")) {
			// Empty pieces, as from a trailing ';' or an unset steps property, are skipped.
			if (!step.isEmpty()) {
				line = step(step);
				if (out != null) {
					out.println(line);
				}
			}
		}
		return line;
	}

	/** Does one step and returns its line: step | screen | title | url | dialog, or step | home screen. */
	public String step(String step) throws Exception {
		// Reset on each step; follow() sets it again if the step ends at home.
		home = false;
		if (step.equals("start")) {
			leave();
			clearTask();
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		} else if (step.startsWith("type:")) {
			// Splits at the first '=' only, so the typed text may itself contain '='. A step
			// without '=' fails here.
			String[] idText = step.substring(5).split("=", 2);
			((TextView) view(idText[0])).setText(idText[1]);
		} else if (step.startsWith("tap:")) {
			view(step.substring(4)).performClick();
		} else if (step.startsWith("dialog:")) {
			AlertDialog dialog = (AlertDialog) showingDialog();
			// Clicks every button whose label equals the word. A step with no showing dialog
			// fails.
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button button = dialog.getButton(which);
				if (button != null && button.getText().toString().equals(step.substring(7))) {
					button.performClick();
				}
			}
		} else if (step.equals("back")) {
			// Down and up both go to the top activity, as a real key press would.
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			throw new IllegalArgumentException("unknown step: " + step);
		}
		follow();
		return line(step);
	}

	/** The top screen's controller, also for what the steps don't do, such as a rotation. */
	public ActivityController<? extends Activity> screen() {
		return task.get(task.size() - 1);
	}

	public Activity top() {
		return screen().get();
	}

	public View view(String id) {
		return top().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
	}

	/** Starts what the app asked for, drops finished activities and resumes the one on top. */
	private void follow() throws Exception {
		// Idle first so posted work, such as a startActivity from a handler, is recorded before
		// the started activities are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// A home intent stops the current screen instead of starting anything.
			if (next.hasCategory(Intent.CATEGORY_HOME)) {
				leave();
				home = true;
			} else {
				open(next);
			}
		}
		// Walks from the top down, so removing an index leaves the entries still to visit in
		// place.
		for (int i = task.size() - 1; i >= 0; i--) {
			if (task.get(i).get().isFinishing()) {
				if (task.get(i) == resumed) {
					leave();
				}
				task.remove(i).destroy();
			}
		}
		home |= task.isEmpty();
		// Resumes the top only when it isn't already resumed, as when a finish reveals the screen
		// below.
		if (!home && resumed != screen()) {
			resumed = screen().restart().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open(Intent intent) throws Exception {
		// The old screen stops before the new one is built, as on a device.
		leave();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			clearTask();
		}
		// A singleTask activity already in the task gets onNewIntent, and every screen above it is
		// destroyed, instead of a second copy being built.
		if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = 0; i < task.size(); i++) {
				if (task.get(i).get().getClass() == screen) {
					while (task.size() > i + 1) {
						task.remove(task.size() - 1).destroy();
					}
					resumed = task.get(i).newIntent(intent).restart().resume();
					return;
				}
			}
		}
		resumed = Robolectric.buildActivity(screen, intent).setup();
		task.add(resumed);
	}

	private void clearTask() {
		while (!task.isEmpty()) {
			task.remove(task.size() - 1).destroy();
		}
	}

	/** Pauses and stops the resumed activity. */
	private void leave() {
		if (resumed != null) {
			resumed.pause().stop();
			resumed = null;
		}
	}

	/** The top screen's dialog that shows, or null. */
	public Dialog showingDialog() {
		Dialog showing = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context owner = dialog.getContext();
			// Unwraps to the activity the dialog was built with, so dialogs of screens below the
			// top are ignored.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// If several match, the last shown one is returned.
			if (dialog.isShowing() && owner == top()) {
				showing = dialog;
			}
		}
		return showing;
	}

	/**
	 * The title and url parts appear only when the top layout has those views.
	 */
	private String line(String step) {
		if (home) {
			return step + " | home screen";
		}
		StringBuilder line = new StringBuilder(step + " | " + top().getClass().getSimpleName());
		if (view("header_title") != null) {
			line.append(" | ").append(((TextView) view("header_title")).getText());
		}
		if (view("follow_web") != null) {
			line.append(" | ").append(shadowOf((WebView) view("follow_web")).getLastLoadedUrl());
		}
		if (showingDialog() instanceof AlertDialog) {
			line.append(" | ").append(shadowOf((AlertDialog) showingDialog()).getMessage());
		}
		return line.toString();
	}
}
