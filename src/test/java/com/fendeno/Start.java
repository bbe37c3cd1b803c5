/*
 * Turns each call's trailing words into the found method's parameter types, invokes it by
 * reflection, then drains the main looper so posted work runs before the results print: the return
 * value, the latest toast, and each new dialog with its items. A process kill stops the loop
 * early; otherwise the activity is paused, stopped and destroyed at the end.
 */
package com.fendeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its Android host and plays the Unity game's part: each
 * call in -Dcalls ("Method arg arg;Method ...") is made on MainActivity, as the game's scripts do.
 * Run with: mvn test -Dtest=Start -Dcalls="StartLevel 3;Pay 7 Shop OnPay"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		// Sends Log output, including the Unity messages the stub logs, to standard output.
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity activity = controller.get();
		// runToEndOfTasks also runs delayed tasks by moving the clock forward, so start-up's
		// delayed login is done before the first call.
		idle();
		for (String call : System.getProperty("calls", "").split(";")) {
			// Empty segments, such as one after a trailing semicolon, are skipped.
			if (call.trim().isEmpty()) {
				continue;
			}
			List<String> words = Arrays.asList(call.trim().split("\\s+"));
			// A call whose name and argument count match no method throws here, which ends the
			// run.
			Method method = find(words.get(0), words.size() - 1);
			Object[] args = new Object[method.getParameterCount()];
			for (int i = 0; i < args.length; i++) {
				args[i] = convert(method.getParameterTypes()[i], words.get(i + 1));
			}
			// These counts are taken before the call, so only the toasts and dialogs it caused are
			// printed.
			int toasts = ShadowToast.shownToastCount();
			int dialogs = ShadowDialog.getShownDialogs().size();
			System.out.println("> " + call.trim());
			Object result = method.invoke(activity, args);
			idle();
			if (method.getReturnType() != void.class) {
				System.out.println("returned: " + result);
			}
			// Only the newest toast is printed, even if the call showed several.
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (Dialog dialog : shown.subList(dialogs, shown.size())) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle());
				if (dialog instanceof AlertDialog) {
					for (CharSequence item : shadowOf((AlertDialog) dialog).getItems()) {
						System.out.println("  " + item);
					}
				}
			}
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("process ended");
				return;
			}
		}
		controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	private static Method find(String name, int argCount) {
		// getMethods includes public methods inherited from Activity, and the first match by name
		// and count wins.
		for (Method method : MainActivity.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == argCount) {
				return method;
			}
		}
		throw new IllegalArgumentException("MainActivity has no public " + name + " taking "
				+ argCount + " arguments");
	}

	private static Object convert(Class<?> type, String word) {
		// Only int and float are parsed; any other parameter gets the raw word, and a word that is
		// not a number throws NumberFormatException.
		if (type == int.class) {
			return Integer.parseInt(word);
		}
		if (type == float.class) {
			return Float.parseFloat(word);
		}
		return word;
	}
}
