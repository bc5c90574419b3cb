/*
 * Holds the station table of one metro line and the live train positions for one direction of it.
 * The constructor reads a line description through ReadData, and generate caches that table per
 * line in a private file, rebuilding it on a background task when the file cannot be read.
 * loadData polls positions for a line-direction index (line * 2 + direction) and replaces the
 * whole trains structure on each successful reply; getTrains, findTrain and the Train accessors
 * read from that structure. Only the station tables and the women-car records are serialized, so
 * after a reload from the file the positions, status and last-modified time are unset and the
 * token restarts at Request.
 */
package jp.norletor.hotmist.metrorider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.TimeZone;

public class LineInfo implements Serializable {
    private static final long serialVersionUID = 8122546329314682576L;
    /**
     * Indexed by line number; generate and the constructor use it for file and request names, and
     * getLineName takes idx / 2 of a line-direction index.
     */
    static final String[] lines = {
            "Ginza", "Marunouchi", "Hibiya", "Tozai", "Chiyoda", "Yurakucho",
            "Hanzomon", "Namboku", "Fukutoshin",
    };
    /**
     * One letter per line-direction index, 18 in all like dirs; getLineName(3) gives lines[1] +
     * abdir.charAt(3), which is Marunouchi followed by 'B', and loadData sends the same name.
     */
    private static final String abdir = "ABABABBAABBABABABA";
    /**
     * Parses the last-modified timestamp of each reply in the GMT+9 zone; one instance is shared
     * by every LineInfo.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static {
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+9"));
    }

    /**
     * Destination name per line-direction index, with the same layout as abdir; getDirName falls
     * back to it.
     */
    static final String[] dirs = new String[]{
            "Shibuya", "Asakusa", "Ogikubo", "Ikebukuro", "NakaMeguro", "KitaSenju",
            "Nakano", "NishiFunabashi", "YoyogiUehara", "Ayase", "Wakoshi", "ShinKiba",
            "Shibuya", "Oshiage", "Meguro", "AkabaneIwabuchi", "Wakoshi", "Shibuya",
    };

    /**
     * Station count, and the size of names, connections and both dimensions of times.
     */
    private volatile int stations;
    private volatile String[]names;
    private volatile HashMap<String, Integer> nmap;
    private volatile String[][]connections;
    /**
     * times[i][j] is column j of station row i in the line description; getArrTime adds
     * times[i][idx] to a departure at station i and wraps the sum at 1440.
     */
    private volatile int[][]times;
    /**
     * trains.get(dir).get(slot) lists the trains in one slot; it is null until the first
     * successful loadData and is not written to the cache file.
     */
    private transient volatile ArrayList<ArrayList<ArrayList<Train>>>trains;
    /**
     * time is the token sent with the next position request; status is the third line of the last
     * accepted reply.
     */
    private transient String status,time = "Request";
    private transient Date lastmod;
    private WomenCar[] womencar;

    /**
     * Chooses the format in getTimeString for every Train; it is static, so one setting covers all
     * lines.
     */
    static int timemode;
    /**
     * Returns the cached copy if the file can be read, otherwise returns null and builds the data
     * in the background. The result then goes to parent.Initialize once it has been written to the
     * file; a build that fails leaves the parent as it is.
     */
    public static LineInfo generate(final int idx, final Context context, final LineAdapter parent) {
        LineInfo info = null;
        try {
            // One cache file per line, named from lines[idx] plus .lin.
            final ObjectInputStream is = new ObjectInputStream(context.openFileInput(lines[idx] + ".lin"));
            info = (LineInfo)is.readObject();
            is.close();
        } catch (IOException | ClassNotFoundException e) {
            // Any read failure, a missing file included, starts the background build while this
            // call still returns null.
            new AsyncTask<Void, Void, LineInfo>() {
                @Override protected LineInfo doInBackground(Void... params) {
                    try {
                        return new LineInfo(idx);
                    } catch (RuntimeException e) {
                        // A refused connection or a short reply builds nothing; the next call
                        // tries again.
                        return null;
                    }
                }

                @Override protected void onPostExecute(LineInfo param) {
                    if (param == null) return;
                    try {
                        ObjectOutputStream os = new ObjectOutputStream(context.openFileOutput(lines[idx] + ".lin", Context.MODE_PRIVATE));
                        os.writeObject(param);
                        os.close();
                    } catch (IOException e1) {
                    }
                    // Initialize runs even when writing the cache threw, because the IOException
                    // is swallowed above.
                    parent.Initialize(param);
                }
            }.execute();
        }
        return info;
    }
    public LineInfo(int idx) {
        // The reply gives the station count, then one row per station of stations numbers, the
        // name and its connection codes, then a count of women-car records followed by that many
        // record lines.
        ReadData rd = new ReadData("dummy", "Line " + lines[idx]);
        stations = Integer.valueOf(rd.readLine());
        times = new int[stations][stations];
        names = new String[stations];
        nmap = new HashMap<String, Integer>();
        connections = new String[stations][];
        for (int i = 0; i < stations; i++) {
            Scanner sc = new Scanner(rd.readLine());
            for (int j = 0; j < stations; j++)
                times[i][j] = sc.nextInt();
            names[i] = sc.next();
            // A repeated station name maps to its last row.
            nmap.put(names[i], i);
            ArrayList<String> l = new ArrayList<String>();
            for (int j = 0; sc.hasNext(); ) { // TokyoMetro connections come first, in read order
                String s = sc.next();
                // Example: tokens X, TokyoMetro.A, Y, TokyoMetro.B end as TokyoMetro.A,
                // TokyoMetro.B, X, Y, since j counts the prefixed entries inserted so far.
                if (s.startsWith("TokyoMetro."))
                    l.add(j++, s);
                else
                    l.add(s);
            }
            connections[i] = l.toArray(new String[0]);
            sc.close();
        }
        womencar = new WomenCar[Integer.valueOf(rd.readLine())];
        for (int i = 0; i < womencar.length; i++)
            womencar[i] = new WomenCar(rd.readLine());
        // Lines after the women-car records are read and dropped until the reply ends.
        for (; rd.readLine() != null; );
    }

    /**
     * Transient fields get no initializer when read back from the file, so the first token is set
     * here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        time = "Request";
    }

    public synchronized int getCount() {
        return stations;
    }
    public synchronized String getName(int idx){
        return names[idx];
    }
    /**
     * For an unknown name nmap.get returns null and unboxing it throws; the catch turns that into
     * 0, the same index as the first station.
     */
    public synchronized int getIndex(String name){
        int i = 0;
        try {
            i = nmap.get(name);
        } catch (NullPointerException e){

        }
        return i;
    }
    /**
     * Valid slots run from 0 to stations * 2 - 2; with 10 stations, idx 9 with offset 0 gives slot
     * 18 and offset 1 gives 19, which returns null. Also null before the first load and for the
     * direction loadData did not fill.
     */
    public List<Train> getTrains(int dir, int idx, int offset) {
        return ((idx * 2 + offset) < 0 || (stations * 2 - 2) < (idx * 2 + offset) || trains == null || trains.get(dir) == null)
                ? null
                : trains.get(dir).get(idx * 2 + offset);
    }
    /**
     * Scans both directions and every slot and returns the first train whose number matches, or
     * null before any load or when none matches; number must not be null.
     */
    public Train findTrain(String number) {
        if (trains == null)
            return null;
        for (ArrayList<ArrayList<Train>> l1 : trains) {
            if (l1 == null) continue;
            for (ArrayList<Train> l2 : l1) {
                if (l2 == null) continue;
                for (Train t : l2)
                    if (number.equals(t.getNumber()))
                        return t;
            }
        }
        return null;
    }
    public String[] getConnections(int idx) {
        return connections[idx];
    }
    /**
     * Null before a successful load or when the timestamp failed to parse.
     */
    public Date getLastMod() {
        return lastmod;
    }

    public static String getLineName(int idx) {
        return lines[idx / 2] + abdir.charAt(idx);
    }

    /**
     * Overrides dirs by station on two lines: on Marunouchi (idx 2, 3) stations 5 to 7 get branch
     * names, and on Chiyoda (idx 8, 9) stations above 18 for idx 8 or above 17 for idx 9. Example:
     * getDirName(9, 18) gives KitaAyase, while getDirName(9, 17) gives Ayase from dirs.
     */
    public static String getDirName(int idx, int sta) {
        switch (idx / 2) {
        case 1:
            if (4 < sta && sta < 8) return idx % 2 == 0 ? "Honancho" : "NakanoSakaue";
            break;
        case 4:
            if (18 - idx % 2 < sta) return idx % 2 == 0 ? "Ayase" : "KitaAyase";
            break;
        }
        return dirs[idx];
    }

    /**
     * Response layout: the time token sent back on the next request, the last-modified timestamp,
     * the status text, then one train per line until the first empty line. Fewer than 3 lines,
     * or a reply cut by a read error, leaves the old state untouched.
     */
    public boolean loadData(int idx) {
        final ArrayList<String> datas = new ArrayList<String>();
        // The request carries the previous token, Request at first, and the line name built the
        // same way as in getLineName.
        final ReadData rd = new ReadData(time, "Locationv2 " + lines[idx / 2] + abdir.charAt(idx));
        for (datas.clear(); ; ) {
            String line = rd.readLine();
            if (line == null) break;
            datas.add(line);
        }
        if (datas.size() < 3 || rd.failed) return false;
        // State changes only from here on, after the size and error check.
        time = datas.get(0);
        try {
            lastmod = fmt.parse(datas.get(1));
        } catch (ParseException e) {
            lastmod = null;
        }
        status = datas.get(2);
        // Drops the three header lines so that only train lines remain.
        datas.remove(0); datas.remove(0); datas.remove(0);
        ArrayList<ArrayList<ArrayList<Train>>> newTrains = new ArrayList<ArrayList<ArrayList<Train>>>();
        for (int i = 0; i < 2; i++) { // direction
            ArrayList<ArrayList<Train>> l = new ArrayList<ArrayList<Train>>();
            // Only the direction idx % 2 is filled. The other stays null, so getTrains on it
            // returns null.
            if (i == idx % 2) {
                // Two slots per station; Train.getPosition picks the slot and must fall within 0
                // to getCount() * 2 - 1.
                for (int j = 0; j < getCount() * 2; j++)
                    l.add(new ArrayList<Train>());
                for (String lin : datas) {
                    // The first empty line ends the train list, and anything after it is ignored.
                    if (lin.length() == 0) break;
                    Train t = new Train(lin, this, i);
                    l.get(t.getPosition()).add(t);
                }
                datas.clear();
            }
            newTrains.add(i == idx % 2 ? l : null);
        }
        // One write of the volatile field swaps in a fully built structure, so each read of trains
        // sees either the old one or the new one complete.
        trains = newTrains;
        return true;
    }

    public String getStatus() {
        return status;
    }
    /**
     * One train parsed from a reply line, with one times entry per station of its LineInfo.
     */
    public static class Train {
        private String number;
        private String type;
        private String owner;
        private int delay;
        private String from;
        private String to;
        private int position;
        private int[]times;
        private LineInfo info;
        private int dir;

        /**
         * Tokens in order: number, type, owner, delay, origin, destination, slot, then one time
         * per station.
         */
        Train(String line, LineInfo info, int dir) {
            Scanner sc = new Scanner(line);
            number = sc.next();
            type = sc.next();
            owner = sc.next();
            delay = sc.nextInt();
            from = sc.next();
            to = sc.next();
            position = sc.nextInt();
            times = new int[info.getCount()];
            for (int i = 0; i < info.getCount(); i++) {
                // Missing times become INVALTIME. A non-numeric token throws
                // InputMismatchException, which is a NoSuchElementException, and stays unconsumed,
                // so it and every later entry become INVALTIME. Example: with 5 stations and 3
                // times, times[3] and times[4] are -1.
                try {
                    times[i] = sc.nextInt();
                }catch (NoSuchElementException e){
                    times[i] = INVALTIME;
                }
            }
            sc.close();
            this.info = info;
            this.dir = dir;
        }

        public int getPosition() {
            return position;
        }
        /**
         * Gives the number, then a type line unless the type is Local or null, then the
         * destination from NameMap: TokyoMetro. codes are looked up in ssta by the text after the
         * last dot, so TokyoMetro.X.Y uses Y, and other codes are looked up in osta.
         */
        public String getString() {
            return number + '\n'
                    + ((type.equals("Local") || type.equals("null"))? "":(NameMap.type.get(type) + '\n'))
                    + (to.equals("null")?""
                      :(to.startsWith("TokyoMetro.")
                        ?NameMap.ssta.get(to.substring(to.lastIndexOf('.')+1))
                        :NameMap.osta.get(to)));
        }
        public String getNumber() {
            return number;
        }
        public String getType(){
            return type;
        }
        public String getFrom() {
            return from;
        }
        public String getTo() {
            return to;
        }
        public int getDelay() {
            return delay;
        }
        public int getTime(int idx) {
            return times[idx];
        }
        /**
         * dir * 2 - 1 is -1 for dir 0 and 1 for dir 1, so the loop walks upward from idx + 1 for
         * dir 0 and downward from idx - 1 for dir 1. It stops at the first station whose time is 0
         * or more, adds info.times[i][idx], wraps the sum at 1440 and keeps it if it is smaller
         * than times[idx]. Example: times[i] 600, times[i][idx] 3 and times[idx] 605 give 603;
         * with no earlier time the result is times[idx].
         */
        public int getArrTime(int idx) {
            for (int i = idx - (dir * 2 - 1); i >= 0 && i < times.length; i -= dir * 2 - 1) {
                if (times[i] >= 0)
                    return Math.min((times[i] + info.times[i][idx]) % 1440, times[idx]);
            }
            return times[idx];
        }

        /**
         * Negative markers stored in times; getTimeString shows them as empty, and getArrTime
         * skips them.
         */
        static final int INVALTIME = -1, NOBTIME = -2, DEPBTIME = -3;
        public String getTimeString(int idx) {
            switch (getTime(idx)) {
            case INVALTIME: case NOBTIME: case DEPBTIME:
                return "";
            default:
                // Mode 0 is a 12-hour clock, so 780 shows as 1:00; mode 2 shows minutes from now
                // in GMT+9 followed by 分.
                switch (timemode) {
                case 0: return String.format("%d:%02d", (getTime(idx) / 60) % 12, getTime(idx) % 60);
                default:
                // default shares case 1, so any value other than 0 and 2 gets the 24-hour form.
                case 1: return String.format("%d:%02d", getTime(idx) / 60, getTime(idx) % 60);
                case 2:
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
                    int cur = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                    // Wraps the difference into 0 to 1439 and shows anything above 720 as
                    // negative: time 10 at now 1430 gives 20, while time 1430 at now 10 gives 1420
                    // and so shows -20.
                    int dif = ((getTime(idx) - cur) % 1440 + 1440) % 1440;
                    return (dif > 720 ? dif - 1440 : dif) + "分";
                }
            }
        }
    }

    /**
     * Six integers read in field order from one line of the line description.
     */
    public static class WomenCar implements Serializable {
        private static final long serialVersionUID = -1202811271054038388L;
        private int stabegin, staend, timebegin, timeend, carcomp, caridx;
        public WomenCar(String line){
            Scanner sc = new Scanner(line);
            stabegin = sc.nextInt();
            staend = sc.nextInt();
            timebegin = sc.nextInt();
            timeend = sc.nextInt();
            carcomp = sc.nextInt();
            caridx = sc.nextInt();
            sc.close();
        }
    }
}
