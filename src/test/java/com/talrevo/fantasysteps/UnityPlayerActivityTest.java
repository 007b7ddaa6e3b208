/*
 * Drives UnityPlayerActivity under Robolectric the way the app runs it. Each test binds a
 * StepService instance, builds the activity through its lifecycle, then feeds it location fixes,
 * sensor events, clicks and the calls the game makes. It checks the map markers, views and the
 * strings collected in UnityPlayer.messages. The helpers idle the main looper after each action so
 * posted work has run before any assertion. UnityPlayer.messages and PoiSearch.pois are static, so
 * setUp empties both before every test.
 */
package com.talrevo.fantasysteps;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.talrevo.fantasysteps.db.StepDataDao;
import com.talrevo.fantasysteps.service.StepService;
import com.talrevo.fantasysteps.utils.TimeUtil;
import com.talrevo.fantasysteps.wxapi.MyApplication;
import com.talrevo.fantasysteps.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What UnityPlayerActivity does, through the activity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	/**
	 * The exact text the activity sends when a location action is tried without a fix; count
	 * matches it in full.
	 */
	private static final String TIP = "UITip.showtip_ns(定位错误 请确认授权)";

	private Application app;
	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;
	/**
	 * Map of the activity's map view, read after launch for markers, circles and the camera.
	 */
	private AMap aMap;
	/**
	 * Requests captured by the recordWeixin proxy, in send order.
	 */
	private final List<BaseReq> sentToWeixin = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Both lists are static and outlive a test, so leftovers would otherwise change counts
		// such as count(TIP) or add POIs to a search.
		UnityPlayer.messages.clear();
		PoiSearch.pois.clear();
	}

	/** Launches the app with the step service bound, as Android would; locate grants the location permission. */
	private void launch(boolean locate) {
		if (locate) {
			// launch(false) leaves coarse location ungranted, which
			// afterAFailedFixSearchAndFindSelfOnlyShowTheTip relies on.
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		Intent intent = new Intent(app, StepService.class);
		StepService service = Robolectric.setupService(StepService.class);
		// The binder is registered before the activity is built, so the activity's bindService
		// connects to this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		activity = controller.get();
		// The map view's own AMap, so markers added by the activity are visible here.
		aMap = ((TextureMapView) activity.findViewById(R.id.map)).getMap();
		idle();
	}

	/** Launches, shows the map and gives a first fix at (30, 120). */
	private void launchAt30N120E() {
		launch(true);
		activity.ShowMap();
		idle();
		// Every test that uses this helper starts with the player at (30, 120), which the
		// distances worked out below rely on.
		fix(30, 120);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix through Android's LocationManager, which gives one each 10 s interval. */
	private void fix(double lat, double lng) {
		// Advancing 10 s first puts this fix in a new interval of the location request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current elapsed time, so the fix is as new as the clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		// Runs the callbacks the location manager posted to the main looper.
		idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the marker, then the button of its info window; gives the button's text. */
	private String tapInfoButton(Marker marker) {
		// Calls the activity's marker listener directly; the info window it opens holds the button
		// found next by id.
		activity.onMarkerClick(marker);
		Button button = (Button) activity.findViewById(R.id.buttonInfoWindow);
		String text = button.getText().toString();
		button.performClick();
		idle();
		return text;
	}

	private List<Marker> markers(String title) {
		List<Marker> found = new ArrayList<>();
		for (Marker marker : aMap.getMarkers()) {
			// Matches the whole title or its first field before a "|", so markers("事件") does not
			// pick up 事件目标 markers while markers("场景") finds "场景|Village|v1|村庄".
			if (marker.getTitle().equals(title) || marker.getTitle().startsWith(title + "|")) {
				found.add(marker);
			}
		}
		return found;
	}

	private View mapLayout() {
		// Visibility is read from the map view's parent layout, the view that ShowMap and CloseMap
		// are expected to toggle.
		return (View) activity.findViewById(R.id.map).getParent();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Exact matches only; the same call with other arguments does not count.
	 */
	private int count(String message) {
		int n = 0;
		for (String m : UnityPlayer.messages) {
			if (m.equals(message)) n++;
		}
		return n;
	}

	private static void assertAt(double lat, double lng, LatLng point) {
		// A tolerance of 1e-6 degrees is about 0.11 m of latitude.
		assertEquals(lat, point.latitude, 1e-6);
		assertEquals(lng, point.longitude, 1e-6);
	}

	/** Stands in for the WeChat API in MyApplication.sApi and records what is sent. */
	private void recordWeixin() {
		// Installed after launch, so this proxy is the API in place when the test calls into
		// WeChat; boolean methods give false and all others null.
		MyApplication.sApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (proxy, method, args) -> {
			if (method.getName().equals("sendReq")) sentToWeixin.add((BaseReq) args[0]);
			return method.getReturnType() == boolean.class ? false : null;
		});
	}

	@Test
	public void startShowsUnityWithTheMapHiddenAndStartsTheStepService() {
		launch(true);
		assertNotNull(MyApplication.sApi);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertEquals(View.INVISIBLE, mapLayout().getVisibility());
		// The activity is expected to have written this file to external storage during start.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "styledata/styledata.data").exists());
		// The activity is expected to start StepService as well as bind it once.
		assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void stepsFromTheSensorReachUnityAndAreStoredForToday() throws InterruptedException {
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensorManager).addSensor(counter);
		launch(true);
		// Readings 100 then 130: the first only sets the service's baseline, so today's count
		// becomes 30.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{100}).build());
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{130}).build());
		// The activity asks the service every 3 s.
		for (int i = 0; i < 50 && count("Step.GetStepCallBack(30)") == 0; i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(UnityPlayer.messages.contains("Step.GetStepCallBack(30)"));
		// The service saves on every event, so today's row already holds 30.
		assertEquals(30, new StepDataDao(app).getCurDataByDate(TimeUtil.getCurrentDate()).getSteps());
	}

	@Test
	public void showMapAndCloseMapShowTheMapAndRunLocation() {
		launch(true);
		activity.ShowMap();
		idle();
		assertEquals(View.VISIBLE, mapLayout().getVisibility());
		// ShowMap is expected to register exactly one location listener, and CloseMap to remove
		// it.
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
		activity.CloseMap();
		idle();
		assertEquals(View.INVISIBLE, mapLayout().getVisibility());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void fixesMoveThePlayerAndOnlyTheFirstCentresTheCamera() {
		launchAt30N120E();
		// The player marker, titled 自己, follows each fix while the camera keeps the first fix's
		// centre.
		assertAt(30, 120, markers("自己").get(0).getPosition());
		fix(30.01, 120.01);
		assertAt(30.01, 120.01, markers("自己").get(0).getPosition());
		assertAt(30, 120, aMap.getCameraPosition().target);
	}

	@Test
	public void afterAFailedFixSearchAndFindSelfOnlyShowTheTip() {
		// A POI is queued so that no scene marker proves the search was not run, not merely that
		// it found nothing.
		PoiSearch.pois.add(new PoiItem("f1", "110101", "Forest", new LatLonPoint(0, 0)));
		launch(false);
		CameraPosition camera = aMap.getCameraPosition();
		click(R.id.buttonsearch);
		click(R.id.buttonfindself);
		assertEquals(2, count(TIP));
		assertTrue(markers("场景").isEmpty());
		// The very same CameraPosition object shows the camera was not moved at all.
		assertSame(camera, aMap.getCameraPosition());
	}

	@Test
	public void searchPlacesNearbyScenesAndAnEnemyAndResetClearsThem() {
		// The village lies about 111 m north and the forest about 96 m east of (30, 120); the far
		// lake is 0.1° north, about 11 km.
		PoiSearch.pois.add(new PoiItem("v1", "010101", "Village", new LatLonPoint(30.001, 120)));
		PoiSearch.pois.add(new PoiItem("f1", "110101", "Forest", new LatLonPoint(30, 120.001)));
		PoiSearch.pois.add(new PoiItem("l1", "190205", "Far lake", new LatLonPoint(30.1, 120)));
		PoiSearch.pois.add(new PoiItem("s1", "060101", "Shop", new LatLonPoint(30, 120)));
		launchAt30N120E();
		click(R.id.buttonsearch);
		List<String> scenes = new ArrayList<>();
		for (Marker marker : markers("场景")) {
			// Titles ending in 酒馆 are left out, so only scenes made from POIs are compared, in the
			// order the POIs were queued.
			if (!marker.getTitle().endsWith("酒馆")) scenes.add(marker.getTitle());
		}
		// The shop and the far lake are expected to get no scene marker.
		assertEquals(Arrays.asList("场景|Village|v1|村庄", "场景|Forest|f1|森林"), scenes);
		// The forest's id goes out in WorldFind, and the search places one enemy.
		assertEquals(1, count("UITrain(Clone).WorldFind(30.0,120.0|!f1)"));
		assertEquals(1, markers("敌人").size());
		// A second search callback with code 1804 and no result must not send WorldFind again.
		activity.onPoiSearched(null, 1804);
		assertEquals(1, count("UITrain(Clone).WorldFind(30.0,120.0|!f1)"));
		click(R.id.buttonreset);
		assertTrue(markers("场景").isEmpty());
	}

	@Test
	public void aSecondTapWithinASecondDoesNothing() {
		launchAt30N120E();
		click(R.id.buttonsearch);
		// ButtonUtil ignores a tap on the same button under 1000 ms after the last accepted one,
		// and SystemClock.sleep advances Robolectric's clock: the tap at 100 ms is ignored, the
		// one at 1100 ms adds a second enemy.
		SystemClock.sleep(100);
		click(R.id.buttonsearch);
		assertEquals(1, markers("敌人").size());
		SystemClock.sleep(1000);
		click(R.id.buttonsearch);
		assertEquals(2, markers("敌人").size());
	}

	@Test
	public void findCountsACategoryStepsThroughItAndItsCheckboxHidesIt() {
		launchAt30N120E();
		// Two players, one at the player's own point and one about 1.1 km north.
		activity.addOtherPlayerPoint(1, 30, 120, "A", "");
		activity.addOtherPlayerPoint(2, 30.01f, 120, "B", "");
		click(R.id.buttonfind);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.findresult).getVisibility());
		assertEquals("2", text(R.id.PlayerNum));
		List<Marker> players = markers("冒险者");
		// Each click on the category moves the info window to the next player, in the order they
		// were added.
		click(R.id.Player);
		assertSame(players.get(0), aMap.getInfoWindowMarker());
		click(R.id.Player);
		assertSame(players.get(1), aMap.getInfoWindowMarker());
		// Once the checkbox is cleared, a player added afterwards is hidden too, so hiding covers
		// new markers as well.
		click(R.id.PlayerCB);
		activity.addOtherPlayerPoint(3, 30, 120.01f, "C", "");
		assertEquals(3, markers("冒险者").size());
		for (Marker marker : markers("冒险者")) {
			assertFalse(marker.isVisible());
		}
		activity.resetOtherPlayerPoint();
		assertTrue(markers("冒险者").isEmpty());
	}

	@Test
	public void findSelfCentresThePlayerAndClearsEnemies() {
		launchAt30N120E();
		activity.addWorldEnemy();
		Marker enemy = markers("敌人").get(0);
		// The camera is moved away first so that the re-centring on find-self can be seen.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(31, 121), 13, 30, 0)));
		click(R.id.buttonfindself);
		assertAt(30, 120, aMap.getCameraPosition().target);
		assertTrue(markers("敌人").isEmpty());
		// The removed enemy's icon is sampled and expected to be the same frame a second later, so
		// its animation no longer runs.
		Object frame = enemy.getOptions().getIcon();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(frame, enemy.getOptions().getIcon());
	}

	@Test
	public void sceneButtonsEnterTheVillageTheInnAndOtherScenes() {
		launchAt30N120E();
		activity.addScene("v1", "010101", "Village", 30.001, 120);
		activity.addScene("f1", "110101", "Forest", 30, 120.001);
		activity.addInn();
		// The info button's text names the action, 进入 for the village.
		assertEquals("进入", tapInfoButton(markers("场景|Village").get(0)));
		assertEquals(1, count("UITrain(Clone).villagescenein()"));
		// Matches a title equal to "场景|" or starting with "场景||"; the test expects this to be the
		// inn from addInn.
		tapInfoButton(markers("场景|").get(0));
		assertEquals(1, count("UITrain(Clone).ShowInn()"));
		// After entering the village and opening the inn, two 场景 markers remain of the three
		// added.
		assertEquals(2, markers("场景").size());
		tapInfoButton(markers("场景|Forest").get(0));
		// 0.001° of longitude at 30° N is about 96 m, shown as 0.10 km.
		assertEquals(1, count("UITrain(Clone).ShowSearchReady(1|Forest|距离0.10公里|f1|森林|123)"));
	}

	@Test
	public void boxBossAndEnemyButtonsOpenAndChallenge() {
		launchAt30N120E();
		// addBox is repeated until a box marker exists, since a single call may add none.
		while (markers("宝箱").isEmpty()) {
			activity.addBox();
		}
		assertEquals("打开", tapInfoButton(markers("宝箱").get(0)));
		// Opening the box sends some AddStepNum amount to the game and removes the box.
		assertTrue(UnityPlayer.messages.toString().contains("step_num.AddStepNum("));
		assertTrue(markers("宝箱").isEmpty());
		activity.addBoss("Dragon", 30.001f, 120f);
		assertEquals("挑战", tapInfoButton(markers("首领").get(0)));
		// Challenging the boss sends Challenge(2) and removes its marker; the world enemy below
		// sends Challenge(4).
		assertEquals(1, count("UITrain(Clone).Challenge(2)"));
		assertTrue(markers("首领").isEmpty());
		activity.addWorldEnemy();
		tapInfoButton(markers("敌人").get(0));
		assertEquals(1, count("UITrain(Clone).Challenge(4)"));
		assertTrue(markers("敌人").isEmpty());
	}

	@Test
	public void anEventIsViewedAndAcceptedAndItsTargetShowsInsideTheCircle() {
		launchAt30N120E();
		activity.EventPoint(1, "Wolves");
		assertEquals("查看", tapInfoButton(markers("事件").get(0)));
		// Viewing an event asks the game for its details and shows the event detail panel.
		assertEquals(1, count("UITrain(Clone).EventInfo(Wolves)"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.eventdetailframe).getVisibility());
		activity.SetEvent("Wolves", "Drive them off", "100");
		// Idles so that any work SetEvent posted has run before the accept button is clicked.
		idle();
		click(R.id.acceptevent);
		assertEquals(1, count("UITrain(Clone).ShowEvent(Wolves)"));
		assertTrue(markers("事件").isEmpty());
		// The accepted event's target is expected to be absent at the player's own point and to
		// appear after a fix 0.006° north, about 667 m away.
		activity.EventTarget("Wolves", 1);
		fix(30, 120);
		assertTrue(markers("事件目标").isEmpty());
		fix(30.006, 120);
		assertEquals("完成", tapInfoButton(markers("事件目标").get(0)));
		assertEquals(1, count("UITrain(Clone).FinishEvent(Wolves)"));
		assertTrue(markers("事件目标").isEmpty());
	}

	@Test
	public void aBossCountsDownAtItsSizeAndIsGoneAfter45Seconds() {
		launchAt30N120E();
		activity.addBoss("Dragon", 30.001f, 120f);
		// Two seconds in, the icon is a ninth of the screen width and the boss count reads 1;
		// after 46 s in all, both the marker and the count are gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(activity.SCREEN_WIDTH / 9, markers("首领").get(0).getOptions().getIcon().getBitmap().getWidth());
		assertEquals("1", text(R.id.BossNum));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
		assertTrue(markers("首领").isEmpty());
		assertEquals("0", text(R.id.BossNum));
	}

	@Test
	public void occupyInfoNamesTheHolderOfThatSceneOnly() {
		launchAt30N120E();
		activity.addScene("f1", "110101", "Forest", 30, 120.001);
		activity.addScene("c1", "190203", "Cave", 30.001, 120);
		// Two reports for the same scene: the later holder, Rival, is the one shown.
		activity.OccupyInfo("f1", 7, "Hero");
		activity.OccupyInfo("f1", 8, "Rival");
		activity.onMarkerClick(markers("场景|Forest").get(0));
		assertEquals("Rival", text(R.id.rolename));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rolename).getVisibility());
		// A scene with no report hides the name view.
		activity.onMarkerClick(markers("场景|Cave").get(0));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.rolename).getVisibility());
	}

	@Test
	public void aPlayersTaskIsShownAcceptedAndHidden() {
		launchAt30N120E();
		activity.addOtherPlayerPoint(1, 30, 120, "Alice", "");
		assertEquals("查看", tapInfoButton(markers("冒险者").get(0)));
		assertEquals(1, count("UITrain(Clone).PlayerTask(Alice)"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playertaskframe).getVisibility());
		activity.SetPlayerTask("Alice", 3, "Hunt", "Hunt a wolf", "50");
		// Idles so that any work SetPlayerTask posted has run before the detail text is read.
		idle();
		assertEquals("Hunt a wolf", text(R.id.taskdetail));
		click(R.id.acceptplayertask);
		assertEquals(1, count("UITrain(Clone).AcceptPlayerTask(Alice)"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.playertaskframe).getVisibility());
		click(R.id.hideplayertask);
		// Hiding the task panel clears the player name.
		assertEquals("", text(R.id.playername));
	}

	@Test
	public void panelsAndEventCallsFromUnity() {
		launchAt30N120E();
		click(R.id.buttonoccupy);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.occupydetailframe).getVisibility());
		click(R.id.hideoccupydetail);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.occupydetailframe).getVisibility());
		activity.CurHeroHP(0.5f);
		idle();
		// A hero HP of 0.5 is expected to show as 50 on the progress bar.
		assertEquals(50, ((ProgressBar) activity.findViewById(R.id.hp)).getProgress());
		activity.EventPoint(1, "Wolves");
		activity.EventPoint(1, "Wolves");
		// The same event sent twice gives one marker.
		assertEquals(1, markers("事件").size());
		activity.ResetEvent();
		idle();
		assertTrue(markers("事件").isEmpty());
		activity.EventTarget("Bandits", 3);
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(31, 121), 13, 30, 0)));
		activity.FindEventArea("Bandits");
		// The camera target is expected to be the circle's own centre object, not merely an equal
		// point.
		assertSame(aMap.getCircles().get(0).getCenter(), aMap.getCameraPosition().target);
	}

	@Test
	public void directionDistanceSkillAreaAndDeviceIdAnswerUnity() {
		launchAt30N120E();
		// From (30, 120), offsets of 0.01° give the compass names: north, east, southwest and
		// west.
		assertEquals("北方", activity.OrientationToSelf(30.01f, 120f));
		assertEquals("东方", activity.OrientationToSelf(30f, 120.01f));
		assertEquals("西南方", activity.OrientationToSelf(29.99f, 119.99f));
		assertEquals("西方", activity.OrientationToSelf(30f, 119.99f));
		activity.addScene("f1", "110101", "Forest", 30.01, 120);
		// 0.01° of latitude is about 1.11 km (6371 km × π/180 × 0.01 ≈ 1.112).
		assertEquals("1.11", activity.DistanceWithSelf(markers("场景").get(0)));
		List<LatLng> fan = activity.skillArea(new LatLng(30, 120), 90, 100).getPoints();
		// A 90° heading with a 100 m radius: 302 points, the first at the centre and index 151 due
		// east. One degree of longitude there is 6371000 × π/180 × cos 30° ≈ 96297 m, so 100 m is
		// about 0.00104°.
		assertEquals(302, fan.size());
		assertAt(30, 120, fan.get(0));
		assertAt(30, 120 + 100 / (6371000 * Math.PI / 180 * Math.cos(Math.toRadians(30))), fan.get(151));
		String id = activity.GetDeviceID();
		// The device id is expected to stay the same between calls.
		assertEquals(id, activity.GetDeviceID());
	}

	@Test
	public void weixinLoginSendsAnAuthRequestAndTheAnswerReachesUnity() {
		launch(true);
		recordWeixin();
		activity.WeixinLogin();
		// The login request asks for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) sentToWeixin.get(0)).scope);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp denied = new SendAuth.Resp();
		// An answer with error code -4 must not reach the game as a login success.
		denied.errCode = -4;
		entry.onResp(denied);
		assertFalse(UnityPlayer.messages.toString().contains("WeixinLoginSuccess"));
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "c0de";
		entry.onResp(resp);
		assertEquals(1, count("UILoginMenu(Clone).WeixinLoginSuccess(c0de)"));
		// After the successful answer, the entry activity is expected to close itself.
		assertTrue(entry.isFinishing());
		// With the static code cleared, a fresh entry activity given the same answer is still
		// expected to close.
		WXEntryActivity.mWeiXinCode = null;
		WXEntryActivity restarted = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		restarted.onResp(resp);
		assertTrue(restarted.isFinishing());
	}

	@Test
	public void weixinPaySendsTheOrderAndNothingForBrokenJson() {
		launch(true);
		recordWeixin();
		activity.WeixinPay("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
		PayReq req = (PayReq) sentToWeixin.get(0);
		// The order's fields are copied into the PayReq, package into packageValue.
		assertEquals("pp", req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		activity.WeixinPay("not an order");
		// Text that is not JSON sends nothing, so the count stays at 1.
		assertEquals(1, sentToWeixin.size());
	}

	@Test
	public void lifecycleKeysAndTouchesReachUnityAndDestroyStopsTheServices() {
		launch(true);
		activity.ShowMap();
		idle();
		controller.pause().resume();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// A key press and a touch reaching the activity are both expected to be reported as
		// handled.
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		Marker self = markers("自己").get(0);
		controller.pause().stop().destroy();
		// Destroy is expected to unbind the one step service connection and remove the location
		// listener.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		Object frame = self.getOptions().getIcon();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The player marker's icon is expected to be the same frame a second after destroy, so its
		// animation stopped.
		assertSame(frame, self.getOptions().getIcon());
	}
}
