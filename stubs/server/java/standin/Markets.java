package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in's cities, supermarkets and goods: which cities are served, a city's supermarkets,
 * a supermarket's goods by pages and one goods' detail.
 */
class Markets {

	private static final int MARKET_PAGE = 20;
	private static final int GOODS_PAGE = 10;
	private static final String[] MARKET_KEYS = { "id", "marketname", "vendor", "point", "photo",
			"address", "tel" };

	private final StandInServer server;

	Markets(StandInServer server) {
		this.server = server;
		server.on("get_my_city", this::getMyCity);
		server.on("getCityId", this::getCityId);
		server.on("get_market", this::getMarket);
		server.on("get_goods", this::getGoods);
		server.on("goodsDetail", this::goodsDetail);
	}

	/** The city list; flag "1" marks the asked city where it is served. */
	private Object getMyCity(StandInServer.Call call) {
		JsonArray citys = new JsonArray();
		for (JsonElement element : server.list("cities")) {
			JsonObject city = element.getAsJsonObject();
			boolean served = city.get("city").getAsString().equals(call.get("city"))
					&& city.get("flag").getAsString().equals("1");
			JsonObject entry = new JsonObject();
			entry.add("id", city.get("id"));
			entry.add("city", city.get("city"));
			entry.addProperty("flag", served ? "1" : "0");
			citys.add(entry);
		}
		JsonObject reply = StandInServer.ok();
		reply.add("citys", citys);
		return reply;
	}

	private Object getCityId(StandInServer.Call call) {
		JsonObject city = server.find("cities", "city", call.get("city_name"));
		if (city == null) {
			return StandInServer.fail("城市不存在");
		}
		JsonObject reply = StandInServer.ok();
		reply.add("city", city.get("id"));
		return reply;
	}

	/** The city's supermarkets of the asked categories; "discount" counts their goods. */
	private Object getMarket(StandInServer.Call call) {
		List<String> categories = Arrays.asList(call.get("category").split(","));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : server.list("markets")) {
			JsonObject market = element.getAsJsonObject();
			if (market.get("city").getAsString().equals(call.get("city"))
					&& (call.get("category").isEmpty()
							|| categories.contains(market.get("category").getAsString()))) {
				found.add(market);
			}
		}
		JsonArray marketlist = new JsonArray();
		for (JsonObject market : page(found, call, MARKET_PAGE)) {
			marketlist.add(market(market));
		}
		JsonObject reply = StandInServer.ok();
		reply.add("marketlist", marketlist);
		reply.addProperty("pagecount", pages(found.size(), MARKET_PAGE));
		return reply;
	}

	/** A supermarket's header and one page of its goods, filtered by name where asked. */
	private Object getGoods(StandInServer.Call call) {
		JsonObject market = server.find("markets", "id", call.get("marketid"));
		if (market == null) {
			return StandInServer.fail("超市不存在");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : goods(market.get("id").getAsString())) {
			if (goods.get("proname").getAsString().contains(call.get("goodsname"))) {
				found.add(goods);
			}
		}
		JsonArray showlist = new JsonArray();
		for (JsonObject goods : page(found, call, GOODS_PAGE)) {
			JsonObject row = new JsonObject();
			for (String key : new String[] { "id", "proname", "logo", "time", "price", "unit",
					"raw_price" }) {
				row.add(key, goods.get(key));
			}
			showlist.add(row);
		}
		JsonObject reply = StandInServer.ok();
		reply.add("market", market(market));
		reply.add("showlist", showlist);
		reply.addProperty("pagecount", pages(found.size(), GOODS_PAGE));
		return reply;
	}

	private Object goodsDetail(StandInServer.Call call) {
		JsonObject goods = server.find("goods", "id", call.get("id_goods"));
		if (goods == null) {
			return StandInServer.fail("商品不存在");
		}
		JsonObject list = new JsonObject();
		list.add("id_goods", goods.get("id"));
		list.add("goods_name", goods.get("proname"));
		list.add("goods_logo", goods.get("logo"));
		for (String key : new String[] { "price", "unit", "raw_price", "start_time", "end_time",
				"brand_logo" }) {
			list.add(key, goods.get(key));
		}
		JsonObject reply = StandInServer.ok();
		reply.add("list", list);
		return reply;
	}

	private List<JsonObject> goods(String marketid) {
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonElement element : server.list("goods")) {
			if (element.getAsJsonObject().get("marketid").getAsString().equals(marketid)) {
				goods.add(element.getAsJsonObject());
			}
		}
		return goods;
	}

	private JsonObject market(JsonObject market) {
		JsonObject row = new JsonObject();
		for (String key : MARKET_KEYS) {
			row.add(key, market.get(key));
		}
		row.addProperty("discount", String.valueOf(goods(market.get("id").getAsString()).size()));
		return row;
	}

	/** The asked page (from 1) of the list. */
	private static List<JsonObject> page(List<JsonObject> list, StandInServer.Call call, int size) {
		int page = call.get("page").isEmpty() ? 1 : Integer.parseInt(call.get("page"));
		int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static int pages(int count, int size) {
		return (count + size - 1) / size;
	}
}
