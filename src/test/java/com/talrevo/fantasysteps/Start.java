package com.talrevo.fantasysteps;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talrevo.fantasysteps.service.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric launches the manifest's Application and UnityPlayerActivity as
 * Android does, the step service is bound as Android would bind it, the game makes its first call,
 * ShowMap, and the main looper runs for a few seconds. The Unity stand-in prints what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, StepService.class);
		StepService service = Robolectric.setupService(StepService.class);
		// Registers the service's binder, so the activity's bindService connects to it as it would
		// on a device.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));

		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		activity.ShowMap();
		// 40 rounds of 100 ms give about 4 s of real and looper time. That is more than the
		// activity's 3 s interval for asking steps.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
