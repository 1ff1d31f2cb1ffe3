/*
 * Wraps one writable SQLite connection behind a process-wide singleton and converts rows of the
 * market and produce tables to value objects and back. Each read runs a query, copies every column
 * of every row into a new VO or map, and closes the cursor before returning the list. Inserts bind
 * values by position, so their argument order has to match the column order DBHelper creates.
 * Neither table rejects a repeated id or pid, so the count methods are the way to check whether a
 * row already exists before adding.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.vo.MarketVO;
import com.example.vo.ProduceVO;
import com.example.vo.SaleProduceVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {

	private DBHelper helper;
	/**
	 * Opened once in the constructor and not closed here, so every method shares this one
	 * connection.
	 */
	private SQLiteDatabase db;
	private static DBManager instance; 

	private DBManager(Context context) {
		helper = new DBHelper(context);
		// getWritableDatabase is where DBHelper's onCreate or onUpgrade runs, if the file is new
		// or older than its version.
		db = helper.getWritableDatabase();
	}

	/**
	 * Synchronized so two threads cannot each build an instance. Only the first call's Context
	 * reaches DBHelper; later arguments are ignored.
	 */
	public synchronized static DBManager getDBManager(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	public Boolean addMarket(MarketVO market) {
		// Binds six values in the market column order id, name, photo, discount, distance, point,
		// and stores distance as null. Returns true in every case, while SQL errors surface as
		// exceptions from execSQL.
		db.execSQL("INSERT INTO market VALUES(?, ?, ?, ?, ?, ?)", new Object[] { 
				market.getId(), 
				market.getName(), 
				market.getPhoto(), 
				market.getDiscount(), 
				null,
				market.getPoint()
				});
		return true;
	}
	public Boolean updateMarket(JSONObject jo) {
		// Changes only the discount of the row whose id matches jo's "id". If either key is
		// missing, the JSONException is caught, nothing is written, and true is still returned.
		ContentValues cv = new ContentValues();
		try {
			cv.put("discount",(jo.get("discount").toString()));
			db.update("market", cv, "id=?", new String[] { jo.get("id").toString() });
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public Boolean deleteMarketById(String marketid) {
		// Leaves that market's produce rows in place; deleteProduceByMid removes those.
		db.delete("market", "id = ?", new String[] { marketid });
		return true;
	}

	public List<MarketVO> findMarketAll() {
		// No selection or order is given, so every market row comes back in SQLite's own order.
		Cursor cur = db.query("market", null, null, null, null, null, null);
		MarketVO market;
		List<MarketVO> markets = new ArrayList<MarketVO>();
		while (cur.moveToNext()) {
			String id = cur.getString(cur.getColumnIndex("id"));
			String name = cur.getString(cur.getColumnIndex("name"));
			String photo = cur.getString(cur.getColumnIndex("photo"));
			// For rows written by addMarket this column holds null.
			String distance = cur.getString(cur.getColumnIndex("distance"));
			String discount = cur.getString(cur.getColumnIndex("discount"));
			String point = cur.getString(cur.getColumnIndex("point"));
			market = new MarketVO();
			market.setId(id);
			market.setName(name);
			market.setPhoto(photo);
			market.setDistance(distance);
			market.setDiscount(discount);
			market.setPoint(point);
			markets.add(market);
		}
		cur.close();
		return markets;
	}

	public int getMarketCountById(String marketid) {
		// count(*) yields exactly one row, so the loop reads it once. String.valueOf turns a null
		// marketid into the text "null", which then matches only an id stored as that text.
		Cursor cur = db.rawQuery("select count(*) as c from market where id =?", new String[] { String.valueOf(marketid) });
		int c = 0;
		while (cur.moveToNext()) {
			c = cur.getInt(cur.getColumnIndex("c"));
		}
		cur.close();
		return c;
	}
	
	public Boolean addProduce(ProduceVO produce){
		// The leading null lets AUTOINCREMENT assign _id. The other ten values follow the produce
		// column order from pid through vendor, so getProid fills pid and getLogo fills photo.
		db.execSQL("INSERT INTO produce VALUES(null," + 
				"?, ?, ?, ?, ?, ?" + 
				",?,?,?,?)", new Object[] { 
				produce.getProid(), 
				produce.getPname(), 
				produce.getLogo(), 
				produce.getTime(), 
				produce.getPrice(), 
				produce.getRawprice(), 
				produce.getUnit(),
				produce.getMarketid(),
				produce.getMarketname(),
				produce.getVendor()
				});
		return true;
	}
	
	public Boolean deleteProduceById(String productId){
		// Removes every row carrying this pid, since pid is not unique.
		db.delete("produce", "pid = ?", new String[] { productId });
		return true;
	}
	
	public Boolean deleteProduceByMid(String marketId){
		db.delete("produce", "marketid = ?", new String[] { marketId });
		return true;
	}
	
	
	public int getProduceCountById(String productId){
		// Same single-row count as getMarketCountById, applied to produce.pid.
		Cursor cur = db.rawQuery("select count(*) as c from produce where pid =?", new String[] { String.valueOf(productId) });
		int c = 0;
		while (cur.moveToNext()) {
			c = cur.getInt(cur.getColumnIndex("c"));
		}
		cur.close();
		return c;
	}
	
	
	public List<Map> getProduceMarket(){
		// Grouping a select * gives one row per distinct marketid, with vendor and marketname
		// taken from one row of that group. Each map holds "marketid" and a "name" made of vendor,
		// a space, then marketname: vendor "A" and marketname "B" give "A B", and a null vendor
		// gives "null B".
		Cursor cur = db.rawQuery("select * from produce group by marketid",null);
		List<Map> gruopkeys = new ArrayList<Map>();
		while (cur.moveToNext()) {
			String marketid=cur.getString(cur.getColumnIndex("marketid"));
			String vendor=cur.getString(cur.getColumnIndex("vendor"));
			String marketname=cur.getString(cur.getColumnIndex("marketname"));
			Map map=new HashMap();
			map.put("marketid", marketid);
			map.put("name",vendor+" "+marketname);
			gruopkeys.add(map);
		}
		cur.close();
		return gruopkeys;
	}
	
	public List<ProduceVO> findProduceAll() {
		// Sorted by _id descending, so the most recently inserted rows come first.
		Cursor cur = db.query("produce", null, null, null, null, null, "_id desc", null);
		ProduceVO produce;
		List<ProduceVO> produces = new ArrayList<ProduceVO>();
		while (cur.moveToNext()) {
			String pid = cur.getString(cur.getColumnIndex("pid"));
			String proname = cur.getString(cur.getColumnIndex("proname"));
			String photo = cur.getString(cur.getColumnIndex("photo"));
			String time = cur.getString(cur.getColumnIndex("time"));
			String price = cur.getString(cur.getColumnIndex("price"));
			String unit = cur.getString(cur.getColumnIndex("unit"));
			String vendor = cur.getString(cur.getColumnIndex("vendor"));
			String rawprice = cur.getString(cur.getColumnIndex("raw_price"));
			String marketid = cur.getString(cur.getColumnIndex("marketid"));
			String marketname = cur.getString(cur.getColumnIndex("marketname"));
			
			produce = new ProduceVO();
			produce.setProid(pid);
			produce.setPname(proname);
			produce.setLogo(photo);
			produce.setTime(time);
			produce.setPrice(price);
			produce.setUnit(unit);
			produce.setVendor(vendor);
			produce.setRawprice(rawprice);
			produce.setMarketid(marketid);
			produce.setMarketname(marketname);
			produces.add(produce);
		}
		cur.close();
		return produces;
	}
	public List<SaleProduceVO> findSaleProduceAll() {
		// Same query and column mapping as findProduceAll; the only difference is that it builds
		// SaleProduceVO objects.
		Cursor cur = db.query("produce", null, null, null, null, null, "_id desc", null);
		SaleProduceVO produce;
		List<SaleProduceVO> produces = new ArrayList<SaleProduceVO>();
		while (cur.moveToNext()) {
			String pid = cur.getString(cur.getColumnIndex("pid"));
			String proname = cur.getString(cur.getColumnIndex("proname"));
			String photo = cur.getString(cur.getColumnIndex("photo"));
			String time = cur.getString(cur.getColumnIndex("time"));
			String price = cur.getString(cur.getColumnIndex("price"));
			String unit = cur.getString(cur.getColumnIndex("unit"));
			String vendor = cur.getString(cur.getColumnIndex("vendor"));
			String rawprice = cur.getString(cur.getColumnIndex("raw_price"));
			String marketid = cur.getString(cur.getColumnIndex("marketid"));
			String marketname = cur.getString(cur.getColumnIndex("marketname"));
			
			produce = new SaleProduceVO();
			produce.setProid(pid);
			produce.setPname(proname);
			produce.setLogo(photo);
			produce.setTime(time);
			produce.setPrice(price);
			produce.setUnit(unit);
			produce.setVendor(vendor);
			produce.setRawprice(rawprice);
			produce.setMarketid(marketid);
			produce.setMarketname(marketname);
			produces.add(produce);
		}
		cur.close();
		return produces;
	}
	
	public List<ProduceVO> getProduceByMarketid(String mid){
		// Returns only rows whose marketid equals mid, newest first; an unknown mid gives an empty
		// list.
		Cursor cur = db.query("produce", null, "marketid = ?", new String[]{mid}, null, null,"_id desc",null);
		ProduceVO produce;
		List<ProduceVO> produces = new ArrayList<ProduceVO>();
		while (cur.moveToNext()) {
			String pid = cur.getString(cur.getColumnIndex("pid"));
			String proname = cur.getString(cur.getColumnIndex("proname"));
			String photo = cur.getString(cur.getColumnIndex("photo"));
			String time = cur.getString(cur.getColumnIndex("time"));
			String price = cur.getString(cur.getColumnIndex("price"));
			String unit = cur.getString(cur.getColumnIndex("unit"));
			String vendor = cur.getString(cur.getColumnIndex("vendor"));
			String rawprice = cur.getString(cur.getColumnIndex("raw_price"));
			String marketid = cur.getString(cur.getColumnIndex("marketid"));
			String marketname = cur.getString(cur.getColumnIndex("marketname"));
			
			produce = new ProduceVO();
			produce.setProid(pid);
			produce.setPname(proname);
			produce.setLogo(photo);
			produce.setTime(time);
			produce.setPrice(price);
			produce.setUnit(unit);
			produce.setVendor(vendor);
			produce.setRawprice(rawprice);
			produce.setMarketid(marketid);
			produce.setMarketname(marketname);
			produces.add(produce);
		}
		cur.close();
		return produces;
	}

}
