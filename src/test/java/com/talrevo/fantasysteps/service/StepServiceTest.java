/*
 * Checks StepService's counting through its sensor callbacks and its Messenger, the way a bound
 * client would see it. start adds a fake sensor of the chosen type before the service is created,
 * because onCreate picks the sensor there. askSteps sends message 0 and reads the reply on the
 * main looper.
 */
package com.talrevo.fantasysteps.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.talrevo.fantasysteps.bean.StepEntity;
import com.talrevo.fantasysteps.db.StepDataDao;
import com.talrevo.fantasysteps.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The step service's counting rules, asked as the activity asks it. */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

	private SensorManager sensorManager;
	private Sensor sensor;
	private StepService service;

	private void start(int sensorType) {
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensor = ShadowSensor.newInstance(sensorType);
		shadowOf(sensorManager).addSensor(sensor);
		// The sensor must be added before setupService, since registration happens in onCreate.
		service = Robolectric.setupService(StepService.class);
	}

	private void sense(float value) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build());
	}

	/** Sends message 0 to the service's messenger and gives the "steps" of its answer. */
	private int askSteps() throws RemoteException {
		// The value stays -1 if no reply arrives; -2 marks a reply whose code is not 1.
		final int[] steps = {-1};
		Message ask = Message.obtain(null, 0);
		ask.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
			steps[0] = msg.what == 1 ? msg.getData().getInt("steps") : -2;
			return true;
		}));
		// onBind ignores its intent, so null is enough to get the binder.
		new Messenger(service.onBind(null)).send(ask);
		// The service's handler and the reply handler both run on the main looper, so one idle
		// delivers the request and then the reply.
		shadowOf(Looper.getMainLooper()).idle();
		return steps[0];
	}

	@Test
	public void withoutACounterTheDetectorCountsOneStepAnEvent() throws RemoteException {
		// Only a detector is added, so the service uses it; each event of value 1 counts one step.
		start(Sensor.TYPE_STEP_DETECTOR);
		sense(1);
		sense(1);
		sense(1);
		assertEquals(3, askSteps());
	}

	@Test
	public void todaysStoredCountGoesOnAndANewDayStartsFromZero() throws RemoteException {
		StepDataDao dao = new StepDataDao(RuntimeEnvironment.getApplication());
		// Today already has 50 stored, so the service starts from 50.
		dao.addNewData(new StepEntity(TimeUtil.getCurrentDate(), 50));
		start(Sensor.TYPE_STEP_COUNTER);
		// 1000 sets the baseline and 1005 adds 5, giving 55.
		sense(1000);
		sense(1005);
		assertEquals(55, askSteps());
		// Advancing the clock a whole day changes TimeUtil's date, so the next request resets the
		// count to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
		assertEquals(0, askSteps());
		// The baseline is still 1005, so 1010 adds 5 to the new day, stored in a second row next
		// to the previous day's 55.
		sense(1010);
		assertEquals(5, dao.getCurDataByDate(TimeUtil.getCurrentDate()).getSteps());
		assertEquals(2, dao.getAllDatas().size());
	}
}
