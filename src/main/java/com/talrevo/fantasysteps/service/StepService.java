/*
 * Counts today's steps from the device step sensor and keeps the running total in the database,
 * one row per date. onCreate loads today's stored count, then registers for a step counter or,
 * when that is absent, a step detector. Each sensor event first rolls the date over if needed,
 * adds the new steps and saves the row. Bound clients read the same curDate and curSteps through a
 * Messenger whose handler runs on the main looper, which is also where SensorManager delivers
 * events registered without a handler.
 */
package com.talrevo.fantasysteps.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.talrevo.fantasysteps.bean.StepEntity;
import com.talrevo.fantasysteps.db.StepDataDao;
import com.talrevo.fantasysteps.utils.StepCountCheckUtil;
import com.talrevo.fantasysteps.utils.TimeUtil;

/**
 * 计步服务：从计步传感器统计每天的步数并存入数据库。
 * The activity sends message 0 with replyTo set; the answer is message 1 whose data holds "steps",
 * today's count.
 */
public class StepService extends Service implements SensorEventListener {

	private SensorManager sensorManager;
	private StepDataDao stepDataDao;
	//当前日期和当天的步数
	private String curDate;
	/**
	 * Today's total so far, including what was stored before the service started.
	 */
	private int curSteps;
	//计步器上一次的读数，-1表示还没有读数
	private int lastCounter = -1;
	/**
	 * Type of the sensor actually registered; onSensorChanged reads counter values as running
	 * totals and detector values as single steps.
	 */
	private int stepSensorType;

	private Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only message 0 is answered; checkDate runs first so a request just after the date
			// changes gets 0, not yesterday's total.
			if (msg.what == 0) {
				checkDate();
				Message reply = Message.obtain(null, 1);
				Bundle bundle = new Bundle();
				bundle.putInt("steps", curSteps);
				reply.setData(bundle);
				try {
					// The sender must set replyTo; the answer goes back through that Messenger.
					msg.replyTo.send(reply);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}));

	@Override
	public void onCreate() {
		super.onCreate();
		stepDataDao = new StepDataDao(this);
		curDate = TimeUtil.getCurrentDate();
		StepEntity today = stepDataDao.getCurDataByDate(curDate);
		// Resuming from the stored row lets a restarted service go on with today's count, e.g. 50
		// stored plus 5 new steps gives 55.
		curSteps = today == null ? 0 : today.getSteps();
		startStepDetector();
	}

	//优先使用计步器(19)，没有时使用步伐检测器(18)
	private void startStepDetector() {
		if (StepCountCheckUtil.isSupportStepCountSensor(this)) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			if (sensor == null) {
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
			}
			// Recording the type found, not the one asked for, is what makes the detector path
			// work when no counter exists.
			stepSensorType = sensor.getType();
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	//换了一天，步数从0开始
	private void checkDate() {
		// Compares formatted dates, so the reset comes at the first event or request after the
		// date changes; lastCounter is kept, so counter readings 1005 before and 1010 after give
		// the new day 5.
		if (!curDate.equals(TimeUtil.getCurrentDate())) {
			curDate = TimeUtil.getCurrentDate();
			curSteps = 0;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		checkDate();
		if (stepSensorType == Sensor.TYPE_STEP_COUNTER) {
			// The counter gives the steps since boot, so only its increase is counted.
			int counter = (int) event.values[0];
			// The first reading after start only sets the baseline: readings 100 then 130 add 30,
			// not 130.
			if (lastCounter >= 0) {
				curSteps += counter - lastCounter;
			}
			lastCounter = counter;
		} else if (event.values[0] == 1.0f) {
			curSteps++;
		}
		save();
	}

	private void save() {
		// Looks the row up each time, since the first event of a new day finds none and must
		// insert.
		StepEntity today = stepDataDao.getCurDataByDate(curDate);
		if (today == null) {
			stepDataDao.addNewData(new StepEntity(curDate, curSteps));
		} else {
			today.setSteps(curSteps);
			stepDataDao.updateCurData(today);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}
}
