/*
 * Stand-in for the scheduling server that the applet talks to; the real server is not part of
 * this project. It listens on 127.0.0.1 at the port it is given, serves the applet's page folder
 * (src/main/webapp) and answers the data pages named in its properties.config as
 * shared/PROTOCOL.md describes. Its state lives in memory, loaded at start from the plain data
 * files of stubs/data, and every answer is computed from that state and the request.
 *
 * Usage: java SchedulingServer PORT WEBAPP_DIR DATA_DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SchedulingServer implements HttpHandler {

	static final String NULL = "___NULL___";
	static final int ORDERED = -80;
	static final int SCHEDULED = -40;
	static final String ORDER_COLUMNS = "0ZID\t0ZSS\t0ZSE\t0ZST\t0ZNO\t0ZVE\t0EDI\t0EPI\t0ZBL\t0ZDP\t0ZAN"
			+ "\t0ZPI\t0UPI\t0NAM\t0BDT\t0SEX\t0SSN";

	File webapp;
	Properties config = new Properties();
	// reference tables: page key -> {columns line, rows}
	Map tables = new HashMap();
	// exam id -> {id, modality id, procedure id, duration}
	Map exams = new HashMap();
	List orders = new ArrayList();
	// list name -> order ids, or null for every pending order
	Map lists = new HashMap();
	List listNames = new ArrayList();
	String selectedList;
	List reasons = new ArrayList();
	String formats = "";
	long periodFrom;
	long periodTo;
	int blocks = 0;

	/** An order, or a block when block is set; pending orders have no times. */
	static class Order {
		String id;
		long start;
		long end;
		int status;
		String exam;
		String note;
		boolean block;
		long version;
		// patient: accession of the order, id, accession, name, birth date, sex, ssn
		String[] patient;
	}

	public static void main(String[] args) throws Exception {
		SchedulingServer handler = new SchedulingServer(new File(args[1]), new File(args[2]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", handler);
		server.start();
		System.out.println("Scheduling server stand-in on http://127.0.0.1:" + args[0] + "/");
	}

	SchedulingServer(File webapp, File data) throws IOException, ParseException {
		this.webapp = webapp;
		InputStream in = new FileInputStream(new File(webapp, "properties.config"));
		config.load(in);
		in.close();
		String[] reference = { "PAGE.FACILITIES", "PAGE.MODALITIES", "PAGE.PROCEDURES", "PAGE.EXAMS" };
		String[] files = { "facilities", "modalities", "procedures", "exams" };
		for (int i = 0; i < files.length; i++)
			tables.put(reference[i], readLines(new File(data, files[i] + ".txt")));
		List examRows = (List) tables.get("PAGE.EXAMS");
		for (int i = 1; i < examRows.size(); i++) {
			String[] exam = ((String) examRows.get(i)).split("\t");
			exams.put(exam[0], exam);
		}
		loadOrders(readLines(new File(data, "orders.txt")));
		Iterator iter = readLines(new File(data, "lists.txt")).iterator();
		while (iter.hasNext()) {
			String[] list = ((String) iter.next()).split("\t");
			listNames.add(list[0]);
			lists.put(list[0], "*".equals(list[1]) ? null : Arrays.asList(list[1].split(",")));
		}
		selectedList = (String) listNames.get(0);
		reasons = readLines(new File(data, "reasons.txt"));
		iter = readLines(new File(data, "formats.txt")).iterator();
		while (iter.hasNext())
			formats += iter.next() + "\n";
		periodFrom = today();
		periodTo = addDays(periodFrom, 1);
	}

	/** The lines of a data file, without blank lines and "# " comments. */
	static List readLines(File file) throws IOException {
		List lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() > 0 && !line.startsWith("# "))
				lines.add(line);
		}
		reader.close();
		return lines;
	}

	void loadOrders(List lines) throws ParseException {
		long loaded = System.currentTimeMillis() - 3600 * 1000;
		for (int i = 1; i < lines.size(); i++) {
			String[] f = ((String) lines.get(i)).split("\t");
			Order o = new Order();
			o.id = f[0];
			if (!"-".equals(f[1])) {
				long day = addDays(today(), Integer.parseInt(f[1]));
				o.start = day + minutes(f[2]) * 60000L;
				o.end = day + minutes(f[3]) * 60000L;
			}
			o.status = Integer.parseInt(f[4]);
			o.exam = f[5];
			o.note = "-".equals(f[6]) ? NULL : f[6];
			o.patient = new String[] { f[7], f[8], f[9], f[10], f[11], f[12], f[13] };
			o.version = loaded / 1000 * 1000;
			orders.add(o);
		}
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
	}

	static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long addDays(long time, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTimeInMillis();
	}

	static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new java.util.Date(time));
	}

	static long parse(String pattern, String value) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format.parse(value).getTime();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring(1);
		Map params = new HashMap();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0)
					params.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
			}
		}
		System.out.println("GET /" + path + (query == null ? "" : "?" + query));
		String reply;
		byte[] body = null;
		synchronized (this) {
			reply = answer(path, params);
		}
		int code = 200;
		if (reply != null) {
			body = reply.getBytes("UTF-8");
		} else {
			File file = new File(webapp, path);
			if (path.length() > 0 && !path.contains("..") && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				code = 404;
				body = "not found".getBytes("UTF-8");
			}
		}
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The reply of a data page, or null when the path is no data page. */
	String answer(String path, Map params) {
		try {
			Iterator iter = tables.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (path.equals(config.getProperty(key)))
					return header("OK") + table((List) tables.get(key));
			}
			if (path.equals(config.getProperty("PAGE.REASONS")))
				return header("OK") + "#Reasons=" + String.join("\t", reasons) + "\n";
			if (path.equals(config.getProperty("PAGE.FORMATS")))
				return header("OK") + formats;
			if (path.equals(config.getProperty("PAGE.ORDERS"))) {
				setPeriod(params);
				return orderReply("OK", "");
			}
			if (path.equals(config.getProperty("PAGE.SCHEDULE")))
				return schedule(params);
			if (path.equals(config.getProperty("PAGE.UNSCHEDULE")))
				return unschedule(params);
			if (path.equals(config.getProperty("PAGE.CREATEBLOCK")))
				return createBlock(params);
			if (path.equals(config.getProperty("PAGE.LISTS"))) {
				String list = (String) params.get(config.getProperty("PARAMETER.LISTNAME.KEY"));
				if (!lists.containsKey(list))
					return orderReply("ERROR", "#Error=Unknown list " + list + "\n");
				selectedList = list;
				return orderReply("OK", "");
			}
		} catch (ParseException e) {
			return orderReply("ERROR", "#Error=Bad date or time: " + e.getMessage() + "\n");
		}
		return null;
	}

	String header(String result) {
		return "#Result=" + result + "\n#Servertime=" + format("yyyyMMdd_HHmmss", System.currentTimeMillis())
				+ "\n#Lists=" + String.join("\t", listNames) + "\n#ListSelected=" + selectedList + "\n";
	}

	static String table(List lines) {
		StringBuffer sb = new StringBuffer("#Columns=").append(lines.get(0)).append("\n#Table=\n");
		for (int i = 1; i < lines.size(); i++)
			sb.append(lines.get(i)).append("\n");
		return sb.append("#Tableend\n").toString();
	}

	void setPeriod(Map params) throws ParseException {
		periodFrom = parse("yyyyMMdd", (String) params.get("timeFrom"));
		periodTo = parse("yyyyMMdd", (String) params.get("timeTo"));
	}

	/**
	 * The reply to an order job: the result, extra directives, and the whole order table of the
	 * period last asked for, since the client replaces all its orders with it.
	 */
	String orderReply(String result, String extra) {
		List rows = new ArrayList();
		rows.add(ORDER_COLUMNS);
		List selected = (List) lists.get(selectedList);
		Iterator iter = orders.iterator();
		while (iter.hasNext()) {
			Order o = (Order) iter.next();
			if (o.status == ORDERED ? selected == null || selected.contains(o.id)
					: o.start >= periodFrom && o.start < periodTo)
				rows.add(row(o));
		}
		return header(result) + extra + table(rows);
	}

	String row(Order o) {
		String[] exam = (String[]) exams.get(o.exam);
		String[] p = o.block ? new String[] { NULL, NULL, NULL, NULL, NULL, NULL, NULL } : o.patient;
		String[] f = { o.id, o.start == 0 ? NULL : format("yyyyMMdd_HHmmss", o.start),
				o.start == 0 ? NULL : format("yyyyMMdd_HHmmss", o.end), String.valueOf(o.status), o.note,
				format("yyyyMMdd_HHmmss", o.version), exam[1], exam[2], o.block ? "y" : "n", exam[0], p[0], p[1],
				p[2], p[3], p[4], p[5], p[6] };
		return String.join("\t", f);
	}

	Order find(String id) {
		Iterator iter = orders.iterator();
		while (iter.hasNext()) {
			Order o = (Order) iter.next();
			if (o.id.equals(id))
				return o;
		}
		return null;
	}

	/**
	 * The order's version must be the one the client read. A pending order's version cannot be
	 * read by the client, which takes it from the same row as the absent times, so it is not
	 * checked.
	 */
	String checkVersion(Order o, Map params) {
		if (o == null)
			return "Order " + params.get("orderID") + " not found";
		if (o.start != 0 && !format("yyyyMMdd_HHmmss", o.version).equals(params.get("version")))
			return "Order " + o.id + " has changed since it was read";
		return null;
	}

	/** The scheduled orders and blocks on the modality that overlap the time, other than except. */
	List overlapping(String modality, long start, long end, Order except) {
		List found = new ArrayList();
		Iterator iter = orders.iterator();
		while (iter.hasNext()) {
			Order o = (Order) iter.next();
			if (o != except && o.status != ORDERED && ((String[]) exams.get(o.exam))[1].equals(modality)
					&& o.start < end && start < o.end)
				found.add(o);
		}
		return found;
	}

	static String describe(List found) {
		StringBuffer sb = new StringBuffer();
		Iterator iter = found.iterator();
		while (iter.hasNext()) {
			Order o = (Order) iter.next();
			sb.append(o.block ? "Block " : "Order ").append(o.id).append(" ").append(format("MMM dd HH:mm", o.start))
					.append("-").append(format("HH:mm", o.end)).append(o.block ? "" : " " + o.patient[3].replace('^', ' ').trim()).append("\n");
		}
		return sb.toString();
	}

	String schedule(Map params) throws ParseException {
		setPeriod(params);
		Order o = find((String) params.get("orderID"));
		String error = checkVersion(o, params);
		String[] exam = (String[]) exams.get(params.get("devprocID"));
		if (error == null && exam == null)
			error = "Unknown exam " + params.get("devprocID");
		if (error != null)
			return orderReply("ERROR", "#Error=" + error + "\n");
		long start = parse("yyyyMMdd_HHmmss", (String) params.get("scheduleStart"));
		long end = parse("yyyyMMdd_HHmmss", (String) params.get("scheduleEnd"));
		List found = overlapping(exam[1], start, end, o);
		if (found.size() > 0 && !"true".equals(params.get("ignoreWarnings")))
			return orderReply("VALIDATEWARNINGS", "#ValidateWarnings=Overlaps with:\n" + describe(found)
					+ "#ValidateWarningsEnd\n");
		o.exam = exam[0];
		o.start = start;
		o.end = end;
		o.status = SCHEDULED;
		o.version = System.currentTimeMillis();
		return orderReply("OK", "");
	}

	String unschedule(Map params) throws ParseException {
		setPeriod(params);
		Order o = find((String) params.get("orderID"));
		String error = checkVersion(o, params);
		if (error != null)
			return orderReply("ERROR", "#Error=" + error + "\n");
		unschedule(o);
		return orderReply("OK", "");
	}

	void unschedule(Order o) {
		if (o.block) {
			orders.remove(o);
			return;
		}
		o.status = ORDERED;
		o.start = 0;
		o.end = 0;
		o.version = System.currentTimeMillis();
	}

	/**
	 * Blocks the exam's modality once, or with the same times every 1, 7 or 14 days from dayStart
	 * to dayEnd. Orders in the way are unscheduled when isUnschedule is true; otherwise they
	 * refuse the block unless isOverwrite is true.
	 */
	String createBlock(Map params) throws ParseException {
		setPeriod(params);
		String[] exam = (String[]) exams.get(params.get("devprocID"));
		if (exam == null)
			return orderReply("ERROR", "#Error=Unknown exam " + params.get("devprocID") + "\n");
		String mode = (String) params.get("mode");
		long start = parse("yyyyMMdd_HHmmss", (String) params.get("blockStart"));
		long end = parse("yyyyMMdd_HHmmss", (String) params.get("blockEnd"));
		long last = start;
		int step = 1;
		if (!"once".equals(mode)) {
			step = "weekly".equals(mode) ? 7 : "biweekly".equals(mode) ? 14 : 1;
			long day = parse("yyyyMMdd", (String) params.get("dayStart"));
			end = day + end - parse("yyyyMMdd", (String) params.get("blockEnd").toString().substring(0, 8));
			start = day + start - parse("yyyyMMdd", (String) params.get("blockStart").toString().substring(0, 8));
			last = parse("yyyyMMdd", (String) params.get("dayEnd")) + start - day;
		}
		if (end <= start)
			return orderReply("ERROR", "#Error=The block ends before it starts\n");
		List starts = new ArrayList();
		List found = new ArrayList();
		for (long s = start; s <= last; s = addDays(s, step)) {
			starts.add(new Long(s));
			found.addAll(overlapping(exam[1], s, s + end - start, null));
		}
		if (found.size() > 0 && "true".equals(params.get("isUnschedule"))) {
			Iterator iter = found.iterator();
			while (iter.hasNext())
				unschedule((Order) iter.next());
		} else if (found.size() > 0 && !"true".equals(params.get("isOverwrite"))) {
			return orderReply("VALIDATEERRORS", "#ValidateErrors=The block overlaps:\n" + describe(found)
					+ "#ValidateErrorsEnd\n");
		}
		Iterator iter = starts.iterator();
		while (iter.hasNext()) {
			long s = ((Long) iter.next()).longValue();
			Order b = new Order();
			b.id = "B" + (++blocks);
			b.start = s;
			b.end = s + end - start;
			b.status = SCHEDULED;
			b.exam = exam[0];
			String note = (String) params.get("note");
			b.note = note == null || note.length() == 0 ? NULL : note;
			b.block = true;
			b.version = System.currentTimeMillis();
			orders.add(b);
		}
		return orderReply("OK", "");
	}
}
