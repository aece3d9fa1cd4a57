/*
 * Keeps Bluetooth-style device records, a single personal profile row and string key/value
 * settings in an on-device SQLite database named "UHealth.db". The inner helper class creates the
 * three tables and, when the schema version rises, drops and recreates them. Every database method
 * builds a new helper from the stored context, opens a readable or writable handle, runs its query
 * or write, and on its success path closes the helper, the handle and any cursor before returning.
 * Device rows are upserted by address and return their autoincrement id. The profile is upserted
 * as one row, and on update each changed field group is reported back on the caller's object
 * through numbered setChanged flags.
 */
package com.lge.uhealth.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lge.uhealth.UHealthAction;

/**
 * Stateless apart from the context, so several instances can work on the same database file; each
 * call opens and closes its own connection instead of holding one.
 */
public class UHealthDB  {
    
	/**
	 * Log tag used by getDevice, getSetting and getDeviceList.
	 */
	private static final String T = "LGE UHEALTH LIB";
	private static final boolean D = false;
	public final static String AND_CHANNEL = "and_channel";
	
	/**
	 * Passed to every new UHealthDBManager. It must be set through the Context constructor before
	 * any database method runs.
	 */
	Context context;
	/**
	 * Building the helper here opens no database by itself; the file and tables are created on the
	 * first getReadableDatabase or getWritableDatabase call made by a later method. With the
	 * helper's debug flag on, this logs its creation message.
	 */
	public UHealthDB (Context c) {
		context = c;
		new UHealthDBManager(c);
	}
	
	/**
	 * Leaves context null, which suits copyPsn because it does not touch the database.
	 */
	public UHealthDB () {
		
	}
	
	/**
	 * Non-static inner class, so it can only be built through a UHealthDB instance. Its name and
	 * version decide when onCreate or onUpgrade runs.
	 */
	class UHealthDBManager extends SQLiteOpenHelper {
		/**
		 * Shadows the outer flag; because it is true, every helper construction writes a debug log
		 * line.
		 */
		private static final boolean D = true;
		private static final String T = "LGE UHEALTH LIB";

		public UHealthDBManager(Context context) {
			// File name "UHealth.db", default cursor factory, schema version 1. Raising this
			// number makes the framework call onUpgrade on existing installs, which wipes all
			// stored data.
			super(context, "UHealth.db", null, 1);
			if(D) Log.d(T, "UHealthDBManager::create");
		}

		/**
		 * Runs when the database file is first created, and again from onUpgrade after the drops.
		 * The "if not exists" clauses let it run over a database where some tables are still
		 * present.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//(DB create)
			db.execSQL("create table if not exists t_uh_device (" +
					"id integer not null primary key autoincrement, " +
					"name varchar(128), " +
					"addr char(18), " +
					"man varchar(128), " +
					"mod varchar(128), " +
					"sys varchar(128), " +
					"srl varchar(128), " +
					"sync integer, " +
					"trp  integer, " +
					"prot integer, " +
					"sec  char(48), " +
					"reg integer, " +
					"spec integer, " +
					"role decimal" +
					")");	
			
			// Has no key or unique constraint. One-row behaviour comes from insertPsnInfo, which
			// inserts only when the table is empty and otherwise updates with no where clause.
			db.execSQL("create table if not exists t_uh_psn ("+
					"name varchar(128), " +
					"id varchar(128), " +
					"age integer, " +
					"gen integer, " +
					"hgt decimal, " +
					"wgt decimal, " +
					"byear integer, " +
					"bmon integer, " +
					"bday integer, " +
					"step_len decimal, " +
					"fatwgt decimal, " +
					"unit integer, " +
					"lang varchar(2), " +
					"syncperiod integer, stm_hour integer, stm_min integer, wtm_hour integer, wtm_min integer, goal integer, " +
					"musicControl integer, " +
					"activeFeedback integer, " +
					"displayDuration integer, " +
					"timeSystem integer, " +
					"viewDate integer, " +
					"initialScreen integer, " +
					"gestureDisplayOn integer, " +
					"gestureMoveOn integer, " +
					"HRDisplayOn integer, " +
					"firmwareTypeCnt integer, " +
					"firmwareType_0 integer, " +
					"firmwareVersion_0 integer, " +
					"firmwareType_1 integer, " +
					"firmwareVersion_1 integer, " +
					"firmwareType_2 integer, " +
					"firmwareVersion_2 integer, " +
					"firmwareType_3 integer, " +
					"firmwareVersion_3 integer, " +
					"alarmCnt integer, " +
					"alarmHour_0 integer, " +
					"alarmMin_0 integer, " +
					"alarmEnable_0 integer, " + 
					"alarmSnoozeDur_0 integer, " +
					"alarmHour_1 integer, " +
					"alarmMin_1 integer, "+
					"alarmEnable_1 integer, "+
					"alarmSnoozeDur_1 integer, "+
					"alarmHour_2 integer, "+
					"alarmMin_2 integer, "+
					"alarmEnable_2 integer, "+
					"alarmSnoozeDur_2 integer, "+
					"alarmHour_3 integer, "+
					"alarmMin_3 integer, "+
					"alarmEnable_3 integer, "+
					"alarmSnoozeDur_3 integer, "+
					"alarmHour_4 integer, "+
					"alarmMin_4 integer, "+
					"alarmEnable_4 integer, "+
					"alarmSnoozeDur_4 integer, "+
					"checkDispSpeed integer, "+
					"checkDispPace integer)");
			
			// The id column is not unique; insertSetting checks for an existing key before
			// choosing insert or update so that repeated saves do not add rows.
			db.execSQL("create table if not exists t_uh_setting (" +
					"id varchar(128), " +
					"value text" +
					")");
		}

		/**
		 * Discards every device, profile and setting row whatever the old and new versions are,
		 * then rebuilds empty tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Plain "drop table" without "if exists", so this step throws if one of the three
			// tables is missing.
			db.execSQL("drop table t_uh_device");
			db.execSQL("drop table t_uh_psn");
			db.execSQL("drop table t_uh_setting");
			onCreate(db);
		}
	}
	
	/**
	 * Flattens the action's profile object into a UHealthDBPersonal whose array values become
	 * numbered scalar fields, matching the numbered columns of t_uh_psn. The result is suitable to
	 * pass to insertPsnInfo.
	 */
	public UHealthDBPersonal copyPsn(UHealthAction.UHealthActionSetProfileInfo psn){
		UHealthDBPersonal tempPsn = new UHealthDBPersonal();
		tempPsn.name = psn.name;
		tempPsn.id = psn.id;
		// Length fields come from Java String.length(), so they count UTF-16 chars, not bytes. A
		// null id or name throws NullPointerException here.
		tempPsn.idLen = psn.id.length();
		tempPsn.nameLen = psn.name.length();
		
		tempPsn.age = psn.age;
		tempPsn.gen = psn.gen;
		tempPsn.hgt = psn.hgt;
		tempPsn.wgt = psn.wgt;
		tempPsn.byear = psn.byear;
		tempPsn.bmon = psn.bmon;
		tempPsn.bday = psn.bday;
		tempPsn.step_len = psn.step_len;
		tempPsn.fat_wgt = psn.fat_wgt;
		tempPsn.unit = psn.unit;
		tempPsn.lang = psn.lang;
		tempPsn.sync_period = psn.sync_period;
		tempPsn.goal = psn.goal;
		tempPsn.stm_hour = psn.stm_hour;
		tempPsn.stm_min = psn.stm_min;
		tempPsn.wtm_hour = psn.wtm_hour;
		tempPsn.wtm_min = psn.wtm_min;
		
		tempPsn.musicControl = psn.musicControl;
		tempPsn.activeFeedback = psn.activeFeedback;
		tempPsn.displayDuration = psn.displayDuration;
		tempPsn.timeSystem = psn.timeSystem;
		tempPsn.viewDate = psn.viewDate;
		tempPsn.initialScreen = psn.initialScreen;
		tempPsn.gestureDisplayOn = psn.gestureDisplayOn;
		tempPsn.gestureMoveOn = psn.gestureMoveOn;
		tempPsn.HRDisplayOn = psn.HRDisplayOn;
		tempPsn.firmwareTypeCnt = psn.firmwareTypeCnt;
		// Copies exactly indexes 0 to 3 of firmwareType and firmwareVersion regardless of
		// firmwareTypeCnt. Longer arrays lose their extra entries, and arrays shorter than 4 throw
		// ArrayIndexOutOfBoundsException.
		tempPsn.firmwareType_0 = psn.firmwareType[0];
		tempPsn.firmwareVersion_0 = psn.firmwareVersion[0];
		tempPsn.firmwareType_1 = psn.firmwareType[1];
		tempPsn.firmwareVersion_1 = psn.firmwareVersion[1];
		tempPsn.firmwareType_2 = psn.firmwareType[2];
		tempPsn.firmwareVersion_2 = psn.firmwareVersion[2];
		tempPsn.firmwareType_3 = psn.firmwareType[3];
		tempPsn.firmwareVersion_3 = psn.firmwareVersion[3];
		
		tempPsn.checkDispSpeed = psn.checkDispSpeed;
		tempPsn.checkDispPace = psn.checkDispPace;
		tempPsn.alarmCnt = psn.alarmCnt;
		// Alarm arrays are read at indexes 0 to 4, so each needs at least 5 elements whatever
		// alarmCnt says.
		tempPsn.alarmHour_0 = psn.alarmHour[0];
		tempPsn.alarmMin_0 = psn.alarmMin[0];
		tempPsn.alarmEnable_0 = psn.alarmEnable[0];
		tempPsn.alarmSnoozeDur_0 = psn.alarmSnoozeDur[0];
		tempPsn.alarmHour_1 = psn.alarmHour[1];
		tempPsn.alarmMin_1 = psn.alarmMin[1];
		tempPsn.alarmEnable_1 = psn.alarmEnable[1];
		tempPsn.alarmSnoozeDur_1 = psn.alarmSnoozeDur[1];		
		tempPsn.alarmHour_2 = psn.alarmHour[2];
		tempPsn.alarmMin_2 = psn.alarmMin[2];
		tempPsn.alarmEnable_2 = psn.alarmEnable[2];
		tempPsn.alarmSnoozeDur_2 = psn.alarmSnoozeDur[2];		
		tempPsn.alarmHour_3 = psn.alarmHour[3];
		tempPsn.alarmMin_3 = psn.alarmMin[3];
		tempPsn.alarmEnable_3 = psn.alarmEnable[3];
		tempPsn.alarmSnoozeDur_3 = psn.alarmSnoozeDur[3];		
		tempPsn.alarmHour_4 = psn.alarmHour[4];
		tempPsn.alarmMin_4 = psn.alarmMin[4];
		tempPsn.alarmEnable_4 = psn.alarmEnable[4];
		tempPsn.alarmSnoozeDur_4 = psn.alarmSnoozeDur[4];
		return tempPsn;
	}
	/**
	 * Inserts the device or, when an address match exists, overwrites that row. Returns the row's
	 * id, or -1 if a lookup query throws.
	 */
	public int insertDevice(UHealthDBDevice dev) {
		int id = -1;
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db;
		Cursor result = null;
		boolean bInsert = true;
		int num;
		
		db = mDBManage.getReadableDatabase();
		
		//device info check in DB
		try {
			// The address is wrapped in % on both sides, so the lookup matches any stored address
			// that contains dev.addr. For example "AA:BB" matches a stored "11:AA:BB:CC". Any % or
			// _ inside the address also acts as a LIKE wildcard.
			result = db.rawQuery("select * from t_uh_device where addr LIKE ?;", new String[]{"%" + dev.addr + "%"});
			num = result.getCount();
			db.close();
		}catch(Exception e) {
			if(result != null) result.close();
			return -1;
		}
		//if device is already in DB, update it instead of inserting.
		if(num > 0){
			result.moveToNext();
			// Column 0 is the autoincrement id, per the table definition.
			id = result.getInt(0);
			bInsert = false;
		}
		
		
		db = mDBManage.getWritableDatabase();
		 
		// id is not put, so an insert lets SQLite assign the next autoincrement value, and an
		// update leaves the existing id unchanged.
		ContentValues cv = new ContentValues();
		cv.put("name", dev.name);
		cv.put("addr", dev.addr);
		cv.put("man", dev.man);
		cv.put("mod", dev.mod);
		cv.put("sys", dev.sys);
		cv.put("srl", dev.srl);
		cv.put("sync", dev.sync);
		cv.put("trp", dev.trp);
		cv.put("prot", dev.prot);
		cv.put("sec", dev.sec);
		cv.put("reg", dev.reg);
		cv.put("spec", dev.spec);
		cv.put("role", dev.role);

		// Chosen from the lookup above: bInsert stays true only when no stored address matched.
		if(bInsert) {	
			// The row id returned by insert is not used. The id is read back below by repeating
			// the address lookup.
			db.insert("t_uh_device", null, cv);

			db.close();//db close
			db = mDBManage.getReadableDatabase();//db open
			
			try {
				// The same substring LIKE query. Its first row supplies the returned id, which is
				// the new row unless an earlier stored address also contains dev.addr.
				result = db.rawQuery("select * from t_uh_device where addr LIKE ?;", new String[]{"%" + dev.addr + "%"});
			}catch(Exception e){
				return -1;
			}
			result.moveToNext();
			id = result.getInt(0);
			 
		}else {
			// The id comes from column 0 of the database itself, so concatenating it into the
			// where clause cannot inject SQL text.
			db.update("t_uh_device", cv, "id=" + id, null);
		}
		
		// Closes the cursor from whichever query ran last: the re-query after an insert, or the
		// first lookup on the update path.
		mDBManage.close();
		db.close();
		result.close();
		
		return id;
	}
	
	/**
	 * Returns a fully populated device for the id, or null when no row has that id or when any
	 * read in the try block throws.
	 */
	public UHealthDBDevice getDevice(int id) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db = mDBManage.getReadableDatabase();
		
		Cursor result;
		UHealthDBDevice dev = new UHealthDBDevice();
		
		try{
			// The int parameter is concatenated directly; as an int it can only add digits and a
			// sign to the SQL.
			result = db.rawQuery("select * from t_uh_device where id = " + id + ";", null);
			if(result.getCount() == 0) {
				Log.d(T, "UHealthDB::getDevice-> no id, id: " +id);
				return null;
			}
			// A new cursor sits before the first row, so moveToNext is needed to reach the single
			// matching row.
			result.moveToNext();
			Log.d(T, "UHealthDB::getDevice-> id: " + result.getString(0) + ", name: "+result.getString(1)+",addr "+result.getString(2));
			// Reads by position using the create order (0 id, 1 name, 2 addr ... 13 role), so this
			// block must change with any change to the t_uh_device column order.
			dev.id = result.getInt(0);
			dev.name = result.getString(1);
			dev.addr = result.getString(2);
			dev.man = result.getString(3);
			dev.mod = result.getString(4);
			dev.sys = result.getString(5);
			dev.srl = result.getString(6);
			dev.sync = result.getInt(7);
			dev.trp = result.getInt(8);
			dev.prot = result.getInt(9);
			dev.sec = result.getString(10);
			dev.reg = result.getInt(11);
			dev.spec = result.getInt(12);
			// role is declared decimal but read with getInt, so a stored 1.5 would come back as 1.
			dev.role = result.getInt(13);
			
			// A NULL text column returns null from getString, and the length() call then throws;
			// the catch below turns that into a null result.
			dev.nameLen = dev.name.length();
			dev.addrLen = dev.addr.length();
			dev.manLen = dev.man.length();
			dev.modLen = dev.mod.length();
			dev.sysLen = dev.sys.length();
			dev.srlLen = dev.srl.length();
			dev.secLen = dev.sec.length();
		} catch (Exception e) {
			return null;
		}

		mDBManage.close();
		db.close();
		result.close();
		return dev;
	}

	/**
	 * Returns true when at least one row with that id was removed, and false when none matched or
	 * the delete threw.
	 */
	public boolean deleteDevice(int id) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db = mDBManage.getWritableDatabase();
		
		try{
			if(db.delete("t_uh_device", "id="+id, null) == 0) {
				mDBManage.close();
				db.close();
				return false;
			}
		} catch (Exception e) {
			mDBManage.close();
			db.close();
			return false;
		}

		mDBManage.close();
		db.close();
		return true;
	}

	/**
	 * Upserts the single profile row from psn and records which setting groups differ from the
	 * stored row by calling psn.setChanged. Returns false only when the first-time insert fails;
	 * the result of the update is not checked.
	 */
	public boolean insertPsnInfo(UHealthDBPersonal psn) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db = mDBManage.getWritableDatabase();
		Cursor result;

		// Order matters: every cv.put below addresses a column by its index in this array (0
		// "name" through 59 "checkDispPace"). getPsnInfo repeats the same list.
		String[] columns = {
				"name", 
				"id",
				"age", 
				"gen", 
				"hgt", 
				"wgt", 
				"byear", 
				"bmon", 
				"bday", 
				"step_len",
				"fatwgt",
				"unit", 
				"lang",
				"syncperiod","stm_hour","stm_min","wtm_hour","wtm_min","goal",
				"musicControl",
				"activeFeedback",
				"displayDuration",
				"timeSystem",
				"viewDate",
				"initialScreen",
				"gestureDisplayOn",
				"gestureMoveOn",
				"HRDisplayOn",
				"firmwareTypeCnt",
				"firmwareType_0","firmwareVersion_0",
				"firmwareType_1","firmwareVersion_1",
				"firmwareType_2","firmwareVersion_2",
				"firmwareType_3","firmwareVersion_3",
				"alarmCnt","alarmHour_0","alarmMin_0","alarmEnable_0","alarmSnoozeDur_0",
				"alarmHour_1","alarmMin_1","alarmEnable_1","alarmSnoozeDur_1",
				"alarmHour_2","alarmMin_2","alarmEnable_2","alarmSnoozeDur_2",
				"alarmHour_3","alarmMin_3","alarmEnable_3","alarmSnoozeDur_3",
				"alarmHour_4","alarmMin_4","alarmEnable_4","alarmSnoozeDur_4",
				"checkDispSpeed","checkDispPace"
				};
		String colm = null;
		
		boolean res = true;
		// A null selection reads the whole table, so getCount is the number of stored profile
		// rows, not a match on psn.id.
		result = db.query("t_uh_psn", columns,colm,
				null,
				null,
				null,
				null);
		int num = result.getCount();
		
		ContentValues cv = new ContentValues();
		// An empty table means no previous profile exists, so everything is new and the whole
		// object is marked changed with the one-argument setChanged.
		if(num <= 0) {
			cv.put(columns[0], psn.name);
			cv.put(columns[1], psn.id);
			cv.put(columns[2], psn.age);
			cv.put(columns[3], psn.gen);
			cv.put(columns[4], psn.hgt);
			cv.put(columns[5], psn.wgt);
			cv.put(columns[6], psn.byear);
			cv.put(columns[7], psn.bmon);
			cv.put(columns[8], psn.bday);
			cv.put(columns[9], psn.step_len);
			cv.put(columns[10], psn.fat_wgt);
			cv.put(columns[11], psn.unit);
			cv.put(columns[12], psn.lang);
			cv.put(columns[13], psn.sync_period);
			cv.put(columns[14], psn.stm_hour);
			cv.put(columns[15], psn.stm_min);
			cv.put(columns[16], psn.wtm_hour);
			cv.put(columns[17], psn.wtm_min);
			cv.put(columns[18], psn.goal);   
			cv.put(columns[19], psn.musicControl);
			cv.put(columns[20], psn.activeFeedback);
			cv.put(columns[21], psn.displayDuration);
			cv.put(columns[22], psn.timeSystem);
			cv.put(columns[23], psn.viewDate);
			cv.put(columns[24], psn.initialScreen);
			cv.put(columns[25], psn.gestureDisplayOn);
			cv.put(columns[26], psn.gestureMoveOn);
			cv.put(columns[27], psn.HRDisplayOn);
			cv.put(columns[28], psn.firmwareTypeCnt);
			cv.put(columns[29], psn.firmwareType_0);
			cv.put(columns[30], psn.firmwareVersion_0);
			cv.put(columns[31], psn.firmwareType_1);
			cv.put(columns[32], psn.firmwareVersion_1);
			cv.put(columns[33], psn.firmwareType_2);
			cv.put(columns[34], psn.firmwareVersion_2);
			cv.put(columns[35], psn.firmwareType_3);
			cv.put(columns[36], psn.firmwareVersion_3);
			cv.put(columns[37], psn.alarmCnt);
			cv.put(columns[38], psn.alarmHour_0);
			cv.put(columns[39], psn.alarmMin_0);
			cv.put(columns[40], psn.alarmEnable_0);
			cv.put(columns[41], psn.alarmSnoozeDur_0);
			cv.put(columns[42], psn.alarmHour_1);
			cv.put(columns[43], psn.alarmMin_1);
			cv.put(columns[44], psn.alarmEnable_1);
			cv.put(columns[45], psn.alarmSnoozeDur_1);
			cv.put(columns[46], psn.alarmHour_2);
			cv.put(columns[47], psn.alarmMin_2);
			cv.put(columns[48], psn.alarmEnable_2);
			cv.put(columns[49], psn.alarmSnoozeDur_2);
			cv.put(columns[50], psn.alarmHour_3);
			cv.put(columns[51], psn.alarmMin_3);
			cv.put(columns[52], psn.alarmEnable_3);
			cv.put(columns[53], psn.alarmSnoozeDur_3);
			cv.put(columns[54], psn.alarmHour_4);		
			cv.put(columns[55], psn.alarmMin_4);
			cv.put(columns[56], psn.alarmEnable_4);
			cv.put(columns[57], psn.alarmSnoozeDur_4);
			cv.put(columns[58], psn.checkDispSpeed);
			cv.put(columns[59], psn.checkDispPace);

			if(db.insert("t_uh_psn", null, cv) < 0) res = false;		
			psn.setChanged(true);
		}else {
			String compareStr;
			int compareInt;
			
			// Comparisons use the first stored row. The same puts are made as on the insert path,
			// with a comparison after most of them.
			result.moveToNext();
			cv.put(columns[0], psn.name);
			cv.put(columns[1], psn.id);
			// Flag 0 tracks the id. A null psn.id throws here, and nothing in this method catches
			// it.
			compareStr = result.getString(result.getColumnIndex("id"));
			if(!psn.id.equals(compareStr)) {
				psn.setChanged(0, true);
			}
			cv.put(columns[2], psn.age);
			cv.put(columns[3], psn.gen);
			// gen, byear and bmon share flag 2, so a change in any of them sets the same flag;
			// bday is stored but not compared.
			compareInt = result.getInt(result.getColumnIndex("gen"));
			if(psn.gen != compareInt) {
				psn.setChanged(2, true);
			}
			cv.put(columns[4], psn.hgt);
			// hgt, wgt and fatwgt are declared decimal but read with getInt, so a stored 170.5 is
			// compared as 170. Flag 1 is shared by hgt, wgt, fat_wgt and goal.
			compareInt = result.getInt(result.getColumnIndex("hgt"));
			if(psn.hgt != compareInt) {
				psn.setChanged(1, true);
			}
			cv.put(columns[5], psn.wgt);
			compareInt = result.getInt(result.getColumnIndex("wgt"));
			if(psn.wgt != compareInt) {
				psn.setChanged(1, true);
			}
			cv.put(columns[6], psn.byear);
			compareInt = result.getInt(result.getColumnIndex("byear"));
			if(psn.byear != compareInt) {
				psn.setChanged(2, true);
			}
			cv.put(columns[7], psn.bmon);
			compareInt = result.getInt(result.getColumnIndex("bmon"));
			if(psn.bmon != compareInt) {
				psn.setChanged(2, true);
			}
			cv.put(columns[8], psn.bday);
			// step_len and fat_wgt follow bday without a check between them; only fat_wgt is
			// compared, and it joins flag 1.
			cv.put(columns[9], psn.step_len);
			cv.put(columns[10], psn.fat_wgt);
			compareInt = result.getInt(result.getColumnIndex("fatwgt"));
			if(psn.fat_wgt != compareInt) {
				psn.setChanged(1, true);
			}
			cv.put(columns[11], psn.unit);
			// unit uses flag 3, lang uses flag 4 and syncperiod uses flag 5.
			compareInt = result.getInt(result.getColumnIndex("unit"));
			if(psn.unit != compareInt) {
				psn.setChanged(3, true);
			}
			cv.put(columns[12], psn.lang);
			compareStr = result.getString(result.getColumnIndex("lang"));
			// String comparison by value; a null psn.lang throws NullPointerException.
			if(!psn.lang.equals(compareStr)) {
				psn.setChanged(4, true);
			}
			cv.put(columns[13], psn.sync_period);
			compareInt = result.getInt(result.getColumnIndex("syncperiod"));
			if(psn.sync_period != compareInt) {
				psn.setChanged(5, true);
			}			
			cv.put(columns[14], psn.stm_hour);
			// The start-time hour and minute share flag 6, and the wake-time pair below shares
			// flag 7, so changing only the minute still sets the pair's flag.
			compareInt = result.getInt(result.getColumnIndex("stm_hour"));
			if(psn.stm_hour != compareInt) {
				psn.setChanged(6, true);
			}
			cv.put(columns[15], psn.stm_min);
			compareInt = result.getInt(result.getColumnIndex("stm_min"));
			if(psn.stm_min != compareInt) {
				psn.setChanged(6, true);
			}
			cv.put(columns[16], psn.wtm_hour);
			compareInt = result.getInt(result.getColumnIndex("wtm_hour"));
			if(psn.wtm_hour != compareInt) {
				psn.setChanged(7, true);
			}
			cv.put(columns[17], psn.wtm_min);
			compareInt = result.getInt(result.getColumnIndex("wtm_min"));
			if(psn.wtm_min != compareInt) {
				psn.setChanged(7, true);
			}
			cv.put(columns[18], psn.goal);
			compareInt = result.getInt(result.getColumnIndex("goal"));
			if(psn.goal != compareInt) {
				psn.setChanged(1, true);
			}
			cv.put(columns[19], psn.musicControl);
			// Flag numbers do not follow column order: musicControl sets 8, activeFeedback sets
			// 18, displayDuration 9, timeSystem 10, initialScreen 11, gestureDisplayOn 12,
			// HRDisplayOn 13.
			compareInt = result.getInt(result.getColumnIndex("musicControl"));
			if(psn.musicControl != compareInt) {
				psn.setChanged(8, true);
			}
			cv.put(columns[20], psn.activeFeedback);
			compareInt = result.getInt(result.getColumnIndex("activeFeedback"));
			if(psn.activeFeedback != compareInt) {
				psn.setChanged(18, true);
			}
			cv.put(columns[21], psn.displayDuration);
			compareInt = result.getInt(result.getColumnIndex("displayDuration"));
			if(psn.displayDuration != compareInt) {
				psn.setChanged(9, true);
			}
			cv.put(columns[22], psn.timeSystem);
			compareInt = result.getInt(result.getColumnIndex("timeSystem"));
			if(psn.timeSystem != compareInt) {
				psn.setChanged(10, true);				
			}
			cv.put(columns[23], psn.viewDate);
			compareInt = result.getInt(result.getColumnIndex("viewDate"));
			// A viewDate difference sets no flag; the new value is still written by the update.
			if(psn.viewDate != compareInt) {
				//not implemented
			}
			cv.put(columns[24], psn.initialScreen);
			compareInt = result.getInt(result.getColumnIndex("initialScreen"));
			if(psn.initialScreen != compareInt) {
				psn.setChanged(11, true);
			}
			cv.put(columns[25], psn.gestureDisplayOn);
			compareInt = result.getInt(result.getColumnIndex("gestureDisplayOn"));
			if(psn.gestureDisplayOn != compareInt) {
				psn.setChanged(12, true);
			}
			// gestureMoveOn is written without a comparison, so changing it alone raises no flag.
			cv.put(columns[26], psn.gestureMoveOn);
			cv.put(columns[27], psn.HRDisplayOn);
			compareInt = result.getInt(result.getColumnIndex("HRDisplayOn"));
			if(psn.HRDisplayOn != compareInt) {
				psn.setChanged(13, true);
			}
		
			// The count and the eight numbered firmware fields form one group. Once one differs,
			// the later reads are skipped but their values are still put, and flag 14 is set once.
			boolean isChanged=false;
			cv.put(columns[28], psn.firmwareTypeCnt);
			compareInt = result.getInt(result.getColumnIndex("firmwareTypeCnt"));
			if(psn.firmwareTypeCnt != compareInt) {
				isChanged = true;
			}
			cv.put(columns[29], psn.firmwareType_0);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareType_0"));
				if(psn.firmwareType_0 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[30], psn.firmwareVersion_0);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareVersion_0"));
				if(psn.firmwareVersion_0 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[31], psn.firmwareType_1);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareType_1"));
				if(psn.firmwareType_1 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[32], psn.firmwareVersion_1);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareVersion_1"));
				if(psn.firmwareVersion_1 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[33], psn.firmwareType_2);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareType_2"));
				if(psn.firmwareType_2 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[34], psn.firmwareVersion_2);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareVersion_2"));
				if(psn.firmwareVersion_2 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[35], psn.firmwareType_3);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareType_3"));
				if(psn.firmwareType_3 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[36], psn.firmwareVersion_3);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("firmwareVersion_3"));
				if(psn.firmwareVersion_3 != compareInt) {
					isChanged =true;
				}
			}
			// Set at most once per call, whether one or all nine firmware fields differ.
			if(isChanged != false){
				psn.setChanged(14, true);
			}
				
			// Reset so the alarm group starts clean. alarmCnt and the 20 numbered alarm fields set
			// flag 17 with the same first-difference shortcut.
			isChanged=false;
			cv.put(columns[37], psn.alarmCnt);
			compareInt = result.getInt(result.getColumnIndex("alarmCnt"));
			if(psn.alarmCnt != compareInt) {
				isChanged = true;
			}
			cv.put(columns[38], psn.alarmHour_0);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmHour_0"));
				if(psn.alarmHour_0 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[39], psn.alarmMin_0);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmMin_0"));
				if(psn.alarmMin_0 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[40], psn.alarmEnable_0);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmEnable_0"));
				if(psn.alarmEnable_0 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[41], psn.alarmSnoozeDur_0);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmSnoozeDur_0"));
				if(psn.alarmSnoozeDur_0 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[42], psn.alarmHour_1);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmHour_1"));
				if(psn.alarmHour_1 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[43], psn.alarmMin_1);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmMin_1"));
				if(psn.alarmMin_1 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[44], psn.alarmEnable_1);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmEnable_1"));
				if(psn.alarmEnable_1 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[45], psn.alarmSnoozeDur_1);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmSnoozeDur_1"));
				if(psn.alarmSnoozeDur_1 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[46], psn.alarmHour_2);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmHour_2"));
				if(psn.alarmHour_2 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[47], psn.alarmMin_2);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmMin_2"));
				if(psn.alarmMin_2 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[48], psn.alarmEnable_2);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmEnable_2"));
				if(psn.alarmEnable_2 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[49], psn.alarmSnoozeDur_2);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmSnoozeDur_2"));
				if(psn.alarmSnoozeDur_2 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[50], psn.alarmHour_3);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmHour_3"));
				if(psn.alarmHour_3 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[51], psn.alarmMin_3);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmMin_3"));
				if(psn.alarmMin_3 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[52], psn.alarmEnable_3);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmEnable_3"));
				if(psn.alarmEnable_3 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[53], psn.alarmSnoozeDur_3);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmSnoozeDur_3"));
				if(psn.alarmSnoozeDur_3 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[54], psn.alarmHour_4);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmHour_4"));
				if(psn.alarmHour_4 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[55], psn.alarmMin_4);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmMin_4"));
				if(psn.alarmMin_4 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[56], psn.alarmEnable_4);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmEnable_4"));
				if(psn.alarmEnable_4 != compareInt) {
					isChanged =true;
				}
			}
			cv.put(columns[57], psn.alarmSnoozeDur_4);
			if(!isChanged){
				compareInt = result.getInt(result.getColumnIndex("alarmSnoozeDur_4"));
				if(psn.alarmSnoozeDur_4 != compareInt) {
					isChanged =true;
				}
			}
			if(isChanged != false){
				psn.setChanged(17, true);
			}
			
			// checkDispSpeed and checkDispPace have their own flags, 15 and 16.
			cv.put(columns[58], psn.checkDispSpeed);
			compareInt = result.getInt(result.getColumnIndex("checkDispSpeed"));
			if(psn.checkDispSpeed != compareInt) {
				psn.setChanged(15, true);
			}
			cv.put(columns[59], psn.checkDispPace);
			compareInt = result.getInt(result.getColumnIndex("checkDispPace"));
			if(psn.checkDispPace != compareInt) {
				psn.setChanged(16, true);
			}
		

			// A null where clause updates every row in t_uh_psn, which keeps the table at the one
			// row created by the insert path.
			db.update("t_uh_psn", cv, null, null);			
		}
		
		mDBManage.close();
		db.close();
		result.close();
		return res;
	}

	/**
	 * Returns the last row of t_uh_psn, or null when the table is empty. A writable handle is
	 * opened although only a query runs.
	 */
	public UHealthDBPersonal getPsnInfo(String id) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db = mDBManage.getWritableDatabase();
		Cursor result;

		String[] columns = {
				"name", 
				"id",
				"age", 
				"gen", 
				"hgt", 
				"wgt", 
				"byear", 
				"bmon", 
				"bday", 
				"step_len",
				"fatwgt",
				"unit", 
				"lang",
				"syncperiod","stm_hour","stm_min","wtm_hour","wtm_min","goal",
				"musicControl",
				"activeFeedback",
				"displayDuration",
				"timeSystem",
				"viewDate",
				"initialScreen",
				"gestureDisplayOn",
				"gestureMoveOn",
				"HRDisplayOn",
				"firmwareTypeCnt",
				"firmwareType_0","firmwareVersion_0",
				"firmwareType_1","firmwareVersion_1",
				"firmwareType_2","firmwareVersion_2",
				"firmwareType_3","firmwareVersion_3",
				"alarmCnt","alarmHour_0","alarmMin_0","alarmEnable_0","alarmSnoozeDur_0",
				"alarmHour_1","alarmMin_1","alarmEnable_1","alarmSnoozeDur_1",
				"alarmHour_2","alarmMin_2","alarmEnable_2","alarmSnoozeDur_2",
				"alarmHour_3","alarmMin_3","alarmEnable_3","alarmSnoozeDur_3",
				"alarmHour_4","alarmMin_4","alarmEnable_4","alarmSnoozeDur_4",
				"checkDispSpeed","checkDispPace"
				};
		// A null selection means the query returns all rows, and the row is chosen by position
		// below.
		String colm = null;
		
		UHealthDBPersonal psn = null;
		result = db.query("t_uh_psn", columns,colm,
				null,
				null,
				null,
				null);
		
		// moveToLast returns false on an empty cursor, so psn stays null and is returned as such
		// after the closes.
		if(result.moveToLast()){
			psn = new UHealthDBPersonal();
			psn.id = result.getString(result.getColumnIndex("id"));
			// A NULL id column gives null from getString, and length() then throws; nothing here
			// catches it.
			psn.idLen = psn.id.length();
			psn.name = result.getString(result.getColumnIndex("name"));
			psn.age = result.getInt(result.getColumnIndex("age"));
			psn.gen = result.getInt(result.getColumnIndex("gen"));
			// Decimal columns (hgt, wgt, step_len, fatwgt) are read with getInt, so fractional
			// stored values come back truncated.
			psn.hgt = result.getInt(result.getColumnIndex("hgt"));
			psn.wgt = result.getInt(result.getColumnIndex("wgt"));
			psn.byear = result.getInt(result.getColumnIndex("byear"));
			psn.bmon = result.getInt(result.getColumnIndex("bmon"));
			psn.bday = result.getInt(result.getColumnIndex("bday"));
			psn.step_len = result.getInt(result.getColumnIndex("step_len"));
			psn.fat_wgt = result.getInt(result.getColumnIndex("fatwgt"));
			psn.unit = result.getInt(result.getColumnIndex("unit"));
			psn.lang = result.getString(result.getColumnIndex("lang"));
			psn.sync_period = result.getInt(result.getColumnIndex("syncperiod"));
			psn.stm_hour = result.getInt(result.getColumnIndex("stm_hour"));
			psn.stm_min = result.getInt(result.getColumnIndex("stm_min"));
			psn.wtm_hour = result.getInt(result.getColumnIndex("wtm_hour"));
			psn.wtm_min = result.getInt(result.getColumnIndex("wtm_min"));
			psn.goal = result.getInt(result.getColumnIndex("goal"));
			
			psn.musicControl = result.getInt(result.getColumnIndex("musicControl"));
			psn.activeFeedback = result.getInt(result.getColumnIndex("activeFeedback"));
			psn.displayDuration = result.getInt(result.getColumnIndex("displayDuration"));
			psn.timeSystem = result.getInt(result.getColumnIndex("timeSystem"));
			psn.viewDate = result.getInt(result.getColumnIndex("viewDate"));
			psn.initialScreen = result.getInt(result.getColumnIndex("initialScreen"));
			psn.gestureDisplayOn = result.getInt(result.getColumnIndex("gestureDisplayOn"));
			psn.gestureMoveOn = result.getInt(result.getColumnIndex("gestureMoveOn"));
			psn.HRDisplayOn = result.getInt(result.getColumnIndex("HRDisplayOn"));		
			psn.firmwareTypeCnt = result.getInt(result.getColumnIndex("firmwareTypeCnt"));	
			psn.firmwareType_0 = result.getInt(result.getColumnIndex("firmwareType_0"));		
			psn.firmwareVersion_0 = result.getInt(result.getColumnIndex("firmwareVersion_0"));		
			psn.firmwareType_1 = result.getInt(result.getColumnIndex("firmwareType_1"));		
			psn.firmwareVersion_1 = result.getInt(result.getColumnIndex("firmwareVersion_1"));	
			psn.firmwareType_2 = result.getInt(result.getColumnIndex("firmwareType_2"));
			psn.firmwareVersion_2 = result.getInt(result.getColumnIndex("firmwareVersion_2"));	
			psn.firmwareType_3 = result.getInt(result.getColumnIndex("firmwareType_3"));	
			psn.firmwareVersion_3 = result.getInt(result.getColumnIndex("firmwareVersion_3"));	
			psn.alarmCnt = result.getInt(result.getColumnIndex("alarmCnt"));		
			psn.alarmHour_0 = result.getInt(result.getColumnIndex("alarmHour_0"));		
			psn.alarmMin_0 = result.getInt(result.getColumnIndex("alarmMin_0"));		
			psn.alarmEnable_0 = result.getInt(result.getColumnIndex("alarmEnable_0"));	
			psn.alarmSnoozeDur_0 = result.getInt(result.getColumnIndex("alarmSnoozeDur_0"));	
			psn.alarmHour_1 = result.getInt(result.getColumnIndex("alarmHour_1"));		
			psn.alarmMin_1 = result.getInt(result.getColumnIndex("alarmMin_1"));		
			psn.alarmEnable_1 = result.getInt(result.getColumnIndex("alarmEnable_1"));		
			psn.alarmSnoozeDur_1 = result.getInt(result.getColumnIndex("alarmSnoozeDur_1"));		
			psn.alarmHour_2 = result.getInt(result.getColumnIndex("alarmHour_2"));		
			psn.alarmMin_2 = result.getInt(result.getColumnIndex("alarmMin_2"));		
			psn.alarmEnable_2 = result.getInt(result.getColumnIndex("alarmEnable_2"));		
			psn.alarmSnoozeDur_2 = result.getInt(result.getColumnIndex("alarmSnoozeDur_2"));		
			psn.alarmHour_3 = result.getInt(result.getColumnIndex("alarmHour_3"));		
			psn.alarmMin_3 = result.getInt(result.getColumnIndex("alarmMin_3"));		
			psn.alarmEnable_3 = result.getInt(result.getColumnIndex("alarmEnable_3"));		
			psn.alarmSnoozeDur_3 = result.getInt(result.getColumnIndex("alarmSnoozeDur_3"));		
			psn.alarmHour_4 = result.getInt(result.getColumnIndex("alarmHour_4"));		
			psn.alarmMin_4 = result.getInt(result.getColumnIndex("alarmMin_4"));		
			psn.alarmEnable_4 = result.getInt(result.getColumnIndex("alarmEnable_4"));		
			psn.alarmSnoozeDur_4 = result.getInt(result.getColumnIndex("alarmSnoozeDur_4"));		
			psn.checkDispSpeed = result.getInt(result.getColumnIndex("checkDispSpeed"));		
			psn.checkDispPace = result.getInt(result.getColumnIndex("checkDispPace"));		
		}

		mDBManage.close();
		db.close();
		result.close();
		return psn;
	}

	/**
	 * Removes profile rows whose id column equals the argument and returns true when at least one
	 * row was deleted.
	 */
	public boolean deletePsnInfo(String id) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db = mDBManage.getWritableDatabase();
		
		String str = "id = ?";
		boolean res = true;
		
		if(db.delete("t_uh_psn", str, new String[]{String.valueOf(id)}) <= 0) {
			res = false;
		}
		
		mDBManage.close();
		db.close();
		
		return res;
	}

	/**
	 * Stores val under id, updating every existing row with that key or inserting a new one. On a
	 * failed lookup it returns without writing and without closing the helper.
	 */
	public void insertSetting(String id, String val) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db;
		Cursor result = null;
		boolean bInsert = true;
		
		db = mDBManage.getReadableDatabase();
		
		try {
			// The key is bound as a parameter, so quotes or % in it are matched literally.
			result = db.rawQuery("select * from t_uh_setting where id = ?;", new String[]{String.valueOf(id)});
			int num = result.getCount();
			db.close();
			//if setting is already in DB, update it instead of inserting.
			if(num > 0) {
				bInsert = false;
			}
		}catch(Exception e) {
			if(result != null) result.close();
			return;
		}

		db = mDBManage.getWritableDatabase();
		 
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("value", val);

		// bInsert is false when the lookup found at least one row with this key.
		if(bInsert) {
			db.insert("t_uh_setting", null, cv);
		}else {
			// Updates all rows carrying this key, so any duplicates would all receive the new
			// value.
			db.update("t_uh_setting", cv, "id=?", new String[]{String.valueOf(id)});
		}
		
		mDBManage.close();
		db.close();
		result.close();
	}

	/**
	 * Returns the stored text for the key, or null when the key is absent or the query throws. A
	 * row whose value column is NULL also yields null, so null alone cannot tell absence from a
	 * NULL value.
	 */
	public String getSetting(String id) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db = mDBManage.getReadableDatabase();
		
		String resStr = new String();
		Cursor result;
		
		try{
			result = db.rawQuery("select * from t_uh_setting where id = ?;", new String[]{String.valueOf(id)});
			if(result.getCount() == 0) {
				Log.d(T, "UHealthDB::getSetting-> no id, id: " +id);
				db.close();
				return null;
			}
			// Takes the first row if the key happens to be stored more than once.
			result.moveToFirst();
			resStr = result.getString(result.getColumnIndex("value"));
		} catch (Exception e) {
			return null;
		}

		mDBManage.close();
		db.close();
		result.close();
		return resStr;		
	}

	/**
	 * Deletes every row with this key. The outcome is not reported, so a missing key and a
	 * successful delete look the same to the caller.
	 */
	public void deleteSetting(String id) {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		SQLiteDatabase db = mDBManage.getWritableDatabase();
		
		try{
			if(db.delete("t_uh_setting", "id=?", new String[]{String.valueOf(id)}) == 0) {
				mDBManage.close();
				db.close();
				return;
			}
		} catch (Exception e) {
			mDBManage.close();
			db.close();
			return;
		}

		mDBManage.close();
		db.close();
	}

	// Walks all device rows and builds a text dump of each row.
	public void view() {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		Cursor result = null;
		SQLiteDatabase db = mDBManage.getReadableDatabase();
		
		try{
			result = db.rawQuery("select * from t_uh_device;", null);
		}catch(Exception e) {
		}

		while(result.moveToNext()) {
			String str = "";
			// Every column is read as text, so a row with id 3 produces a string starting "id : 3,
			// name : ", with ", " after each value including the last.
			for(int i=0;i<result.getColumnCount();i++) {
				str += result.getColumnName(i) + " : " + result.getString(i) + ", ";
			}
		}
		
		mDBManage.close();
		db.close();
		result.close();
	}
	/**
	 * Builds one UHealthDBDevice per row of t_uh_device in cursor order. An empty table yields a
	 * zero-length array rather than null.
	 */
	public UHealthDBDevice[] getDeviceList() {
		UHealthDBManager mDBManage = new UHealthDBManager(context);
		Cursor result = null;
		SQLiteDatabase db = mDBManage.getReadableDatabase();
		
		try{
			result = db.rawQuery("select * from t_uh_device;", null);
		}catch(Exception e) {
		}
		
		int num = result.getCount();
		// Sized from getCount, and i advances once per moveToNext, so the array is filled exactly
		// with no null slots.
		UHealthDBDevice[] mDBdevList = new UHealthDBDevice[num];
		int i = 0;

		while(result.moveToNext()) { 
			mDBdevList[i] = new UHealthDBDevice();
			// Positional reads use the same column order as getDevice (0 id through 13 role) and
			// must change with it.
			mDBdevList[i].id = result.getInt(0);
			mDBdevList[i].name = result.getString(1);
			mDBdevList[i].addr = result.getString(2);
			mDBdevList[i].man = result.getString(3);
			mDBdevList[i].mod = result.getString(4);
			mDBdevList[i].sys = result.getString(5);
			mDBdevList[i].srl = result.getString(6);
			mDBdevList[i].sync = result.getInt(7);
			mDBdevList[i].trp = result.getInt(8);
			mDBdevList[i].prot = result.getInt(9);
			mDBdevList[i].sec = result.getString(10);
			mDBdevList[i].reg = result.getInt(11);
			mDBdevList[i].spec = result.getInt(12);
			mDBdevList[i].role = result.getInt(13);
			
			// A NULL text column makes length() throw, and there is no catch in this method, so
			// the exception reaches the caller and the close calls below are skipped.
			mDBdevList[i].nameLen = mDBdevList[i].name.length();
			mDBdevList[i].addrLen = mDBdevList[i].addr.length();
			mDBdevList[i].manLen = mDBdevList[i].man.length();
			mDBdevList[i].modLen = mDBdevList[i].mod.length();
			mDBdevList[i].sysLen = mDBdevList[i].sys.length();
			mDBdevList[i].srlLen = mDBdevList[i].srl.length();
			mDBdevList[i].secLen = mDBdevList[i].sec.length();
			i++;
		}
		
		mDBManage.close();
		db.close();
		result.close();
		
		// Logs the number of devices returned, which equals the table's row count.
		Log.d(T, "checkDeviceinDB:: num:" + mDBdevList.length);
		return mDBdevList;
	}
}
