/*
 * Reports whether the device can count steps, in two ways: the instance method asks the package
 * manager for the step-counter system feature, and the static overload looks up default step
 * counter and step detector sensors. The constructor runs the feature check once and stores the
 * answer in hasSensor.
 */
package com.talrevo.fantasysteps.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class StepCountCheckUtil {
	private Context context;

	private boolean hasSensor;

	public StepCountCheckUtil(Context context) {
		this.context = context;
		this.hasSensor = isSupportStepCountSensor();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean isSupportStepCountSensor() {
		PackageManager packageManager = context.getPackageManager();

		return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isSupportStepCountSensor(Context context) {
		// 获取传感器管理器的实例
		SensorManager sensorManager = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);

		// 19: 计步器, 18: 步伐检测器
		Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		// Either one being present counts as support.
		Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		// A step detector alone yields true here, though the instance check asks only about the
		// counter.
		return countSensor != null || detectorSensor != null;

	}
}
