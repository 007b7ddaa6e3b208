/*
 * Runs a Unity player as the activity's content and lays a map screen over it, filling the map
 * with markers from a nearby place search, from random placement around the player and from public
 * methods that take game data. Markers are kept in five category groups in searchResults, and one
 * shared info window, rebuilt by render() for whichever marker is shown, carries the button that
 * sends the matching message to Unity. Location fixes move the player's marker and reveal event
 * targets when the player walks into an event circle. A bound StepService is asked for the step
 * count every 3 seconds through Messengers, and each reply is passed on to Unity. View work that
 * may come from other callers is posted to one Handler so it runs on the UI thread.
 */
package com.talrevo.fantasysteps;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talrevo.fantasysteps.bean.StepEntity;
import com.talrevo.fantasysteps.db.StepDataDao;
import com.talrevo.fantasysteps.service.StepService;
import com.talrevo.fantasysteps.utils.ButtonUtil;
import com.talrevo.fantasysteps.utils.DeviceUuidFactory;
import com.talrevo.fantasysteps.utils.TimeUtil;
import com.talrevo.fantasysteps.wxapi.MyApplication;
import com.talrevo.fantasysteps.wxapi.WXEntryActivity;
import com.talrevo.fantasysteps.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own location source and location listener, map-click and marker-click
 * listener, info-window adapter, place-search listener and Handler.Callback for step replies, so
 * all of these callbacks share the fields below.
 */
public class UnityPlayerActivity extends Activity implements LocationSource, AMapLocationListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener,PoiSearch.OnPoiSearchListener,Handler.Callback{

	/**
	 * Created anew in each onCreate and quit in onDestroy; the inflated map layout is added into
	 * it as a child view.
	 */
	protected static UnityPlayer mUnityPlayer;

	// 地图相关
	private TextureMapView mMapView = null;
	private AMap aMap = null;

	/**
	 * Set by activate() and cleared by deactivate(); onLocationChanged ignores fixes while it is
	 * null.
	 */
	LocationSource.OnLocationChangedListener mListener;
	/**
	 * Built lazily in activate(), destroyed and set to null in deactivate(); ShowMap and CloseMap
	 * start and stop it.
	 */
	AMapLocationClient mlocationClient;
	AMapLocationClientOption mLocationOption;
	/**
	 * The player's own marker, titled "自己", which render() recognises to show only the HP bar. Its
	 * position changes on each successful fix and is the origin for every random placement and
	 * distance.
	 */
	private Marker mylocationmarker;

	/**
	 * Filled by InitSearchResultBtn in a fixed order that every get(n) below relies on: 0 scenes
	 * and inns, 1 boxes, 2 bosses, 3 other players, 4 events.
	 */
	private List<SearchResult> searchResults = new ArrayList<>();
	/**
	 * One marker category plus its row in the find-result panel: the button steps through the
	 * markers, the checkbox shows or hides them and num shows how many there are.
	 */
	private class SearchResult{
		ArrayList<Marker> markers;
		Button button;
		CheckBox checkbox;
		TextView num;
		/**
		 * Index of the next marker the category button focuses; the click handler wraps it to 0
		 * once it passes the end, so with 3 markers clicks visit 0, 1, 2, 0.
		 */
		int curid;

		/**
		 * A new marker takes the checkbox state, so a hidden category stays hidden when a search
		 * adds to it.
		 */
		void add(Marker marker){
			markers.add(marker);
			marker.setVisible(checkbox.isChecked());
		}

		/**
		 * Drops the marker from the list and from the map.
		 */
		void remove(Marker marker){
			markers.remove(marker);
			marker.remove();
		}

		void removeAll(){
			// Each pass removes index 0 and then i-- brings i back to 0 after the increment, so
			// the loop runs until the list is empty; 3 markers take three passes.
			for (int i = 0; i < markers.size(); i++) {
				remove(markers.get(i));
				i--;
			}
		}

		/**
		 * Writes the marker count as text; UpdateFindButton posts this for all five groups.
		 */
		void update(){
			num.setText(markers.size() > 0 ? ("" + markers.size()) : "0");
		}

		/**
		 * Hiding also closes any open info window on those markers; afterwards the player's own
		 * info window is shown again and a frame is redrawn.
		 */
		void seeAll(boolean b){
			for (int i = 0; i < markers.size(); i++) {
				if(!b) markers.get(i).hideInfoWindow();
				markers.get(i).setVisible(b);
			}
			mylocationmarker.showInfoWindow();
			aMap.runOnDrawFrame();
		}

		/**
		 * Compares against the snippet of the options each marker was built with; EventPoint uses
		 * it to skip a second marker for the same event name.
		 */
		boolean exist(String snippet){
			boolean re = false;
			for (int i = 0; i < markers.size(); i++) {
				if(markers.get(i).getOptions().getSnippet().equals(snippet)){
					re = true;
					break;
				}
			}
			return re;
		}
	}

	private int curenemyid = 0;
	/**
	 * A wandering enemy from addWorldEnemy; remove() takes only its marker off the map.
	 */
	private class Enemy{
		Marker EnemyMarker;
		Polygon EnemySkillArea;
		void remove(){
			EnemyMarker.remove();
		}
	}

	/**
	 * Created while the activity is constructed, on the UI thread, so every post below runs there;
	 * onDestroy clears it, which stops boss countdowns and marker animations.
	 */
	private Handler handler = new Handler();

	/**
	 * Screen size in pixels, read in onCreate. Icons and buttons are sized as fractions of the
	 * width, e.g. a width of 1080 gives 120-pixel icons (width/9) and 180-pixel buttons (width/6).
	 */
	public int SCREEN_HIGHT = 0;
	public int SCREEN_WIDTH = 0;

	/**
	 * Asked for at runtime on API 23 and later by startRequestPermission.
	 */
	private String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};

	private View map;

	private ArrayList<Enemy> WorldEnemy;

	/**
	 * False until the first successful fix has centred the camera; later fixes only move the
	 * marker.
	 */
	private boolean first = false;
	/**
	 * One view reused for every marker's info window; render() rewrites it each time it is drawn.
	 */
	View infoWindow = null;

	/**
	 * Bound by render() to the bar inside the shared info window and written by CurHeroHP; null
	 * until an info window has been drawn.
	 */
	private ProgressBar hp;

	private TextView PlayerName;
	private TextView TaskDetail;
	private TextView TaskReward;
	private TextView EventName;
	private TextView EventDetail;
	private TextView EventReward;
	private View occupydetail;
	private Button buttonoccupy;
	private Button buttonsearch;
	private Button buttonreset;
	private Button buttonfind;
	private Button buttonfindself;
	private View OccupyScene;
	private View findresult;
	private View playertask;
	private View eventdetail;

	private Button acceptplayertask;
	private Button hideplayertask;
	private Button hideoccupydetail;
	private Button acceptevent;

	private Button hideeventdetail;

	/**
	 * Result of bindService; onDestroy unbinds only when it is true.
	 */
	private boolean isBind = false;
	/**
	 * Day the step counts belong to; handleMessage passes steps on only while this still equals
	 * today's date, and a rebind resets it.
	 */
	private String curDate;  //当前日期
	private StepDataDao stepDataDao;
	//获取到的步数
	private int curSteps;
	private List<StepEntity> stepEntityList = new ArrayList<>();
	//用于计时的时间
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Service-side Messenger, rebuilt from the binder on every timer tick.
	 */
	private Messenger messenger;

	/**
	 * Replies from StepService arrive here and go to handleMessage on this thread.
	 */
	private Messenger mGetReplyMessenger = new Messenger(new Handler(this));

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		//Activity与Service连接成功时回调该方法
		public void onServiceConnected(ComponentName componentName, final IBinder iBinder) {

			// Once connected, a timer asks for the step count every 3000 ms starting at once: each
			// tick sends what=0 with replyTo set so the service can answer with a what=1 message
			// carrying "steps".
			timerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						messenger = new Messenger(iBinder);
						Message msg = Message.obtain(null, 0);
						msg.replyTo = mGetReplyMessenger;
						messenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 0, 3000);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// On disconnect, polling stops, the records and date are reloaded and the service is
			// bound again, so polling resumes at the next onServiceConnected.
			timer.cancel();
			getRecordList();
			curDate = TimeUtil.getCurrentDate();
			setupService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so it comes first,
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//设置统计场景类型
		MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_GAME);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HIGHT = dm.heightPixels;

		// The window format is set before the Unity player becomes the content view.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		// The Unity view is the whole content; the map layout is inflated separately and added
		// into it further down.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);

		// 初始化地图
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		map = inflater.inflate(R.layout.map,null);
		mMapView = map.findViewById(R.id.map);

		aMap = mMapView.getMap();

		aMap.setRenderFps(20);
		aMap.setRenderMode(0);
		aMap.setMinZoomLevel(10);

		// The style file is copied from assets to external storage (copy skips an existing file)
		// and the map is pointed at the same path, so both paths must stay equal.
		copy(getApplicationContext(), "styledata/styledata.data",Environment.getExternalStorageDirectory().getPath()+"/styledata/","styledata.data");
		aMap.setCustomMapStylePath(Environment.getExternalStorageDirectory().getPath() + "/styledata/styledata.data");
		aMap.setMapCustomEnable(true);

		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);

		aMap.getUiSettings().setTiltGesturesEnabled(false);  //禁用倾斜手势
		aMap.getUiSettings().setZoomControlsEnabled(false);  //隐藏缩放按钮
		aMap.getUiSettings().setRotateGesturesEnabled(false);  //禁用旋转手势
		aMap.getUiSettings().setLogoBottomMargin(-50);
		aMap.showBuildings(false);  //隐藏建筑物
		aMap.showMapText(false);  //隐藏文字

		// Only coarse location is asked for, and the result is not awaited; the search and
		// find-self buttons check LocationState before acting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkLocationPermission = getApplicationContext().checkSelfPermission(permissions[0]);
			if(checkLocationPermission != PackageManager.PERMISSION_GRANTED){
				startRequestPermission();
			}
		}

		// Step records and curDate are loaded before binding, so handleMessage has a date to
		// compare against when the first reply comes.
		getRecordList();
		curDate = TimeUtil.getCurrentDate();
		setupService();

		// As a LocationSource, this activity is what the map asks to start locating once the
		// location layer is enabled; activate() then builds and starts the location client.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		// Anchored at bottom centre and drawn above enemies (zIndex 10 against their 9). It cycles
		// four frames "jeffrey_front_0" to "jeffrey_front_3" sized width/9 by width*14/90, e.g.
		// 120 by 168 pixels at a width of 1080.
		mylocationmarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,1.0f).title("自己").zIndex(10.0f));
		MarkerAnim(mylocationmarker,"jeffrey_front_",4,SCREEN_WIDTH/9,SCREEN_WIDTH*14/90);
		mylocationmarker.showInfoWindow();

		mMapView.onCreate(savedInstanceState);
		// CloseMap only posts its work, so the map is hidden once onCreate has returned; its
		// runnable uses mlocationClient, which only activate() creates.
		CloseMap();

		playertask = map.findViewById(R.id.playertaskframe);
		eventdetail = map.findViewById(R.id.eventdetailframe);
		occupydetail = map.findViewById(R.id.occupydetailframe);

		// The Hide and Accept methods only attach click listeners, so each must run after its
		// button has been looked up.
		hideplayertask = map.findViewById(R.id.hideplayertask);
		HidePlayerTask();

		hideeventdetail = map.findViewById(R.id.hideeventdetail);
		HideEventDetail();

		hideoccupydetail = map.findViewById(R.id.hideoccupydetail);
		HideOccupyDetail();

		acceptplayertask = map.findViewById(R.id.acceptplayertask);
		AcceptPlayerTask();

		acceptevent = map.findViewById(R.id.acceptevent);
		AcceptEvent();

		// findresult must be assigned before InitSearchResultBtn, which looks up the category rows
		// inside it.
		findresult = map.findViewById(R.id.findresult);

		PlayerName = map.findViewById(R.id.playername);
		TaskDetail = map.findViewById(R.id.taskdetail);
		TaskReward = map.findViewById(R.id.taskreward);

		EventName = map.findViewById(R.id.eventname);
		EventDetail = map.findViewById(R.id.eventdetail);
		EventReward = map.findViewById(R.id.eventreward);

		playertask.setVisibility(View.INVISIBLE);
		findresult.setVisibility(View.INVISIBLE);
		occupydetail.setVisibility(View.INVISIBLE);
		eventdetail.setVisibility(View.INVISIBLE);

		mUnityPlayer.addView(map);

		InitSearchResultBtn();

		EventOverlayList = new ArrayList<>();
		WorldEnemy = new ArrayList<>();

		// These buttons live in the map layout, and findViewById on the activity reaches them only
		// because the map was added to the Unity view above.
		buttonoccupy = findViewById(R.id.buttonoccupy);
		// Buttons are width/6 squares; their top margins are fractions of a band 0.448 of the
		// screen height, e.g. at 1920 pixels the band is 860 and the search button sits 17 pixels
		// down.
		RelativeLayout.LayoutParams bo = new RelativeLayout.LayoutParams(SCREEN_WIDTH / 6, SCREEN_WIDTH / 6);
		bo.leftMargin = 0;
		bo.topMargin = 0;
		buttonoccupy.setLayoutParams(bo);

		OccupyScene = findViewById(R.id.occupyscene);
		// The occupy strip is a quarter of that band in height, 215 pixels at a screen height of
		// 1920.
		LinearLayout.LayoutParams od = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(SCREEN_HIGHT*0.448f*0.25f));
		OccupyScene.setLayoutParams(od);

		buttonoccupy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicks act only when ButtonUtil.isFastDoubleClick returns false for this
				// button's id.
				if(!ButtonUtil.isFastDoubleClick(R.id.buttonoccupy)){
					ShowOccupyDetail();
				}
			}
		});

		buttonsearch = findViewById(R.id.buttonsearch);
		RelativeLayout.LayoutParams bs = new RelativeLayout.LayoutParams(SCREEN_WIDTH / 6, SCREEN_WIDTH / 6);
		bs.leftMargin = (int)(SCREEN_WIDTH*0.75f);
		bs.topMargin = (int)(SCREEN_HIGHT*0.448f*0.02f);
		buttonsearch.setLayoutParams(bs);
		buttonsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// LocationState 0 means the last fix had no error, and it is also 0 before any
				// fix. A search clears all five groups and then searches around the camera target.
				if(LocationState == 0){
					if(!ButtonUtil.isFastDoubleClick(R.id.buttonsearch)){
						ResetSearch();
						POIAroundSearch();
					}
				}
				else{
					UnityPlayer.UnitySendMessage("UITip","showtip_ns","定位错误 请确认授权");
				}
			}
		});

		buttonreset = findViewById(R.id.buttonreset);
		RelativeLayout.LayoutParams br = new RelativeLayout.LayoutParams(SCREEN_WIDTH / 6, SCREEN_WIDTH / 6);
		br.leftMargin = (int)(SCREEN_WIDTH*0.783f);
		br.topMargin = (int)(SCREEN_HIGHT*0.448f*0.24f);
		buttonreset.setLayoutParams(br);
		buttonreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!ButtonUtil.isFastDoubleClick(R.id.buttonreset)){
					UnityPlayer.UnitySendMessage("UITip","showtip_ns","重置搜索");
					ResetSearch();
				}
			}
		});

		buttonfindself = findViewById(R.id.buttonfindself);
		RelativeLayout.LayoutParams bfs = new RelativeLayout.LayoutParams(SCREEN_WIDTH / 6, SCREEN_WIDTH / 6);
		bfs.leftMargin = (int)(SCREEN_WIDTH*0.85f);
		bfs.topMargin = (int)(SCREEN_HIGHT*0.448f*0.68f);
		buttonfindself.setLayoutParams(bfs);
		buttonfindself.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(LocationState == 0){
					if(!ButtonUtil.isFastDoubleClick(R.id.buttonfindself)){
						// Centres on the player at zoom 16 with tilt 30 and takes every wandering
						// enemy off the map and out of WorldEnemy.
						aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mylocationmarker.getPosition(), 16, 30, 0)));
						mylocationmarker.showInfoWindow();

						for (int i = 0; i < WorldEnemy.size(); i++) {
							WorldEnemy.get(i).remove();
						}
						WorldEnemy.clear();
					}
				}
				else{
					UnityPlayer.UnitySendMessage("UITip","showtip_ns","定位错误 请确认授权");
				}
			}
		});

		buttonfind = findViewById(R.id.buttonfind);
		RelativeLayout.LayoutParams bf = new RelativeLayout.LayoutParams(SCREEN_WIDTH / 6, SCREEN_WIDTH / 6);
		bf.leftMargin = (int)(SCREEN_WIDTH*0.816f);
		bf.topMargin = (int)(SCREEN_HIGHT*0.448f*0.46f);
		buttonfind.setLayoutParams(bf);
		buttonfind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!ButtonUtil.isFastDoubleClick(R.id.buttonfind)){
					// Hides the map buttons, refreshes the counts and opens the find-result panel;
					// a tap on the map in onMapClick closes it again.
					SetMapBtnState(false);
					UpdateFindButton();
					findresult.setVisibility(View.VISIBLE);
				}
			}
		});


		mUnityPlayer.requestFocus();

	}

	/**
	 * Builds the five category groups in the fixed index order that the rest of the class uses.
	 */
	private void InitSearchResultBtn(){

		for (int i = 0; i < 5; i++) {
			final SearchResult sr = new SearchResult();
			sr.curid = 0;
			sr.markers = new ArrayList<>();
			if(i == 0){
				sr.checkbox = findresult.findViewById(R.id.SceneCB);
				sr.button = findresult.findViewById(R.id.Scene);
				sr.button.setText("场景");
				sr.num = findresult.findViewById(R.id.SceneNum);
			}
			else if(i == 1){
				sr.checkbox = findresult.findViewById(R.id.BoxCB);
				sr.button = findresult.findViewById(R.id.Box);
				sr.button.setText("宝箱");
				sr.num = findresult.findViewById(R.id.BoxNum);
			}
			else if(i == 2){
				sr.checkbox = findresult.findViewById(R.id.BossCB);
				sr.button = findresult.findViewById(R.id.Boss);
				sr.button.setText("首领");
				sr.num = findresult.findViewById(R.id.BossNum);
			}
			else if(i == 3){
				sr.checkbox = findresult.findViewById(R.id.PlayerCB);
				sr.button = findresult.findViewById(R.id.Player);
				sr.button.setText("玩家");
				sr.num = findresult.findViewById(R.id.PlayerNum);
			}
			else if(i == 4){
				sr.checkbox = findresult.findViewById(R.id.EventCB);
				sr.button = findresult.findViewById(R.id.Event);
				sr.button.setText("事件");
				sr.num = findresult.findViewById(R.id.EventNum);
			}

			// The checkbox is checked before its listener is attached, so setup does not trigger
			// seeAll.
			sr.checkbox.setChecked(true);

			// Each click focuses the next marker of the category as if it had been tapped.
			sr.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(sr.markers.size() > 0){
						if(sr.curid >= sr.markers.size()) sr.curid = 0;
						Marker marker = sr.markers.get(sr.curid);
						onMarkerClick(marker);
						sr.curid++;
					}
				}
			});

			sr.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					sr.seeAll(b);
				}
			});

			searchResults.add(sr);
		}

	}

	/**
	 * Empty keyword and city code with the four type codes that addScene maps to scene kinds; the
	 * first page of 20 results within 2000 metres of the camera target, not the player. The search
	 * is asynchronous and its result arrives in onPoiSearched.
	 */
	public void POIAroundSearch(){

		String keyWord = "";
		String typeCode = "010101|110101|190205|190203";
		String cityCode = "";

		PoiSearch.Query query = new PoiSearch.Query(keyWord, typeCode, cityCode);
		query.setPageSize(20);
		query.setPageNum(0);

		PoiSearch poiSearch = new PoiSearch(UnityPlayerActivity.this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude), 2000));

		poiSearch.setOnPoiSearchListener(this);  //设置数据返回监听器

		poiSearch.searchPOIAsyn();
	}

	//解析周边查询返回的数据
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any result code other than 1000 is ignored.
		if(rCode != 1000) return;
		ArrayList<PoiItem> poiItems = result.getPois();

		// Every result becomes a scene marker, but only ids whose type is not "010101" are
		// collected, each prefixed with "!".
		String poiuistr = "";

		for (int i = 0; i < poiItems.size(); i++) {
			if(!poiItems.get(i).getTypeCode().equals("010101")){
				poiuistr += "!" + poiItems.get(i).getPoiId();
			}
			addScene(poiItems.get(i).getPoiId(),poiItems.get(i).getTypeCode(),poiItems.get(i).getTitle(),poiItems.get(i).getLatLonPoint().getLatitude(),poiItems.get(i).getLatLonPoint().getLongitude());
		}

		Random random = new Random();
		// nextInt(100) <= 20 holds for 0 through 20, 21 of the 100 values, so about one search in
		// five also places an inn.
		if(random.nextInt(100) <= 20){
			addInn();
		}

		addWorldEnemy();

		// Sent to Unity as "lat,lng|" plus the collected ids with the camera target as floats,
		// e.g. "30.25,120.15|!a!b".
		String str = ((float)aMap.getCameraPosition().target.latitude + "," + (float)aMap.getCameraPosition().target.longitude + "|" + poiuistr);

		UnityPlayer.UnitySendMessage("UITrain(Clone)","WorldFind",str);
		UpdateFindButton();
	}

	//添加场景
	public void addScene(String uid,String type,String areaname,double lat,double lng){
		// Scene titles are "场景|name|id|kind"; render, EnterScene and OccupyInfo split on "|" and
		// read the parts by position, so this order must hold. An unknown type leaves kind empty
		// and the icon id 0.
		LatLng latLng = new LatLng(lat,lng);
		String sntstr = "";
		int iconid = 0;
		if(type.equals("010101")){
			sntstr = "村庄";
			iconid = R.drawable.village;
			UnityPlayer.UnitySendMessage("UITrain(Clone)","ShowVillageBtn","");
		}
		else if(type.equals("110101")){
			sntstr = "森林";
			iconid = R.drawable.forest;
		}
		else if(type.equals("190205")){
			sntstr = "湖泊";
			iconid = R.drawable.lake;
		}
		else if(type.equals("190203")){
			sntstr = "山洞";
			iconid = R.drawable.cave;
		}

		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title("场景"+"|"+areaname+"|"+uid+"|"+sntstr)
				.icon(BitmapDescriptorFactory.fromBitmap(ChangeSizeByScreen(iconid,SCREEN_WIDTH/9,SCREEN_WIDTH/9)))
				.anchor(0.5f,0.5f));
		searchResults.get(0).add(marker);
	}

	//添加酒馆
	public void addInn(){
		// Placed within 0.003 degrees of the player on each axis; the title "场景|||酒馆" splits into
		// four parts with an empty name and id, so render reads its kind from parts[3] like any
		// other scene.
		LatLng latLng = new LatLng(mylocationmarker.getPosition().latitude + Random1000()*0.003, mylocationmarker.getPosition().longitude + Random1000()*0.003);
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
				.title("场景"+"|"+"|"+"|"+"酒馆")
				.icon(BitmapDescriptorFactory.fromBitmap(ChangeSizeByScreen(R.drawable.inn,SCREEN_WIDTH/9,SCREEN_WIDTH/9)))
				.anchor(0.5f,0.5f));
		searchResults.get(0).add(marker);
	}

	//添加宝箱
	public void addBox(){
		// nextInt(101) yields 0 to 100: 0-4 a shining box, 5-9 a normal box, 10-19 a small box,
		// and the other 81 values remove the marker again, so most calls add nothing.
		LatLng latLng = new LatLng(mylocationmarker.getPosition().latitude + Random1000()*0.006, mylocationmarker.getPosition().longitude + Random1000()*0.006);
		Random random = new Random();
		int boxpercent = random.nextInt(101);
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title("宝箱"));

		if(boxpercent < 5){
			marker.setSnippet("闪光的宝箱");
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.box3));
			searchResults.get(1).add(marker);
		}
		else if(boxpercent >= 5 && boxpercent < 10){
			marker.setSnippet("宝箱");
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.box2));
			searchResults.get(1).add(marker);
		}
		else if(boxpercent >= 10 && boxpercent < 20){
			marker.setSnippet("小宝箱");
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.box1));
			searchResults.get(1).add(marker);
		}
		else{marker.remove();}

	}

	//添加首领
	public void addBoss(String BossName, float px, float py){
		// px is taken as latitude and py as longitude; the icon is the boss layout drawn at
		// width/9 by width/6, with a width/24 timer strip.
		LatLng latLng = new LatLng(px, py);
		final Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title("首领").snippet(BossName).anchor(0.5f,0.8f));
		final View boss = LayoutInflater.from(this).inflate(R.layout.boss,null);
		boss.setLayoutParams(new RelativeLayout.LayoutParams(SCREEN_WIDTH / 9, SCREEN_WIDTH / 6));
		boss.findViewById(R.id.bossicon).setLayoutParams(new RelativeLayout.LayoutParams(SCREEN_WIDTH / 9, SCREEN_WIDTH / 9));
		Button durtime = boss.findViewById(R.id.durTime);
		durtime.setLayoutParams(new RelativeLayout.LayoutParams(SCREEN_WIDTH / 9, SCREEN_WIDTH / 24));
		marker.setIcon(BitmapDescriptorFactory.fromView(boss));

		searchResults.get(2).add(marker);
		UpdateFindButton();

		// The boss lasts 45000 ms; each tick inflates a fresh layout showing the time left and
		// sets it as the marker icon.
		int Time = 45000;
		final Date endDate = new Date(System.currentTimeMillis() + Time);
		Runnable runnable = new Runnable() {
			long diff;
			@Override
			public void run() {
				Date curDate = new Date(System.currentTimeMillis());
				diff = endDate.getTime() - curDate.getTime();
				View boss = LayoutInflater.from(getApplicationContext()).inflate(R.layout.boss,null);
				boss.setLayoutParams(new RelativeLayout.LayoutParams(SCREEN_WIDTH / 9, SCREEN_WIDTH / 6));
				boss.findViewById(R.id.bossicon).setLayoutParams(new RelativeLayout.LayoutParams(SCREEN_WIDTH / 9, SCREEN_WIDTH / 9));
				Button durtime = boss.findViewById(R.id.durTime);
				durtime.setLayoutParams(new RelativeLayout.LayoutParams(SCREEN_WIDTH / 9, SCREEN_WIDTH / 24));
				// The largest whole unit is shown, so a 45 second boss only ever shows seconds,
				// starting at 45; once less than a second remains the marker is removed from its
				// group and the map.
				if ((diff / (1000 * 60 * 60)) >= 1) {
					durtime.setText(getString(R.string.hour,diff / (1000 * 60 * 60)));
				}
				else if((diff / (1000 * 60)) >= 1){
					durtime.setText(getString(R.string.minute,diff / (1000 * 60)));
				}
				else if((diff / 1000) >= 1){
					durtime.setText(getString(R.string.second,diff / 1000));
				}
				else{
					searchResults.get(2).remove(marker);
					handler.removeCallbacks(this);
					UpdateFindButton();
				}

				marker.setIcon(BitmapDescriptorFactory.fromView(boss));
				// Reposts while at least one whole second is left: at 1500 ms left 1500/1000 is 1
				// and it runs again, at 800 ms it stops.
				if (diff / 1000 > 0) {
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.post(runnable);
	}

	//添加世界敌人
	public void addWorldEnemy(){
		// Places one enemy within 0.006 degrees of the player on each axis.
		double mylat = mylocationmarker.getPosition().latitude;
		double mylon = mylocationmarker.getPosition().longitude;
		double lat = mylat + 0.006 * Random1000();
		double lon = mylon + 0.006 * Random1000();

		// ang is the bearing from player to enemy, clockwise from north: atan(|dlon|/|dlat|) for
		// the first quadrant, then reflected per quadrant. With dlat +0.003 and dlon +0.003 it is
		// 45; with dlat -0.003 and dlon +0.003 it is 135.
		double ang = 180 / Math.PI * Math.atan(Math.abs(lon - mylon)/Math.abs(lat - mylat));

		if(lat > mylat && lon > mylon){}
		else if(lat < mylat && lon > mylon){
			ang = 180 - ang;
		}
		else if(lat < mylat && lon < mylon){
			ang = ang + 180;
		}
		else if(lat > mylat && lon < mylon){
			ang = 360 - ang;
		}

		// Adding 180 turns it into the bearing from the enemy back to the player: 45 becomes 225
		// and 300 becomes 480, then 120; exactly 360 stays 360.
		ang += 180;
		if(ang > 360){
			ang = ang % 360;
		}

		// Anchored at bottom centre just below the player's zIndex, cycling four frames
		// "spiderking_idle_0" to "spiderking_idle_3" sized width/5 by width/10.
		Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).anchor(0.5f,1f).title("敌人").snippet("蜘蛛").zIndex(9.0f));
		Enemy enemy = new Enemy();
		enemy.EnemyMarker = marker;
		WorldEnemy.add(enemy);

		MarkerAnim(marker,"spiderking_idle_",4,SCREEN_WIDTH/5,SCREEN_WIDTH/10);
	}

	/**
	 * Builds a fan: the apex at point plus an arc from angle-15 to angle+15 degrees, one vertex
	 * per 0.1 degree. For angle 90, i runs from 750 to 1050, giving 301 arc vertices.
	 */
	public PolygonOptions skillArea(LatLng point, double angle, double radius){
		int start = (int)(angle - 15);
		int end = (int)(angle + 15);
		PolygonOptions polygonOptions = new PolygonOptions();
		polygonOptions.add(point);

		// Metres per degree on each axis, measured over a 0.1-degree step and multiplied by 10;
		// dividing the radius by them turns metres into degrees, e.g. about 111000 metres per
		// degree of latitude makes 111 metres about 0.001 degrees.
		float latConv = AMapUtils.calculateLineDistance(point, new LatLng(point.latitude + 0.1, point.longitude)) * 10;
		float lngConv = AMapUtils.calculateLineDistance(point, new LatLng(point.latitude, point.longitude + 0.1)) * 10;
		for (int i = start * 10; i <= end * 10; i++) {
			// Cosine goes on latitude and sine on longitude, so the angle is measured clockwise
			// from north, the same way as the bearing in addWorldEnemy. radius is in metres.
			float lat = (float) (Math.cos(Math.PI * i * 0.1 / 180) * radius / latConv);
			float lng = (float) (Math.sin(Math.PI * i * 0.1 / 180) * radius / lngConv);
			polygonOptions.add(new LatLng(point.latitude + lat, point.longitude + lng));
		}
		// No outline, and the fill colour is half transparent (alpha 127).
		polygonOptions.strokeWidth(0).fillColor(Color.argb(127,136,37,7));
		return polygonOptions;
	}

	/**
	 * A target circle waiting for the player to walk in, the event name it belongs to, and the
	 * options for the target marker revealed at that moment.
	 */
	public class EventOverlay{
		Circle EventCircle;
		String EventName;
		MarkerOptions EventTarget;
	}
	private ArrayList<EventOverlay> EventOverlayList;

	public void addOtherPlayerPoint(int roleid,float px, float py,String rolename,String roleicon){
		// Jittered by up to 0.0001 degrees per axis so players reported at the same spot do not
		// sit exactly on top of each other; the icon is role2 at half size centred on the player
		// frame.
		LatLng latLng = new LatLng(px + 0.0001 * Random1000(), py + 0.0001 * Random1000());
		Marker marker = aMap.addMarker(new MarkerOptions()
				.position(latLng).title("冒险者").snippet(rolename)
				.icon(BitmapDescriptorFactory.fromBitmap(mergeBitmap(ChangeSizeByScreen(R.drawable.player,SCREEN_WIDTH/9,SCREEN_WIDTH/9),ChangeSizeByScreen(R.drawable.role2,SCREEN_WIDTH/18,SCREEN_WIDTH/18))))
				.anchor(0.5f,0.5f));

		searchResults.get(3).add(marker);
		UpdateFindButton();
	}


	/**
	 * Scales to exactly width by hight without keeping the aspect ratio: a 200 by 100 bitmap asked
	 * for 120 by 120 scales by 0.6 and 1.2, with filtering on.
	 */
	public Bitmap ChangeSizeByScreen(int id,int width,int hight){

		Bitmap bitMap = BitmapDescriptorFactory.fromResource(id).getBitmap();

		int bitmapWidth = bitMap.getWidth();
		int bitmapHeight = bitMap.getHeight();

		float scaleWidth = ((float) width) / bitmapWidth;
		float scaleHeight = ((float) hight) / bitmapHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitMap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
	}

	//查询周边POI详细信息
	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}


	@Override
	protected void onDestroy() {

		// Falls back to a view lookup if the field was never set.
		if(mMapView == null){
			mMapView = findViewById(R.id.map);
		}

		mMapView.onDestroy();
		// Dropping every pending post stops boss countdowns and marker animations before the views
		// go away.
		handler.removeCallbacksAndMessages(null);
		if(timer != null) timer.cancel();

		if (isBind) {
			unbindService(conn);
		}

		// Unity is quit before super.onDestroy; the location client, which may already be null
		// after deactivate, is destroyed last.
		mUnityPlayer.quit();
		super.onDestroy();
		if(null != mlocationClient){
			mlocationClient.onDestroy();
		}
	}

	@Override
	protected void onPause()
	{
		if(mMapView == null){
			mMapView = findViewById(R.id.map);
		}

		// Pauses Unity and the map and ends the MobclickAgent session; onResume reverses each
		// step.
		super.onPause();
		mUnityPlayer.pause();
		mMapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		if(mMapView == null){
			mMapView = findViewById(R.id.map);
		}

		super.onResume();
		mMapView.onResume();
		mUnityPlayer.resume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE key events go straight to Unity; others follow normal dispatch, which
		// reaches the onKeyDown and onKeyUp overrides below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 		{ return mUnityPlayer.injectEvent(event); }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 		{ return mUnityPlayer.injectEvent(event); }
	@Override
	public boolean onTouchEvent(MotionEvent event) 				{ return mUnityPlayer.injectEvent(event); }
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) 		{ return mUnityPlayer.injectEvent(event); }


	private void startRequestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 1.
			requestPermissions(permissions, 1);
		}
	}


	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is replaced on every call, but the client is built only once:
		// battery-saving mode, mock positions off, a fix every 10000 ms.
		mListener = listener;

		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为低功耗定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			mLocationOption.setMockEnable(false);
			mLocationOption.setInterval(10000);
			mlocationClient.setLocationOption(mLocationOption);
			//启动定位
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		// Stops and destroys the client and clears it, so the next activate() builds a new one.
		mListener = null;
		if(mlocationClient != null){
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * Error code of the last fix, 0 meaning success; the search and find-self buttons act only
	 * while it is 0.
	 */
	private int LocationState;
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only acts while the map has activated this source. A good fix moves the player's marker,
		// centres the camera at zoom 13 on the very first one, then checks the event circles; a
		// failed fix logs its code and info.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mylocationmarker.setPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));

				if(!first){
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 13, 30, 0)));
					first = true;
				}
				IsInEventCircle();
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}

			LocationState = amapLocation.getErrorCode();
		}
	}


	/**
	 * Used both for real taps and by the category buttons. Every marker but the player's own hides
	 * the map buttons; the marker is raised, its info window shown and the camera zoomed to 16.
	 * Returning true tells the map the click is handled.
	 */
	public boolean onMarkerClick(final Marker marker) {
		if (marker != null) {
			if(marker != mylocationmarker) SetMapBtnState(false);
			marker.setToTop();
			marker.showInfoWindow();
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), 16, 30, 0)));
		}

		return true;
	}

	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Hands back the one shared view after render() has filled it for this marker.
	 */
	public View getInfoWindow(Marker marker) {
		if(infoWindow == null){
			infoWindow = LayoutInflater.from(this).inflate(R.layout.markerinfo,null);
		}
		render(marker,infoWindow);
		return infoWindow;
	}

	/**
	 * Rebinds hp to this window's bar and fills the window. The player's own marker shows only the
	 * bar; others dispatch on the title, scenes on its first "|" part and the rest on the whole
	 * title. Each branch sets a new listener on the one button, so its action matches the marker
	 * last rendered.
	 */
	public void render(Marker marker,View view) {
		final TextView title = view.findViewById(R.id.title);
		TextView snippet = view.findViewById(R.id.snippet);
		Button buttonInfoWindow = view.findViewById(R.id.buttonInfoWindow);
		ImageView bg = view.findViewById(R.id.bg);
		final ImageView heroicon = view.findViewById(R.id.heroicon);
		final TextView rolename = view.findViewById(R.id.rolename);

		hp = view.findViewById(R.id.hp);

		heroicon.setVisibility(View.INVISIBLE);

		rolename.setVisibility(View.INVISIBLE);

		if(marker.getTitle().equals("自己")) {
			title.setVisibility(View.INVISIBLE);
			snippet.setVisibility(View.INVISIBLE);
			buttonInfoWindow.setVisibility(View.INVISIBLE);
			bg.setVisibility(View.INVISIBLE);
			hp.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.VISIBLE);
			snippet.setVisibility(View.VISIBLE);
			buttonInfoWindow.setVisibility(View.VISIBLE);
			bg.setVisibility(View.VISIBLE);
			hp.setVisibility(View.INVISIBLE);

			if (marker.getTitle().split("\\|")[0].equals("场景")) {

				// The kind in parts[3] picks the tag: village 0, forest 1, lake 2, cave 3, "荒野" 4,
				// inn 5; any other kind stays 0.
				title.setText(marker.getTitle().split("\\|")[3]);
				int tag = 0;
				if (marker.getTitle().split("\\|")[3].equals("村庄")) {
					tag = 0;
				} else if (marker.getTitle().split("\\|")[3].equals("森林")) {
					tag = 1;
				} else if (marker.getTitle().split("\\|")[3].equals("湖泊")) {
					tag = 2;
				} else if (marker.getTitle().split("\\|")[3].equals("山洞")) {
					tag = 3;
				} else if (marker.getTitle().split("\\|")[3].equals("荒野")) {
					tag = 4;
				}
				else if (marker.getTitle().split("\\|")[3].equals("酒馆")) {
					tag = 5;
				}

				// Distance to the player in kilometres with two decimals, from DistanceWithSelf.
				snippet.setText(getString(R.string.distance, DistanceWithSelf(marker)));

				// A fifth part exists only after OccupyInfo has named an owner; the name and hero
				// icon are then shown.
				if (marker.getTitle().split("\\|").length >= 5) {
					rolename.setText(marker.getTitle().split("\\|")[4]);
					heroicon.setVisibility(View.VISIBLE);
					rolename.setVisibility(View.VISIBLE);
				}

				buttonInfoWindow.setText("进入");
				EnterScene(marker, tag, buttonInfoWindow);
			}

			else if (marker.getTitle().equals("宝箱")) {
				title.setText(marker.getSnippet());
				snippet.setText(getString(R.string.distance, DistanceWithSelf(marker)));
				buttonInfoWindow.setText("打开");
				OpenBox(marker, buttonInfoWindow);
			}

			else if (marker.getTitle().equals("首领")) {
				title.setText(marker.getSnippet());
				snippet.setText(getString(R.string.distance, DistanceWithSelf(marker)));
				buttonInfoWindow.setText("挑战");
				Challenge(marker, buttonInfoWindow);
			}

			else if (marker.getTitle().equals("敌人")) {
				title.setText(marker.getSnippet());
				snippet.setText(getString(R.string.distance, DistanceWithSelf(marker)));
				buttonInfoWindow.setText("挑战");
				Challenge(marker, buttonInfoWindow);
			}

			else if (marker.getTitle().equals("冒险者")) {
				title.setText(marker.getTitle());
				snippet.setText(marker.getSnippet());
				buttonInfoWindow.setText("查看");
				ShowPlayerTask(marker, buttonInfoWindow);
			}

			else if (marker.getTitle().equals("事件")) {
				title.setText(marker.getTitle());
				snippet.setText(marker.getSnippet());
				buttonInfoWindow.setText("查看");
				ShowEventDetail(marker, buttonInfoWindow);
			}

			else if (marker.getTitle().equals("事件目标")) {
				title.setText(marker.getTitle());
				snippet.setText(marker.getSnippet());
				buttonInfoWindow.setText("完成");
				FinishEvent(marker, buttonInfoWindow);
			}

		}

	}

	/**
	 * Tag 0 opens the village scene; tag 5 shows the inn and removes its marker; any other tag
	 * sends "tag|name|distance|id|kind|123", e.g. "1|park|0.85|id|森林|123" for a forest.
	 */
	public void EnterScene(final Marker marker,final int tag,Button button){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(tag == 0){
					UnityPlayer.UnitySendMessage("UITrain(Clone)","villagescenein","");
				}
				else if(tag == 5){
					UnityPlayer.UnitySendMessage("UITrain(Clone)","ShowInn","");
					searchResults.get(0).remove(marker);
					UpdateFindButton();
				}
				else {
					UnityPlayer.UnitySendMessage("UITrain(Clone)","ShowSearchReady",tag+"|"+marker.getTitle().split("\\|")[1]+"|"+getString(R.string.distance, DistanceWithSelf(marker))+"|"+marker.getTitle().split("\\|")[2]+"|"+marker.getTitle().split("\\|")[3]+"|123");
				}

			}
		});
	}

	/**
	 * The reward is drawn when the window is rendered, not at the click, so each new render of the
	 * same box draws again. Small gives 30 to 100, normal 200 to 500, shining 700 to 1000,
	 * anything else 0; the click sends the amount to Unity and removes the box.
	 */
	public void OpenBox(final Marker marker,Button button){
		int reward = 0;
		Random random = new Random();
		if(marker.getSnippet().equals("小宝箱")){
			reward = random.nextInt(71) + 30;
		}
		else if(marker.getSnippet().equals("宝箱")){
			reward = random.nextInt(301) + 200;
		}
		else if(marker.getSnippet().equals("闪光的宝箱")){
			reward = random.nextInt(301) + 700;
		}

		final String rewardText = "获得了[00FF00]" + reward + "[-]足迹币";
		final String stepText = String.valueOf(reward);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UnityPlayer.UnitySendMessage("step_num","AddStepNum",stepText);
				UnityPlayer.UnitySendMessage("UITip","showtip",rewardText);
				searchResults.get(1).remove(marker);
				UpdateFindButton();
			}
		});
	}

	/**
	 * A boss sends "2" and leaves its group; an enemy sends "4" and the marker of each matching
	 * Enemy comes off the map.
	 */
	public void Challenge(final Marker marker,Button button){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(marker.getTitle().equals("首领")){
					UnityPlayer.UnitySendMessage("UITrain(Clone)","Challenge","2");
					searchResults.get(2).remove(marker);
					UpdateFindButton();
				}
				else if(marker.getTitle().equals("敌人")){
					UnityPlayer.UnitySendMessage("UITrain(Clone)","Challenge","4");

					for (int i = 0; i < WorldEnemy.size(); i++) {
						if(WorldEnemy.get(i).EnemyMarker.equals(marker)){
							WorldEnemy.get(i).remove();
						}
					}
				}
			}
		});
	}

	/**
	 * Hides the find panel, asks Unity for the event's details by its name and shows the detail
	 * frame, whose text SetEvent fills.
	 */
	public void ShowEventDetail(final Marker marker,Button button){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				findresult.setVisibility(View.INVISIBLE);
				UnityPlayer.UnitySendMessage("UITrain(Clone)","EventInfo",marker.getSnippet());
				eventdetail.setVisibility(View.VISIBLE);
			}
		});
	}

	public void HideEventDetail(){
		hideeventdetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				eventdetail.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * The text views are set through handler, so the update runs on the UI thread whatever thread
	 * calls this.
	 */
	public void SetEvent(final String eventname,final String eventdetail,final String eventreward){
		Runnable runnableUi = new Runnable() {
			@Override
			public void run() {
				EventName.setText(eventname);
				EventDetail.setText(eventdetail);
				EventReward.setText(eventreward);
			}
		};
		handler.post(runnableUi);
	}

	/**
	 * Removes the first event marker whose name equals the shown event name; the break is needed
	 * because size was read before the loop and the list shrinks on removal. Unity is then told to
	 * start that event.
	 */
	public void AcceptEvent(){
		acceptevent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<Marker> markers = searchResults.get(4).markers;
				int size = markers.size();
				for (int i = 0; i < size; i++) {
					if(markers.get(i).getSnippet().equals(EventName.getText().toString())){
						searchResults.get(4).remove(markers.get(i));
						break;
					}
				}
				UnityPlayer.UnitySendMessage("UITrain(Clone)","ShowEvent",EventName.getText().toString());
				eventdetail.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Pans to the centre of each overlay with this name; an overlay already revealed in
	 * IsInEventCircle is gone, so nothing moves.
	 */
	public void FindEventArea(String eventname){
		for (int i = 0; i < EventOverlayList.size(); i++) {
			if(EventOverlayList.get(i).EventName.equals(eventname)){
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(EventOverlayList.get(i).EventCircle.getCenter(), 16, 30, 0)));
			}
		}
	}

	/**
	 * Run on each good fix: an overlay whose circle holds the player adds its target marker, loses
	 * its circle and leaves the list, and i-- keeps the index on the entry that slid into its
	 * place. The target marker belongs to no group, so ResetSearch leaves it.
	 */
	public void IsInEventCircle(){
		for (int i = 0; i < EventOverlayList.size(); i++) {
			if(EventOverlayList.get(i).EventCircle.contains(new LatLng(mylocationmarker.getPosition().latitude,mylocationmarker.getPosition().longitude))){
				aMap.addMarker(EventOverlayList.get(i).EventTarget);
				EventOverlayList.get(i).EventCircle.remove();
				EventOverlayList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Reports the finished event to Unity by name and removes the target marker.
	 */
	public void FinishEvent(final Marker marker,Button button){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UnityPlayer.UnitySendMessage("UITrain(Clone)","FinishEvent",marker.getSnippet());
				marker.remove();
			}
		});
	}

	/**
	 * Asks Unity for the task of the player named in the snippet and swaps the find panel for the
	 * task frame.
	 */
	public void ShowPlayerTask(final Marker marker,Button button){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UnityPlayer.UnitySendMessage("UITrain(Clone)","PlayerTask",marker.getSnippet());
				findresult.setVisibility(View.INVISIBLE);
				playertask.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Posts the text update to the UI thread; only the name, detail and reward are shown.
	 */
	public void SetPlayerTask(final String rolename,final int tid,final String tname,final String tdetail,final String treward){
		Runnable runnableUi = new Runnable(){
			@Override
			public void run() {
				PlayerName.setText(rolename);
				TaskDetail.setText(tdetail);
				TaskReward.setText(treward);
			}
		};
		handler.post(runnableUi);
	}

	/**
	 * Closing clears the shown task through SetPlayerTask before hiding the frame.
	 */
	public void HidePlayerTask(){
		hideplayertask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetPlayerTask("",0,"","","");
				playertask.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Accepts by the name currently shown in PlayerName.
	 */
	public void AcceptPlayerTask(){
		acceptplayertask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UnityPlayer.UnitySendMessage("UITrain(Clone)","AcceptPlayerTask",PlayerName.getText().toString());
				playertask.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void ShowOccupyDetail(){
		occupydetail.setVisibility(View.VISIBLE);
	}

	public void HideOccupyDetail(){
		hideoccupydetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				occupydetail.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Closes the find panel if open, brings back the map buttons and raises the player's own info
	 * window again.
	 */
	@Override
	public void onMapClick(LatLng point) {

		if(findresult != null && findresult.getVisibility() == View.VISIBLE){
			findresult.setVisibility(View.INVISIBLE);
		}
		SetMapBtnState(true);
		mylocationmarker.setToTop();
		mylocationmarker.showInfoWindow();
	}

	/**
	 * Posted, so counts refresh on the UI thread after earlier posts such as ResetSearch's
	 * removals have run.
	 */
	public void UpdateFindButton(){
		Runnable updatefindbutton = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 5; i++) {
					searchResults.get(i).update();
				}
			}
		};
		handler.post(updatefindbutton);
	}

	/**
	 * Shows or hides all five map buttons together.
	 */
	public void SetMapBtnState(boolean state){
		if(state){
			buttonsearch.setVisibility(View.VISIBLE);
			buttonreset.setVisibility(View.VISIBLE);
			buttonfind.setVisibility(View.VISIBLE);
			buttonfindself.setVisibility(View.VISIBLE);
			buttonoccupy.setVisibility(View.VISIBLE);
		}
		else{
			buttonsearch.setVisibility(View.INVISIBLE);
			buttonreset.setVisibility(View.INVISIBLE);
			buttonfind.setVisibility(View.INVISIBLE);
			buttonfindself.setVisibility(View.INVISIBLE);
			buttonoccupy.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears all five groups on the UI thread; event circles and wandering enemies are not
	 * touched.
	 */
	public void ResetSearch(){

		Runnable resetsearch = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 5; i++) {
					searchResults.get(i).removeAll();
				}
			}
		};
		handler.post(resetsearch);
	}

	/**
	 * The canvas has the size and config of the first bitmap and the second is centred on it: 120
	 * and 60 pixel sides give an offset of 30 on each axis.
	 */
	private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
		Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(),firstBitmap.getHeight(), firstBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(firstBitmap, new Matrix(), null);
		canvas.drawBitmap(secondBitmap,(firstBitmap.getWidth() - secondBitmap.getWidth()) / 2,(firstBitmap.getHeight() - secondBitmap.getHeight()) / 2, null);
		return bitmap;
	}

	/**
	 * Unlike ResetSearch this is not posted, so it runs on the caller's thread.
	 */
	public void resetOtherPlayerPoint(){
		searchResults.get(3).removeAll();
	}

	/**
	 * Placed within 0.006 degrees of the player; a marker is added only if none has this event
	 * name, so repeated calls keep the first position.
	 */
	public void EventPoint(int eventid,String eventname){
		LatLng latLng = new LatLng(mylocationmarker.getPosition().latitude + Random1000()*0.006, mylocationmarker.getPosition().longitude + Random1000()*0.006);
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("事件").snippet(eventname).icon(BitmapDescriptorFactory.fromBitmap(ChangeSizeByScreen(R.drawable.event,SCREEN_WIDTH/9,SCREEN_WIDTH/9)));
		if(!searchResults.get(4).exist(markerOptions.getSnippet())){
			Marker marker = aMap.addMarker(markerOptions);
			searchResults.get(4).add(marker);
			UpdateFindButton();
		}
	}

	/**
	 * The circle centre lies 0.006 degrees from the player in direction r (r outside 1 to 8 puts
	 * it on the player), with a 200-metre radius. Its target marker is set within 0.001 degrees of
	 * the centre but shown only when the player enters; a name already present is skipped.
	 */
	public void EventTarget(String eventname,int r){
		LatLng latLng = new LatLng(mylocationmarker.getPosition().latitude + calcTargetArea(r,1), mylocationmarker.getPosition().longitude + calcTargetArea(r,0));
		CircleOptions circleOptions = new CircleOptions().center(latLng).radius(200.0).fillColor(Color.argb(51,50,205,50)).strokeColor(Color.argb(51,1,1,1)).strokeWidth(15);
		if(!EventOverlayExist(eventname)){
			Circle circle = aMap.addCircle(circleOptions);
			EventOverlay eo = new EventOverlay();
			eo.EventCircle = circle;
			eo.EventName = eventname;
			eo.EventTarget = new MarkerOptions().position(new LatLng(circle.getCenter().latitude + 0.001 * Random1000() , circle.getCenter().longitude + 0.001 * Random1000())).title("事件目标").snippet(eventname).icon(BitmapDescriptorFactory.fromBitmap(ChangeSizeByScreen(R.drawable.event_target,SCREEN_WIDTH/9,SCREEN_WIDTH/9)));
			EventOverlayList.add(eo);
		}
	}

	/**
	 * Clears only the event markers, on the UI thread.
	 */
	public void ResetEvent(){
		Runnable resetevent = new Runnable() {
			@Override
			public void run() {
				searchResults.get(4).removeAll();
			}
		};
		handler.post(resetevent);
	}

	public boolean EventOverlayExist(String eventname){
		boolean exist = false;
		// Matches by event name; the first match is enough.
		for (int i = 0; i < EventOverlayList.size(); i++) {
			if(EventOverlayList.get(i).EventName.equals(eventname)){
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * Returns one axis of an offset for one of eight directions, r = 1..8, going clockwise from
	 * north (1 is north, 3 east, 5 south, 7 west), 0.006 degrees long. useY selects the latitude
	 * part. Any other r gives 0.
	 */
	private double calcTargetArea(int r,int useY){
		double x = 0;
		double y = 0;
		double radius = 0.006;
		if(r == 1){
			x = 0;
			y = radius;
		}
		else if(r == 2){
			// The diagonals use radius/sqrt(2), about 0.00424 on both axes, so every direction
			// stays 0.006 degrees long.
			x = radius/Math.sqrt(2);
			y = x;
		}
		else if(r == 3){
			x = radius;
			y = 0;
		}
		else if(r == 4){
			x = radius/Math.sqrt(2);
			y = -x;
		}
		else if(r == 5){
			x = 0;
			y = -radius;
		}
		else if(r == 6){
			x = -radius/Math.sqrt(2);
			y = x;
		}
		else if(r == 7){
			x = -radius;
			y = 0;
		}
		else if(r == 8){
			x = -radius/Math.sqrt(2);
			y = -x;
		}
		return useY != 0 ? y : x;
	}

	public String OrientationToSelf(float la,float lo){
		// atan2 of the latitude and longitude differences gives an angle from east,
		// counter-clockwise, in -180 to 180; each 45-degree sector names one direction. A point
		// due north gives 90, "北方"; equal north and east offsets give 45, "东北方"; the player's own
		// position gives 0, "东方".
		double arc = Math.atan2(la - mylocationmarker.getPosition().latitude, lo - mylocationmarker.getPosition().longitude) * 180 / Math.PI;
		String ori = "";
		if(arc > -22.5 && arc <= 22.5){
			ori = "东方";
		}
		else if(arc > 22.5 && arc <= 67.5){
			ori = "东北方";
		}
		else if(arc > 67.5 && arc <= 112.5){
			ori = "北方";
		}
		else if(arc > 112.5 && arc <= 157.5){
			ori = "西北方";
		}
		else if((arc > 157.5 && arc <= 180) || (arc >= -180 && arc < -157.5)){
			ori = "西方";
		}
		else if(arc > -157.5 && arc <= -112.5){
			ori = "西南方";
		}
		else if(arc > -112.5 && arc <= -67.5){
			ori = "南方";
		}
		else if(arc > -67.5 && arc <= -22.5){
			ori = "东南方";
		}
		return ori;
	}

	public float Random1000(){
		Random random = new Random();
		// An integer drawn evenly from -1000 to 1000, divided by 1000, so the result is in [-1, 1]
		// in steps of 0.001. Callers scale it to a degree offset; for example *0.006 places a point
		// up to about 0.006 degrees from the player on each axis.
		return (random.nextInt(2001) - 1000) / 1000.0f;
	}

	public String DistanceWithSelf(Marker marker){
		// Straight-line metres turned into kilometres with two decimals: 1500 metres gives "1.50".
		float distance = AMapUtils.calculateLineDistance(mylocationmarker.getPosition(), marker.getPosition());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(distance / 1000);
	}


	public void IsHome(){

	}

	//微信登录
	public void WeixinLogin(){
		// The code passed to the callback goes on to Unity's "UILoginMenu(Clone)" object.
		WXEntryActivity.EWeixinLogin(this,MyApplication.sApi, new WXEntryActivity.WeiXinCode() {
			@Override
			public void getResponse(String code) {
				UnityPlayer.UnitySendMessage("UILoginMenu(Clone)","WeixinLoginSuccess",code);
			}
		});
	}

	//微信支付
	public void WeixinPay(String result){
		// Passes the result string and the shared API object to the pay entry activity.
		WXPayEntryActivity.EWeixinPay(this,MyApplication.sApi,result);
	}

	/**
	 * Holds the last value GetDeviceID produced; null until it has run.
	 */
	public static String uuid = null;

	//获得手机唯一uuid
	public String GetDeviceID(){
		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getApplicationContext());
		uuid = deviceUuidFactory.getDeviceUuid().toString();
		return uuid;
	}

	/**
	 * Loads frames imagestr+0 to imagestr+(size-1) through getDrawableId, each scaled to the given
	 * size, then starts the loop on the handler.
	 */
	public void MarkerAnim(final Marker marker,final String imagestr,int size,int newWidth,int newHeight){
		final ArrayList<BitmapDescriptor> giflist = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			giflist.add(BitmapDescriptorFactory.fromBitmap(ChangeSizeByScreen(getDrawableId(imagestr+i),newWidth,newHeight)));
		}

		Runnable markeranim = new Runnable() {
			int index = 0;
			@Override
			public void run() {
				// Loops the frames every 200 ms until the marker is removed.
				if(marker.isRemoved()) return;
				// Wraps back to the first frame, so 4 frames play 0, 1, 2, 3, 0.
				if(index >= giflist.size()) index = 0;
				marker.setIcon(giflist.get(index));
				index++;

				handler.postDelayed(this, 200);
			}
		};
		handler.post(markeranim);
	}

	public void ShowMap(){
		// Fades in over 500 ms, brings the map above the Unity view and restarts location and map
		// rendering, all on the UI thread.
		final AlphaAnimation fadeIn = new AlphaAnimation(0.f, 1.f);
		fadeIn.setDuration(500);

		Runnable showmap = new Runnable() {
			@Override
			public void run() {
				map.setVisibility(View.VISIBLE);
				map.startAnimation(fadeIn);
				map.bringToFront();
				mlocationClient.startLocation();
				mMapView.onResume();
			}
		};
		handler.post(showmap);
	}

	public void CloseMap(){
		Runnable closemap = new Runnable() {
			@Override
			public void run() {
				map.setVisibility(View.INVISIBLE);
				mlocationClient.stopLocation();
				mMapView.onPause();
			}
		};
		handler.post(closemap);
	}

	/**
	 * Turns a 0 to 1 fraction into a percentage: 0.75 sets 75. Nothing changes until render() has
	 * bound hp.
	 */
	public void CurHeroHP(final float hppercent){
		Runnable curherohp = new Runnable() {
			@Override
			public void run() {
				if(hp != null){
					hp.setProgress((int)(100*hppercent));
				}
			}
		};
		handler.post(curherohp);
	}

	/**
	 * Unity names the role that holds a scene: the scene marker whose poi id is poiuid gets
	 * rolename as the fifth part of its title, in place of an earlier one; render() shows it.
	 */
	public void OccupyInfo(String poiuid,int roleid,String rolename){
		ArrayList<Marker> markers = searchResults.get(0).markers;
		for (int i = 0; i < markers.size(); i++) {
			String[] parts = markers.get(i).getTitle().split("\\|");
			if(parts[2].equals(poiuid)){
				markers.get(i).setTitle(parts[0]+"|"+parts[1]+"|"+parts[2]+"|"+parts[3]+"|"+rolename);
			}
		}
	}

	//根据资源名获取drawable的id，找不到时返回-1
	protected int getDrawableId(String str){
		try {
			// Reads the static field of that name from R.drawable by reflection; a missing name
			// gives -1.
			return R.drawable.class.getField(str).getInt(null);
		} catch (SecurityException | NoSuchFieldException | IllegalAccessException e) {
			return -1;
		}
	}

	private void setupService() {
		Intent intent = new Intent(this, StepService.class);
		// Binding drives the polling, and starting as well keeps the service running apart from
		// the binding.
		isBind = bindService(intent, conn, Context.BIND_AUTO_CREATE);
		startService(intent);
	}

	//从数据库获取每天的数据
	private void setDatas() {
		StepEntity stepData = stepDataDao.getCurDataByDate(curDate);
	}

	private void getRecordList() {
		// Opens a new DAO and replaces the list with every stored entry.
		stepDataDao = new StepDataDao(this);
		stepEntityList.clear();
		stepEntityList.addAll(stepDataDao.getAllDatas());
		if (stepEntityList.size()>=7) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what=1 is handled: the steps go to Unity's "Step" object as a decimal string, and
		// only while curDate is still today. Returning false leaves the message unconsumed.
		switch (msg.what) {
			case 1:
				if(curDate.equals(TimeUtil.getCurrentDate())) {
					curSteps = msg.getData().getInt("steps");
					UnityPlayer.UnitySendMessage("Step", "GetStepCallBack", String.valueOf(curSteps));
				}
				break;
		}
		return false;
	}

	/**
	 * 将assets中的文件复制到指定目录，目标文件已存在时不复制
	 */
	public static void copy(Context myContext,String ASSETS_NAME,String savePath,String saveName) {
		String filename = savePath + saveName;
		File dir = new File(savePath);
		// 如果目录不中存在，创建这个目录
		if (!dir.exists())
			dir.mkdirs();
		// Any exception is printed and swallowed; try-with-resources closes both streams, and the
		// file is copied in 7168-byte chunks until read returns nothing more.
		try {
			if (!(new File(filename)).exists()) {
				try (InputStream is = myContext.getResources().getAssets().open(ASSETS_NAME);
					 FileOutputStream fos = new FileOutputStream(filename)) {
					byte[] buffer = new byte[7168];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
