/*
 * Robolectric tests of tab 0 as MapGroupTab hosts it: locating the user, the nearby supermarket
 * list and its pull to reload, changing city, a supermarket's page with its map marker and paged
 * goods, goods details that add to or remove from the shopping list, and the shared request queue
 * and image loader. A log handler counts requests by name, so tests compare counts before and
 * after an action and wait until the number grows. Because the app keeps state in statics, a
 * @Before method restores a first start in Beijing for every test.
 */
package com.example.supermarket.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.example.db.DBManager;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant.ConValue;
import com.example.lib.GaodeLocation;
import com.example.supermarket.ImageShower;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.StandInTest;
import com.example.supermarket.adapter.MarketShowAdapter;
import com.example.supermarket.adapter.MarketShowsAdapter;
import com.example.vo.CityVO;
import com.example.vo.MarketVO;
import com.example.vo.ProduceVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Tab 0 as MapGroupTab runs it: nearby supermarkets, a supermarket's page and goods, the list. */
public class MapTabTest extends StandInTest {

	/**
	 * The rows expected from the default point in Beijing, nearest first.
	 */
	private static final List<String> BEIJING = Arrays.asList("物美超市(王府井店) 1.20km",
			"华联超市(东单店) 1.76km", "沃尔玛(宣武门店) 2.30km", "家乐福(中关村店) 10.75km");
	private static final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();

	@BeforeClass
	public static void countCalls() {
		StandInServer.LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				// The key is the first space-separated word of each log message, so one request
				// named get_market adds 1 under "get_market".
				calls.merge(record.getMessage().split(" ")[0], 1, Integer::sum);
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/** The app's statics outlive a test: back to a first start in Beijing, touched by a finger. */
	@Before
	public void firstStart() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		System.clearProperty(LocationManagerProxy.LOCATION);
		// curCityVO and londing are reset so a city chosen or a load begun in an earlier test does
		// not carry over.
		ReflectionHelpers.setStaticField(MapActivity.class, "curCityVO", null);
		ReflectionHelpers.setStaticField(MapActivity.class, "londing", 0);
		GaodeLocation.LOCAL_CITY = "北京";
		ConValue.LOCAL_POINT = "116.397428,39.90923";
		ConValue.IS_SAME_CITY = false;
		// Clears the set of listed goods ids so items added in one test don't count in the next.
		MainActivity.hashSet.clear();
	}

	@After
	public void locateInBeijingAgain() {
		// Tests that set a location property leave it set; clearing it restores the default point
		// for the next test.
		System.clearProperty(LocationManagerProxy.LOCATION);
	}

	private static int calls(String name) {
		return calls.getOrDefault(name, 0);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Locates as the start screen does, then opens the tab; answers its MapActivity once loaded.
	 * The fix is settled once both city replies have asked for the city id again.
	 */
	private static MapActivity openTab(String cityflag) {
		// Counts from before the location call, so requests left over from earlier tests can't
		// satisfy the wait for three more getCityId calls.
		int cityIds = calls("getCityId");
		GaodeLocation.getGaodeLocation().location(app(), null);
		waitFor(() -> calls("getCityId") >= cityIds + 3);
		// cityflag is "1" for a city with supermarkets and "-1" where there are none, as the Lhasa
		// test shows.
		assertEquals(cityflag, sp().getString("cityflag"));
		MapGroupTab group = Robolectric.buildActivity(MapGroupTab.class).setup().get();
		// The group's manager is the host version, so its current screen is a real MapActivity
		// whose parent is the group.
		MapActivity map = (MapActivity) group.getLocalActivityManager().getCurrentActivity();
		assertSame(group, map.getParent());
		// The list counts as loaded once an adapter is set on it.
		waitFor(() -> list(map).getAdapter() != null);
		return map;
	}

	private static ListView list(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.map_marketlist);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The rows as shown: name and distance. */
	private static List<String> rows(MapActivity map) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(map);
		// Starts after the header views so the pull header is not read as a row; each row is built
		// fresh with no convertView.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.marketname) + " " + text(row, R.id.distance));
		}
		return rows;
	}

	private static void waitForRows(MapActivity map, List<String> rows) {
		try {
			waitFor(() -> rows.equals(rows(map)));
		} catch (AssertionError e) {
			// On timeout the equality is asserted again so the failure shows the expected and
			// actual rows.
			assertEquals(rows, rows(map));
		}
	}

	private static void chooseCity(int flag, String id, String city, String point) {
		CityVO vo = null;
		if (id != null) {
			vo = new CityVO();
			vo.setId(id);
			vo.setCity(city);
			vo.setPoint(point);
		}
		// A null id sends a null cityvo; flag 0 then makes the map locate again instead of using a
		// chosen city.
		app().sendBroadcast(new Intent(MapActivity.CHANGE_CITY_DATA).putExtra("flag", flag)
				.putExtra("ischange", true).putExtra("cityvo", vo));
	}

	private static void clickRow(ListView list, int row) {
		// Header views come before the first row, so row 0 of the data sits at position
		// getHeaderViewsCount().
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens the tab and the first (nearest) supermarket's page, loaded. */
	private static MarketActivity openNearest() {
		MapActivity map = openTab("1");
		waitForRows(map, BEIJING);
		clickRow(list(map), 0);
		Intent intent = nextStarted(map);
		assertEquals(MarketActivity.class.getName(), intent.getComponent().getClassName());
		MarketActivity market = start(MarketActivity.class, intent);
		waitFor(() -> goods(market).getAdapter() != null);
		return market;
	}

	private static ListView goods(MarketActivity market) {
		return ((com.example.view.PullDownView) market.findViewById(R.id.market_listview)).getListView();
	}

	private static int goodsRows(ListView goods) {
		// Only data rows are counted: 10 on the first page and 12 after the "more" footer loads
		// the rest.
		return goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount();
	}

	private static MarketGoodsDeatileActivity openGoods(Intent intent) {
		MarketGoodsDeatileActivity detail = start(MarketGoodsDeatileActivity.class, intent);
		waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.goods_name).isEmpty());
		return detail;
	}

	/** The count badge that the detail screen puts on its list label. */
	private static TextView badge(MarketGoodsDeatileActivity detail) {
		ViewGroup container = (ViewGroup) detail.findViewById(R.id.gwtext).getParent();
		// The badge is taken as the second child of the label's parent.
		return (TextView) container.getChildAt(1);
	}

	/** The main screen's list marker, which the detail screen shows and hides (MainActivity itself
	 * needs all four tabs in ConValue's arrays). */
	private static void mainScreen() {
		ConValue.screenWidth = 320;
		// The marker image starts hidden, so adding goods must make it visible and removing the
		// last must hide it again.
		MainActivity.ticket_showImage = new ImageView(app());
		MainActivity.ticket_showImage.setVisibility(View.GONE);
	}

	/** The supermarket's marker among those on the map. */
	private static Marker marker(MapView mapView) {
		// The zoom happens before reading, and markers without a title are skipped so the
		// supermarket's own marker is returned.
		mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(12));
		for (Marker marker : mapView.getMap().getMapScreenMarkers()) {
			if (marker.getTitle() != null) {
				return marker;
			}
		}
		throw new AssertionError("no marker");
	}

	@Test
	public void nearbySupermarketsNearestFirstAndPullReloads() {
		MapActivity map = openTab("1");
		waitForRows(map, BEIJING);
		assertEquals("北京", text(map.getWindow().getDecorView(), R.id.special__city));
		assertEquals(View.GONE, map.findViewById(R.id.map_title).getVisibility());

		int markets = calls("get_market");
		ListView list = list(map);
		// A finger pulls the list down past its header and lets go.
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to y 600 after 50 ms and up after 100 ms: a 590-pixel pull, past the
		// header.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 600, 0));
		// A rise in get_market calls shows that the release started a reload.
		waitFor(() -> calls("get_market") > markets);
		waitFor(() -> text(list, R.id.head_lastUpdatedTextView).startsWith("最近更新"));
		assertEquals(BEIJING, rows(map));
	}

	@Test
	public void nearbyListOutOfReachClosesItsLoadingDialog() {
		// nothing answers there
		ConValue.PATH = "http://127.0.0.1:1/index.php/Client/";
		Robolectric.buildActivity(MapGroupTab.class).setup();
		waitFor(() -> ShadowToast.showedToast("请求失败请检查网络是否完好!"));
		// After the failed request, the loading dialog must be closed, not left over the list.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chosenCityReloadsAndFlagZeroLocatesAgain() {
		MapActivity map = openTab("1");
		waitForRows(map, BEIJING);
		chooseCity(1, "2", "上海", "121.473701,31.230416");
		// Choosing Shanghai reloads the list for that city and stores its id "2".
		waitForRows(map, Arrays.asList("联华超市(南京路店) 0.52km", "家乐福(古北店) 7.52km"));
		assertEquals("上海", text(map.getWindow().getDecorView(), R.id.special__city));
		assertEquals("2", sp().getString("cityId"));

		// Flag 0 locates again, so the list, the city name and the stored id "1" all return to
		// Beijing.
		chooseCity(0, null, null, null);
		waitForRows(map, BEIJING);
		assertEquals("1", sp().getString("cityId"));
		assertEquals("北京", text(map.getWindow().getDecorView(), R.id.special__city));
	}

	@Test
	public void supermarketPageShowsItsGoodsAndMorePages() {
		MarketActivity market = openNearest();
		View page = market.getWindow().getDecorView();
		assertEquals("物美超市(王府井店)", text(page, R.id.special__title));
		assertEquals("北京市东城区王府井大街88号", text(page, R.id.market_address));
		assertEquals("010-65128888", text(page, R.id.market_phone));
		MapView mapView = (MapView) market.findViewById(R.id.map);
		assertEquals("物美超市(王府井店)", marker(mapView).getSnippet());

		ListView goods = goods(market);
		assertEquals(10, goodsRows(goods));
		View first = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods);
		assertEquals("金龙鱼大豆油5L", text(first, R.id.proname));
		assertEquals("59.90", text(first, R.id.price));
		// The last adapter item is the "more" footer; clicking it loads the next page, and once no
		// more remain the footer is removed.
		goods.getAdapter().getView(goods.getAdapter().getCount() - 1, null, goods).performClick();
		waitFor(() -> goodsRows(goods) == 12);
		assertEquals(0, goods.getFooterViewsCount());
	}

	@Test
	public void supermarketPageOutOfReachClosesItsLoadingDialog() {
		// nothing answers there
		ConValue.ACC_PATH = "http://127.0.0.1:1/index.php/Account/";
		start(MarketActivity.class, new Intent().putExtra("id", "3"));
		waitFor(() -> ShadowToast.showedToast("请求失败请检查网络是否完好!"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void supermarketOnTheMap() {
		MarketActivity market = openNearest();
		click(market, R.id.market_map);
		Intent intent = nextStarted(market);
		assertEquals(MarkerActivity.class.getName(), intent.getComponent().getClassName());
		MarkerActivity marker = start(MarkerActivity.class, intent);
		MapView mapView = (MapView) marker.findViewById(R.id.map);
		Marker shown = marker(mapView);
		assertEquals("物美超市(王府井店)", shown.getTitle());
		assertEquals("北京市东城区王府井大街88号", shown.getSnippet());
		// The marker sits at latitude 39.914, compared within 1e-6.
		assertEquals(39.914, shown.getPosition().latitude, 1e-6);
		assertTrue(shown.isInfoWindowShown());
	}

	@Test
	public void goodsDetailGoesIntoTheListAndOut() {
		mainScreen();
		MarketActivity market = openNearest();
		clickRow(goods(market), 0);
		MarketGoodsDeatileActivity detail = openGoods(nextStarted(market));
		View page = detail.getWindow().getDecorView();
		assertEquals("金龙鱼大豆油5L", text(page, R.id.goods_name));
		assertEquals("￥59.90/", text(page, R.id.goods_price));
		assertEquals("物美超市(王府井店)", text(page, R.id.market_super_name));
		ImageView picture = (ImageView) detail.findViewById(R.id.goods_deatile);
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(32, 32) != 0xffcccccc);
		picture.performClick();
		Intent shower = nextStarted(detail);
		// Clicking the picture passes its file name to ImageShower, whose large image is loaded at
		// 240 pixels wide.
		assertEquals("128_goods1.png", shower.getStringExtra("url"));
		ImageView big = (ImageView) start(ImageShower.class, shower).findViewById(R.id.imageshow);
		waitFor(() -> ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 240);

		View ticket = MainActivity.ticket_showImage;
		// The first click adds goods 1 to the database, shows the count 1 in the badge and reveals
		// the list marker; the second click undoes all three.
		click(detail, R.id.market_goods_goshop);
		assertEquals("已加入清单", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBManager.getDBManager(detail).getProduceCountById("1"));
		assertEquals("1", badge(detail).getText().toString());
		assertEquals(View.VISIBLE, badge(detail).getVisibility());
		assertEquals(View.VISIBLE, ticket.getVisibility());

		click(detail, R.id.market_goods_goshop);
		assertEquals("已删除清单", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBManager.getDBManager(detail).getProduceCountById("1"));
		assertEquals(View.GONE, badge(detail).getVisibility());
		assertEquals(View.GONE, ticket.getVisibility());
	}

	@Test
	public void distancesAreMeasuredFromTheFix() {
		// The property holds longitude, latitude and city; from that point the Zhongguancun store
		// is 0.00 km away and the order changes.
		System.setProperty(LocationManagerProxy.LOCATION, "116.316,39.983,北京市");
		MapActivity map = openTab("1");
		waitForRows(map, Arrays.asList("家乐福(中关村店) 0.00km", "沃尔玛(宣武门店) 10.57km",
				"物美超市(王府井店) 11.09km", "华联超市(东单店) 12.05km"));
	}

	@Test
	public void cityWithoutSupermarketsShowsTheBanner() {
		// Lhasa has no supermarkets: cityflag is "-1", the banner shows and the list stays empty.
		System.setProperty(LocationManagerProxy.LOCATION, "91.1172,29.6469,拉萨市");
		MapActivity map = openTab("-1");
		View banner = map.findViewById(R.id.map_title);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(map).size());

		chooseCity(1, "1", "北京", "116.397428,39.90923");
		waitForRows(map, BEIJING);
		assertEquals(View.GONE, banner.getVisibility());
		// The list empties at once; the banner comes with the reply.
		chooseCity(1, "3", "拉萨", "91.1172,29.6469");
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(rows(map).isEmpty());
	}

	@Test
	public void removingOneGoodsKeepsTheOthersInTheList() {
		mainScreen();
		List<MarketGoodsDeatileActivity> details = new ArrayList<MarketGoodsDeatileActivity>();
		// Both detail screens are started directly with the same store extras, and each click adds
		// its goods, giving a count of 2.
		for (String id : new String[] { "1", "2" }) {
			MarketGoodsDeatileActivity detail = openGoods(new Intent().putExtra("goodsId", id)
					.putExtra("market_id", "3").putExtra("market_name", "物美超市(王府井店)")
					.putExtra("vendor", "物美").putExtra("photo", "128_goods1.png"));
			click(detail, R.id.market_goods_goshop);
			details.add(detail);
		}
		assertEquals("2", badge(details.get(1)).getText().toString());
		// Removing goods 1 through the first screen keeps goods 2 in the database, in the id set
		// and on the badge, and the marker stays shown.
		click(details.get(0), R.id.market_goods_goshop);
		DBManager db = DBManager.getDBManager(app());
		assertEquals(0, db.getProduceCountById("1"));
		assertEquals(1, db.getProduceCountById("2"));
		assertEquals("1", badge(details.get(0)).getText().toString());
		assertEquals(View.VISIBLE, MainActivity.ticket_showImage.getVisibility());
		assertFalse(MainActivity.hashSet.contains("1"));
		assertTrue(MainActivity.hashSet.contains("2"));
	}

	@Test
	public void goodsAddedToTheListGoOutOnTheSharedQueue() {
		Map<String, Object> goods = new HashMap<String, Object>();
		goods.put("market", new MarketVO());
		goods.put("products", new ArrayList<ProduceVO>());
		ProduceVO produce = new ProduceVO();
		produce.setProid("1");
		int actions = calls("action");
		// The dispatcher count must not grow while both adapters add goods, so their two action
		// requests go through an existing queue.
		long dispatchers = dispatchers();
		new MarketShowAdapter(app(), goods).addlistData(produce);
		new MarketShowsAdapter(app(), goods).addlistData(produce);
		assertTrue(dispatchers() <= dispatchers);
		waitFor(() -> calls("action") >= actions + 2);
	}

	@Test
	public void aNetworkImageIsFetchedOnce() {
		// Loading the image once must raise the count for its path by exactly one request.
		int fetched = calls("/Uploads/weixin_qr.png");
		assertNotNull(new AsynImageLoader().loadImageFromNet(ConValue.PHOTO_PATH + "weixin_qr.png"));
		assertEquals(fetched + 1, calls("/Uploads/weixin_qr.png"));
	}
}
