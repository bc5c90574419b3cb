/*
 * Loads a station's exits, car data and timetables, first from a serialized file in app storage
 * and then from the server through ReadData. generate returns the cached copy at once, or null if
 * none can be read. It also starts a background fetch that sends the cached version, or a
 * placeholder, as the token. A reply with a non-empty version overwrites the file and is passed to
 * the dialog's update. The constructor reads the reply in a fixed order, and each nested class
 * reads its own lines from the same ReadData.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class StationInfo implements Serializable {

	private static final long serialVersionUID = -7629672914087957474L;
	
	String lastmod;
	/**
	 * Maps an outer key to inner keys, each holding exactly three TimeTables in reply order.
	 */
	HashMap<String, HashMap<String,TimeTable[]>> timetables;
	HashMap<String, CarInfo> carinfos;
	ArrayList<Exit> exits;
	
	/**
	 * 駅情報を保存済みのものから読み込み、サーバーから更新する
	 * @param name // 駅の名前
	 */
	public static StationInfo generate(final String name, final Context context,final AsyncDialog parent) {
		StationInfo sti = null;
		try {
			ObjectInputStream ris = new ObjectInputStream(context.openFileInput(name + ".stt"));
			final StationInfo result = (StationInfo) ris.readObject();
			ris.close();
			sti = result;
			new AsyncTask<Void,Void,StationInfo>(){

				@Override
				protected StationInfo doInBackground(Void... params) {
					// The cached version goes out as the token; an empty version in the reply
					// keeps the cache and leaves the dialog untouched.
					return new StationInfo(name, result.lastmod);
				}

				@Override
				protected void onPostExecute(StationInfo param) {
					if(param.lastmod==null||param.lastmod.length()==0) { return; }
					try {
					ObjectOutputStream s = new ObjectOutputStream(context.openFileOutput(name + ".stt", Context.MODE_PRIVATE));
					s.writeObject(param);
					s.close();
					} catch(IOException e) {
						
					}
					// Write errors are swallowed, so update runs even if saving failed.
					parent.update(param);
				}
			}.execute();
		} catch (ClassNotFoundException e) {
			new AsyncTask<Void,Void,StationInfo>(){
				
				@Override
				protected StationInfo doInBackground(Void... params) {
					return new StationInfo(name, "dummy");
				}
				
				@Override
				protected void onPostExecute(StationInfo param) {
					// Without a readable cache there is nothing shown yet, so an empty version
					// dismisses the dialog instead.
					if(param.lastmod==null||param.lastmod.length()==0) { parent.dismiss(); return; }
					try {
					ObjectOutputStream s = new ObjectOutputStream(context.openFileOutput(name + ".stt", Context.MODE_PRIVATE));
					s.writeObject(param);
					s.close();
					} catch(IOException e) {
					
					}
					parent.update(param);
				}
			}.execute();
		} catch (IOException e) {
			new AsyncTask<Void,Void,StationInfo>(){
				
				@Override
				protected StationInfo doInBackground(Void... params) {
					return new StationInfo(name, "dummy");
				}
				
				@Override
				protected void onPostExecute(StationInfo param) {
					if(param.lastmod==null||param.lastmod.length()==0) { parent.dismiss(); return; }
					try {
					ObjectOutputStream s = new ObjectOutputStream(context.openFileOutput(name + ".stt", Context.MODE_PRIVATE));
					s.writeObject(param);
					s.close();
					} catch(IOException e) {
					
					}
					parent.update(param);
				}
			}.execute();
		}
		return sti;
	}
	
	/**
	 * 指定した駅名の、駅情報を設定した駅情報オブジェクトを生成する
	 * @param name // 駅名
	 * @param lastmod // 最終更新日
	 */
	public StationInfo(String name, String lastmod) {
		ReadData rd = new ReadData(lastmod,"Stationv2 " + name);
		// First reply line is the version. If it is null or empty, the rest is read and dropped so
		// the socket closes, and every data field stays null.
		this.lastmod = rd.readLine();
		if(this.lastmod==null||this.lastmod.length()==0) {
			while(rd.readLine()!=null);
			return;
		}
		exits = new ArrayList<Exit>();
		try {
		// After the version come an exit count and that many exit lines, then car blocks that each
		// start with a key line, then timetable groups. Each group is a key plus inner keys, each
		// followed by three TimeTables. Empty lines end the car blocks, each group's inner keys
		// and the list of groups.
		Integer size = Integer.valueOf(rd.readLine());
		for(int i = 0; i < size; i++)
			exits.add(new Exit(rd.readLine()));
		carinfos = new HashMap<String, StationInfo.CarInfo>();
		String key;
		while((key = rd.readLine()) != null && key.length()>0)
			carinfos.put(key, new CarInfo(rd));
		timetables = new HashMap<String, HashMap<String,TimeTable[]>>();
		while((key = rd.readLine()) != null && key.length()>0) {
			HashMap<String, TimeTable[]> m = new HashMap<String, StationInfo.TimeTable[]>();
			timetables.put(key, m);
			while((key = rd.readLine()) != null && key.length()>0) {
				TimeTable[] timeArray = new TimeTable[3];
				m.put(key, timeArray);
				for(int i = 0; i < 3; i++) {
					timeArray[i] = new TimeTable(rd);
				}
			}
		}
		} catch(RuntimeException e) {
			// A reply cut short keeps no version, so the cached copy is not overwritten
			this.lastmod = null;
		}
		while(rd.readLine()!=null);
		// failed can also be set while draining, so this check follows the drain.
		if(rd.failed) this.lastmod = null;
	}

	public static class TimeTable implements Serializable {
		
		private static final long serialVersionUID = -6323299166255775656L;
		
		ArrayList<String> types;
		ArrayList<String> dests;
		ArrayList<String> notes;
		ArrayList<Time> times;
		/**
		 * Reads four lines: space-separated types, destinations, notes, then one line of Time
		 * entries.
		 */
		public TimeTable(ReadData rd) {
			Log.d("mr", "types");
			types = new ArrayList<>();
			Scanner s = new Scanner(rd.readLine());
			while(s.hasNext()) {
				types.add(s.next());
			}
			Log.d("mr", "dests");
			dests = new ArrayList<>();
			s = new Scanner(rd.readLine());
			while(s.hasNext()) {
				dests.add(s.next());
			}
			Log.d("mr", "notes");
			notes = new ArrayList<>();
			s = new Scanner(rd.readLine());
			while(s.hasNext()) {
				notes.add(s.next());
			}
			Log.d("mr", "times");
			times = new ArrayList<>();
			s = new Scanner(rd.readLine());
			while(s.hasNext()) {
				// Each Time takes five integer tokens, so a token count not divisible by five
				// throws an exception that the StationInfo constructor catches.
				times.add(new Time(s));
			}
			Log.d("mr", "done");
		}
		public static class Time implements Serializable {
			private static final long serialVersionUID = -4343194368564534680L;
			
			int time;
			int type;
			int dest;
			int note;
			int misc;
			public Time(Scanner s){
				time = Integer.parseInt(s.next());
				type = Integer.parseInt(s.next());
				dest = Integer.parseInt(s.next());
				note = Integer.parseInt(s.next());
				misc = Integer.parseInt(s.next());
			}
			
		}
	}
	public static class CarInfo implements Serializable {
		private static final long serialVersionUID = 753204299105871611L;
		public ArrayList<ArrayList<ConnInfo>> conn;
		public ArrayList<ArrayList<String>> exit;
		
		/**
		 * Reads a count n, then n lines of name and duration pairs, then n lines of exit tokens,
		 * so both lists get n entries.
		 */
		public CarInfo(ReadData read) {
			int n = Integer.valueOf(read.readLine());
			conn = new ArrayList<ArrayList<ConnInfo>>();
			for(int i=0; i<n; i++){
				ArrayList<ConnInfo> temp = new ArrayList<ConnInfo>();
				Scanner sc = new Scanner(read.readLine());
				while(sc.hasNext()){
					// Tokens must alternate name and integer; a non-integer second token makes
					// nextInt throw.
					temp.add(new ConnInfo(sc.next(), sc.nextInt()));
				}
				sc.close();
				conn.add(temp);
			}
			exit = new ArrayList<ArrayList<String>>();
			for(int i=0; i<n; i++){
				ArrayList<String> temp = new ArrayList<String>();
				Scanner sc = new Scanner(read.readLine());
				while(sc.hasNext()){
					temp.add(sc.next());
				}
				sc.close();
				exit.add(temp);
			}
		}
		public static class ConnInfo implements Serializable {
			private static final long serialVersionUID = -4012347332394727139L;
			String name;
			int dur;
			ConnInfo(String name,int dur){this.name=name;this.dur=dur;}
			
			@Override
			public boolean equals(Object o) {
				// Two entries are equal when both name and dur match.
				return (o != null && o instanceof ConnInfo && name.equals(((ConnInfo)o).name) && dur==((ConnInfo)o).dur);
			}
		}
	}
	public static class Exit implements Serializable {
		private static final long serialVersionUID = 5338843574736977372L;
		public String name;
		public double lon,lat;
		
		/**
		 * Tokens are name, lon, lat, so the name must contain no whitespace.
		 */
		public Exit(String d) {
			Scanner sc = new Scanner(d);
			name = sc.next();
			lon = sc.nextDouble();
			lat = sc.nextDouble();
			sc.close();
		}
	}
}
