// Stand-in for the app's data server (ReadData: metro-data.example, port 7070), which can't be had
// here. It answers the app's requests (Status, Line, Locationv2, Stationv2, Train) from the data
// files beside it: lines.txt (stations, minutes, timetable rules), status.txt (status and delay of
// each line, read on every request) and stations.txt (exits and car guides). Trains are computed
// from each line's timetable at the server's clock; Japan time now unless --time sets it.
//
//   java stubs/MetroData.java [--port 7070] [--data stubs] [--time 2026-12-14T10:00]
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class MetroData {
	static final ZoneId JST = ZoneId.of("Asia/Tokyo");
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	static Path data = Path.of("stubs");
	static long offset;
	static String version;
	static final Map<String, Line> lines = new LinkedHashMap<>();
	static final Map<String, double[]> coords = new HashMap<>();
	static final Map<String, List<String>> exits = new HashMap<>();
	static final Map<String, List<String>> cars = new HashMap<>();
	static final Map<String, List<String>> transfers = new HashMap<>();

	/** A train that runs over a route: its times in minutes of the service day (-1 off its path, -2 passes). */
	record Train(String number, String type, String from, String to, int[] path, int[] at, boolean[] stop,
			boolean through, boolean branch) {
		int time(int station) {
			for (int i = 0; i < path.length; i++)
				if (path[i] == station) return stop[i] ? at[i] : -2;
			return -1;
		}

		/** Slot 2k at station k, 2k+1 between k and k+1; -1 before its start or after its arrival. */
		int position(double now) {
			int j = -1;
			for (int i = 0; i < path.length && at[i] <= now; i++) j = i;
			if (j < 0 || (j == path.length - 1 && now >= at[j] + 1)) return -1;
			if (stop[j] && now < at[j] + 1) return 2 * path[j];
			return j == path.length - 1 ? 2 * path[j] : 2 * Math.min(path[j], path[j + 1]) + 1;
		}
	}

	record Run(int dir, int every, int offset, String target, String via) {}

	static class Line {
		String key;
		char zeroLetter;
		int cars, first, last, branchCars;
		int[] headway, branch, branchHeadway;
		final List<String> names = new ArrayList<>();
		final List<Integer> minutes = new ArrayList<>();
		final List<Run> runs = new ArrayList<>();
		final List<String> women = new ArrayList<>();
		String expressType;
		int expressEvery;
		Set<String> expressStops = Set.of();
		int[][] dist;

		boolean inBranch(int i) {
			return branch != null && i >= branch[0] && i <= branch[1];
		}

		/** Station indices of the main line (false) or the branch with its junction (true), ascending. */
		int[] route(boolean br) {
			List<Integer> r = new ArrayList<>();
			for (int i = 0; i < names.size(); i++)
				if (br ? inBranch(i) || i == branch[2] : !inBranch(i)) r.add(i);
			return r.stream().mapToInt(Integer::intValue).toArray();
		}

		/** Travel minutes between any two stations, over the main line and the branch. */
		void build() {
			int n = names.size();
			dist = new int[n][n];
			for (int[] row : dist) Arrays.fill(row, 1 << 20);
			for (int i = 0; i < n; i++) {
				dist[i][i] = 0;
				int j;
				if (!inBranch(i)) {
					j = i - 1;
					while (j >= 0 && inBranch(j)) j--;
				} else if (branch[2] > branch[1]) j = i == branch[1] ? branch[2] : i + 1;
				else j = i == branch[0] ? branch[2] : i - 1;
				if (j >= 0) dist[i][j] = dist[j][i] = minutes.get(i);
			}
			for (int k = 0; k < n; k++)
				for (int i = 0; i < n; i++)
					for (int j = 0; j < n; j++)
						dist[i][j] = Math.min(dist[i][j], dist[i][k] + dist[k][j]);
		}

		char letter(int dir) {
			return dir == 0 ? zeroLetter : (char) ('A' + 'B' - zeroLetter);
		}

		String metroKey(int station) {
			return "TokyoMetro." + key + "." + names.get(station);
		}

		/** The trains of one direction (0: toward station 0) on one day type, by departure. */
		List<Train> trains(int dir, boolean weekend) {
			List<Train> list = new ArrayList<>();
			for (boolean br : branch == null ? new boolean[] {false} : new boolean[] {false, true}) {
				int[] full = route(br);
				if (dir == 0) reverse(full);
				int h = (br ? branchHeadway : headway)[weekend ? 1 : 0];
				for (int dep = first, i = 0; dep <= last; dep += h, i++) {
					int start = 0, end = full.length - 1;
					String from = metroKey(full[0]), to = metroKey(full[end]);
					boolean through = false, cutEnd = false, cutStart = false;
					for (Run r : br ? List.<Run>of() : runs) {
						if (i % r.every != r.offset) continue;
						String where = r.target.contains(".") ? r.target : metroKey(index(r.target));
						int via = indexOf(full, index(r.via != null ? r.via : r.target.contains(".")
								? names.get(full[r.dir == dir ? full.length - 1 : 0]) : r.target));
						if (r.dir == dir && !cutEnd) {
							end = via;
							to = where;
							through |= r.target.contains(".");
							cutEnd = true;
						} else if (r.dir != dir && !cutStart) {
							start = via;
							from = where;
							cutStart = true;
						}
					}
					boolean express = !br && expressEvery > 0 && i % expressEvery == 0;
					int[] path = Arrays.copyOfRange(full, start, end + 1), at = new int[path.length];
					boolean[] stop = new boolean[path.length];
					for (int j = 0, t = dep + dist[full[0]][path[0]]; j < path.length; j++) {
						if (j > 0) t += dist[path[j - 1]][path[j]];
						at[j] = t;
						stop[j] = !express || expressStops.contains(names.get(path[j]));
					}
					String number = String.format("%02d%02d%c%s", dep / 60 % 24, dep % 60, letter(dir), br ? "S" : "");
					list.add(new Train(number, express ? expressType : "Local", from, to, path, at, stop, through, br));
				}
			}
			return list;
		}

		int index(String name) {
			return names.indexOf(name);
		}
	}

	static void reverse(int[] a) {
		for (int i = 0, j = a.length - 1; i < j; i++, j--) {
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	/** The place of a station in a route, or -1. */
	static int indexOf(int[] a, int v) {
		for (int i = 0; i < a.length; i++)
			if (a[i] == v) return i;
		return -1;
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	static List<String> rows(String file) throws IOException {
		List<String> out = new ArrayList<>();
		for (String s : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8))
			if (!s.isBlank() && !s.startsWith("#")) out.add(s.strip());
		return out;
	}

	static void load() throws IOException {
		Line l = null;
		for (String row : rows("lines.txt")) {
			String[] f = row.split("\\s+");
			switch (f[0]) {
			case "line" -> {
				l = new Line();
				l.key = f[1];
				l.zeroLetter = f[2].charAt(0);
				l.cars = Integer.parseInt(f[3]);
				l.headway = new int[] {Integer.parseInt(f[4]), Integer.parseInt(f[5])};
				l.first = minutes(f[6]);
				l.last = minutes(f[7]);
				lines.put(l.key, l);
			}
			case "branch" -> {
				l.branch = new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])};
				l.branchCars = Integer.parseInt(f[4]);
				l.branchHeadway = new int[] {Integer.parseInt(f[5]), Integer.parseInt(f[6])};
			}
			case "run" -> l.runs.add(new Run(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4],
					f.length > 5 ? f[5] : null));
			case "express" -> {
				l.expressType = f[1];
				l.expressEvery = Integer.parseInt(f[2]);
				l.expressStops = Set.of(Arrays.copyOfRange(f, 3, f.length));
			}
			case "women" -> l.women.add(row.substring(6));
			default -> {
				l.names.add(f[0]);
				l.minutes.add(Integer.parseInt(f[1]));
				if (f.length > 3) coords.put(f[0], new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[3])});
				for (int i = 4; i < f.length; i++)
					transfers.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f[i]);
			}
			}
		}
		for (Line line : lines.values()) line.build();
		List<String> block = null;
		for (String row : rows("stations.txt")) {
			String[] f = row.split("\\s+", 3);
			if (f[0].equals("exit")) exits.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]);
			else if (f[0].equals("car")) cars.put(f[1] + " " + f[2], block = new ArrayList<>());
			else block.add(row);
		}
		CRC32 crc = new CRC32();
		for (String f : new String[] {"lines.txt", "stations.txt"}) crc.update(Files.readAllBytes(data.resolve(f)));
		version = Long.toHexString(crc.getValue());
	}

	static ZonedDateTime now() {
		return ZonedDateTime.now(JST).plusNanos(offset * 1_000_000);
	}

	/** Service days run from 3:00 to 3:00; Saturdays and Sundays run the weekend timetable. */
	static boolean weekend(ZonedDateTime t) {
		DayOfWeek d = t.minusHours(3).getDayOfWeek();
		return d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY;
	}

	/** Minutes since the start of the service day's date, so that 0:30 after midnight is 1470. */
	static double serviceMinutes(ZonedDateTime t) {
		double m = t.getHour() * 60 + t.getMinute() + t.getSecond() / 60.0;
		return t.getHour() < 3 ? m + 1440 : m;
	}

	/** Status rows: line key, delay in seconds, status text. */
	static Map<String, String[]> status() throws IOException {
		Map<String, String[]> m = new LinkedHashMap<>();
		for (String row : rows("status.txt")) {
			String[] f = row.split("\t", 3);
			m.put(f[0], new String[] {f[1], f[2]});
		}
		return m;
	}

	static String trainRow(Train t, int delay, int position) {
		return t.number + " " + t.type + " TokyoMetro " + delay + " " + t.from + " " + t.to + " " + position;
	}

	static void answer(String token, String command, PrintWriter out) throws IOException {
		String[] c = command.trim().split("\\s+");
		ZonedDateTime now = now();
		Map<String, String[]> status = status();
		switch (c[0]) {
		case "Status" -> {
			out.println(now.toEpochSecond());
			out.println(ISO.format(now));
			for (Map.Entry<String, String[]> e : status.entrySet()) out.println(e.getKey() + "\t" + e.getValue()[1]);
		}
		case "Line" -> {
			Line l = lines.get(c[1]);
			if (l == null) return;
			int n = l.names.size();
			out.println(n);
			for (int i = 0; i < n; i++) {
				StringBuilder sb = new StringBuilder();
				String name = l.names.get(i);
				for (int j = 0; j < n; j++) sb.append(l.dist[i][j]).append(' ');
				sb.append(name);
				for (Line x : lines.values())
					if (x != l && x.names.contains(name)) sb.append(" TokyoMetro.").append(x.key);
				for (String o : transfers.getOrDefault(name, List.of())) sb.append(' ').append(o);
				out.println(sb);
			}
			out.println(l.women.size());
			l.women.forEach(out::println);
		}
		case "Locationv2" -> {
			Line l = lines.get(c[1].substring(0, c[1].length() - 1));
			if (l == null) return;
			int dir = c[1].charAt(c[1].length() - 1) == l.zeroLetter ? 0 : 1;
			int delay = Integer.parseInt(status.get(l.key)[0]);
			double m = serviceMinutes(now) - delay / 60.0;
			out.println(now.toEpochSecond());
			out.println(ISO.format(now));
			out.println(status.get(l.key)[1]);
			for (Train t : l.trains(dir, weekend(now))) {
				int pos = t.position(m);
				if (pos < 0) continue;
				StringBuilder sb = new StringBuilder(trainRow(t, delay, pos));
				for (int i = 0; i < l.names.size(); i++) {
					int v = t.time(i);
					sb.append(' ').append(v >= 0 ? v % 1440 : v);
				}
				out.println(sb);
			}
		}
		case "Train" -> {
			Line l = lines.get(c[1]);
			if (l == null) return;
			int delay = Integer.parseInt(status.get(l.key)[0]);
			double m = serviceMinutes(now) - delay / 60.0;
			for (int dir = 0; dir < 2; dir++)
				for (Train t : l.trains(dir, weekend(now)))
					if (t.number.equals(c[2]) && m < t.at[t.at.length - 1] + 1)
						out.println(trainRow(t, delay, m < t.at[0] ? 2 * t.path[0] : t.position(m)));
		}
		case "Stationv2" -> station(token, c[1], out);
		default -> {
		}
		}
	}

	/** Exits, car guides per line letter, and each line's timetables by direction and day type. */
	static void station(String token, String name, PrintWriter out) {
		List<Line> at = lines.values().stream().filter(l -> l.names.contains(name)).toList();
		if (at.isEmpty()) return;
		if (version.equals(token)) {
			out.println();
			return;
		}
		out.println(version);
		List<String> ex = exits.getOrDefault(name, List.of("出入口1 " + coords.get(name)[0] + " " + coords.get(name)[1]));
		out.println(ex.size());
		ex.forEach(out::println);
		for (Line l : at) {
			int n = l.inBranch(l.index(name)) ? l.branchCars : l.cars;
			for (char letter : new char[] {'A', 'B'}) {
				out.println(l.key + letter);
				out.println(n);
				List<String> rows = cars.get(name + " " + l.key + letter);
				if (rows == null && (rows = cars.get(name + " " + l.key + (char) ('A' + 'B' - letter))) != null) {
					rows = new ArrayList<>(rows);
					Collections.reverse(rows);
				}
				for (int part = 0; part < 2; part++)
					for (int i = 0; i < n; i++) {
						String[] r = rows == null ? new String[] {"", ""} : (rows.get(i) + " ").split("/", 2);
						out.println(r[part].trim());
					}
			}
		}
		out.println();
		for (Line l : at) {
			out.println(l.key);
			int s = l.index(name);
			for (int dir = 0; dir < 2; dir++)
				for (boolean br : l.branch == null ? new boolean[] {false} : new boolean[] {false, true}) {
					int[] full = l.route(br);
					if (indexOf(full, s) < 0) continue;
					String terminal = l.names.get(dir == 0 ? full[0] : full[full.length - 1]);
					if (terminal.equals(name)) continue;
					out.println(terminal);
					for (boolean weekend : new boolean[] {false, true, true}) timetable(l, s, dir, br, terminal, weekend, out);
				}
			out.println();
		}
		out.println();
	}

	/** Four lines: types, destinations (empty when all go to the terminal), notes, entries. */
	static void timetable(Line l, int s, int dir, boolean br, String terminal, boolean weekend, PrintWriter out) {
		List<String> types = new ArrayList<>(), dests = new ArrayList<>(List.of(terminal));
		List<int[]> entries = new ArrayList<>();
		boolean women = false;
		for (Train t : l.trains(dir, weekend)) {
			int i = indexOf(t.path, s);
			if (t.branch != br || i < 0 || !t.stop[i] || i == t.path.length - 1 && !t.through) continue;
			if (!types.contains(t.type)) types.add(t.type);
			String dest = t.to.substring(t.to.lastIndexOf('.') + 1);
			if (!dests.contains(dest)) dests.add(dest);
			int note = 0;
			for (String w : l.women) {
				int[] v = Arrays.stream(w.split(" ")).mapToInt(Integer::parseInt).toArray();
				if (s >= v[0] && s <= v[1] && t.at[i] >= v[2] && t.at[i] <= v[3]) note = 1;
			}
			women |= note != 0;
			boolean origin = i == 0 && t.from.startsWith("TokyoMetro.");
			entries.add(new int[] {t.at[i], types.indexOf(t.type), dests.indexOf(dest), note, origin ? 0x10 : 0});
		}
		entries.sort((a, b) -> a[0] - b[0]);
		if (!entries.isEmpty()) entries.get(entries.size() - 1)[4] |= 0x20;
		out.println(String.join(" ", types));
		out.println(dests.size() > 1 ? String.join(" ", dests) : "");
		out.println(women ? "女性専用車" : "");
		StringBuilder sb = new StringBuilder();
		for (int[] e : entries) sb.append(e[0] % 1440).append(' ').append(e[1]).append(' ').append(e[2]).append(' ')
				.append(e[3]).append(' ').append(e[4]).append(' ');
		out.println(sb.toString().trim());
	}

	static void serve(Socket sock) {
		try (sock; BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8))) {
			String token = in.readLine(), command = in.readLine();
			if (command != null) answer(token, command, out);
		} catch (IOException | RuntimeException e) {
			System.err.println("request failed: " + e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 7070;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port" -> port = Integer.parseInt(args[i + 1]);
			case "--data" -> data = Path.of(args[i + 1]);
			case "--time" -> offset = LocalDateTime.parse(args[i + 1]).atZone(JST).toInstant().toEpochMilli()
					- System.currentTimeMillis();
			default -> throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		load();
		try (ServerSocket server = new ServerSocket(port)) {
			System.out.println("listening on port " + port + ", clock " + ISO.format(now()));
			while (true) {
				Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			}
		}
	}
}
