/*
 * Routes each request through handle, which picks a service by URL path, turns the body into a
 * flat string map (DOM parsing of the first element inside the SOAP Body, or a regex over JSON
 * pairs plus the query string) and passes that map to reg, checkIn or adhc while holding the
 * instance lock, so the lists filled by load and changed by later calls are not touched by two
 * requests at once. Those methods return XML strings, which handle wraps in a SOAP envelope, or
 * objects that json writes under a "d" key, or as an ArrayOfString for a GET that yields a list.
 * start creates the single shared server and instance and returns the existing port if it is
 * called again, and base() gives null until start runs and after stop. Registration dates use the
 * ROC year, the Gregorian year minus 1911, through roc and fromRoc, so 2024-03-05 becomes 1130305.
 */
package stubserver;

/*
 * STAND-IN, not the hospital's software: a small replacement for the hospital's servers, for running and
 * testing the app on this machine. It answers on a loopback port:
 *   /REG/AppREG.asmx                   the registration service (SOAP 1.1, result = escaped XML string)
 *   /CheckIn/WebService_check.asmx     the check-in service (SOAP 1.1, CheckInApp)
 *   /AdvancedHC/Admin/service.asmx/<m>, serviceM.asmx/<m>   the health-check centre (JSON, {"d": ...})
 *   /serverhost.asp, /create           the bank's payment pages (card, 鑫支付): always "unpaid"
 *   /img/<name>.png, /dept/adhc/images/<name>   plain solid-colour placeholder pictures
 * It loads seed.txt (this folder) and keeps, in memory, what it is sent (registrations, cancellations,
 * check-ins, questionnaires, bookings); every answer is computed from the request and that state.
 * Point the app at it with -Dskh.reg.base=<base> -Dskh.adhc.base=<base> (-Dskh.bank.base=<base>), where <base> = http://127.0.0.1:<port>.
 * Run: java stubserver.StandInServer [port]    Tests: StandInServer.start(0) ... StandInServer.stop()
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer implements HttpHandler {

	static final String NO_PATIENT = "查無病患資料，請確認身分證號(病歷號)與生日";
	static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	static final DateTimeFormatter DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private static HttpServer server;
	private static StandInServer instance;

	// ---- seed and state ----
	final List<String[]> depts = new ArrayList<String[]>();   // group, no, name, seq
	final Map<String, String[]> doctors = new LinkedHashMap<String, String[]>(); // no -> line
	final List<Session> sessions = new ArrayList<Session>();
	final List<String[]> news = new ArrayList<String[]>(), heTypes = new ArrayList<String[]>(),
			hedu = new ArrayList<String[]>(), meds = new ArrayList<String[]>(), exams = new ArrayList<String[]>(),
			examItems = new ArrayList<String[]>(), groups = new ArrayList<String[]>(),
			projects = new ArrayList<String[]>(), notes = new ArrayList<String[]>();
	final List<String[]> patients = new ArrayList<String[]>(); // id, chart, rocBirth, name
	final List<String> holidays = new ArrayList<String>();
	final List<Integer> holidayWeekdays = new ArrayList<Integer>();
	final List<Reg> regs = new ArrayList<Reg>();
	final List<Map<String, String>> bookings = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> stored = new ArrayList<Map<String, String>>(); // questionnaires etc.
	final Map<String, String> texts = new HashMap<String, String>(); // intro, about, aboutinfo, capacity
	final LocalDate today = LocalDate.now();
	String base;
	int nextBooking = 100;

	static class Session {
		String date, week, noon, dept, section, doctor, memo, agent;
		int limit;
		LocalDate day;
	}

	static class Reg {
		Session s;
		int number;
		String patient;
		boolean checkedIn;
	}

	// ---- start / stop ----
	public static synchronized int start(int port) throws IOException {
		if (server != null)
			return server.getAddress().getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		instance = new StandInServer();
		instance.base = "http://127.0.0.1:" + server.getAddress().getPort();
		instance.load();
		server.createContext("/", instance);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
		instance = null;
	}

	/** http://127.0.0.1:port, the value for skh.reg.base and skh.adhc.base. */
	public static String base() {
		return instance == null ? null : instance.base;
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in hospital servers on http://127.0.0.1:" + port
				+ "  (-Dskh.reg.base=http://127.0.0.1:" + port + " -Dskh.adhc.base=http://127.0.0.1:" + port + ")");
	}

	// ---- seed ----
	void load() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("seed.txt");
		if (in == null) {
			String f = System.getProperty("skh.stub.seed", "stubs/stubserver/seed.txt");
			in = new FileInputStream(new File(f));
		}
		byte[] all = in.readAllBytes();
		in.close();
		List<String[]> regSeed = new ArrayList<String[]>();
		List<String[]> patterns = new ArrayList<String[]>();
		for (String line : new String(all, StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			String k = f[0];
			if (k.equals("dept")) depts.add(tail(f));
			else if (k.equals("doctor")) doctors.put(f[1], tail(f));
			else if (k.equals("sched")) patterns.add(tail(f));
			else if (k.equals("news")) news.add(tail(f));
			else if (k.equals("hetype")) heTypes.add(tail(f));
			else if (k.equals("hedu")) hedu.add(tail(f));
			else if (k.equals("patient")) patients.add(tail(f));
			else if (k.equals("med")) meds.add(tail(f));
			else if (k.equals("exam")) exams.add(tail(f));
			else if (k.equals("examitem")) examItems.add(tail(f));
			else if (k.equals("group")) groups.add(tail(f));
			else if (k.equals("project")) projects.add(tail(f));
			else if (k.equals("note")) notes.add(tail(f));
			else if (k.equals("reg")) regSeed.add(tail(f));
			else if (k.equals("holiday")) {
				if (f[1].startsWith("weekday:")) holidayWeekdays.add(Integer.valueOf(f[1].substring(8)));
				else holidays.add(f[1]);
			} else if (k.equals("booking")) {
				Map<String, String> b = new LinkedHashMap<String, String>();
				String[] keys = {"SNO", "ProjId", "days", "ChName", "ID", "BIRTHDAY", "PHONE", "EMAIL", "IS_PAY", "PAYITEM"};
				for (int i = 0; i < keys.length; i++) b.put(keys[i], f[i + 1]);
				b.put("ChDate", today.plusDays(Integer.parseInt(b.remove("days"))).format(DASH));
				b.put("IDNUM", Base64.getEncoder().encodeToString(b.remove("ID").getBytes(StandardCharsets.UTF_8)));
				b.put("created", String.valueOf(System.currentTimeMillis() - 86400000L * 3));
				bookings.add(b);
			} else texts.put(k, f[1]);
		}
		// two weeks of sessions from today, from the weekly pattern
		// pattern: week (or +N: once, N days from today), noon, dept, section, doctor, limit, memo, agentDoctor
		for (int d = 0; d < 14; d++) {
			LocalDate day = today.plusDays(d);
			for (String[] p : patterns) {
				if (p[0].startsWith("+") ? Integer.parseInt(p[0].substring(1)) != d : Integer.parseInt(p[0]) != day.getDayOfWeek().getValue())
					continue;
				Session s = new Session();
				s.day = day; s.date = roc(day); s.week = String.valueOf(day.getDayOfWeek().getValue()); s.noon = p[1]; s.dept = p[2]; s.section = p[3];
				s.doctor = p[4]; s.limit = Integer.parseInt(p[5]); s.memo = p[6]; s.agent = p.length > 7 ? p[7] : "";
				sessions.add(s);
			}
		}
		// reg: patientId, doctor, n-th session of that doctor from tomorrow, count of earlier numbers taken
		for (String[] r : regSeed) {
			int n = Integer.parseInt(r[2]);
			for (Session s : sessions) {
				if (s.doctor.equals(r[1]) && s.day.isAfter(today) && !s.memo.equals("停診") && --n == 0) {
					Reg g = new Reg(); g.s = s; g.patient = r[0]; g.number = Integer.parseInt(r[3]);
					regs.add(g);
					break;
				}
			}
		}
	}

	static String[] tail(String[] f) {
		String[] t = new String[f.length - 1];
		System.arraycopy(f, 1, t, 0, t.length);
		return t;
	}

	static String roc(LocalDate d) {
		return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
	}

	static LocalDate fromRoc(String s) {
		try {
			return LocalDate.of(Integer.parseInt(s.substring(0, s.length() - 4)) + 1911,
					Integer.parseInt(s.substring(s.length() - 4, s.length() - 2)), Integer.parseInt(s.substring(s.length() - 2)));
		} catch (RuntimeException e) {
			return null;
		}
	}

	String img(String name) {
		return base + "/img/" + name + ".png";
	}

	// ---- HTTP ----
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/img/") || path.startsWith("/dept/adhc/images/")) {
				send(ex, 200, "image/png", png(path.substring(path.lastIndexOf('/') + 1)));
			} else if (path.endsWith("/serverhost.asp") || path.endsWith("/create")) {
				// the bank's card / 鑫支付 page: a billing service, not rebuilt; it always answers unpaid
				String q = ex.getRequestURI().getQuery();
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>未付款 (unpaid)</p><p>" + esc(q == null ? "" : q)
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/AdvancedHC/Admin/")) {
				String method = path.substring(path.lastIndexOf('/') + 1);
				Map<String, String> p = jsonParams(new String(body, StandardCharsets.UTF_8));
				String q = ex.getRequestURI().getRawQuery();
				if (q != null)
					for (String kv : q.split("&"))
						p.put(kv.substring(0, Math.max(kv.indexOf('='), 0)), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
				Object d;
				synchronized (this) {
					d = adhc(method, p);
				}
				if (d == NOT_FOUND) {
					send(ex, 404, "text/plain", "unknown method".getBytes(StandardCharsets.UTF_8));
				} else if (ex.getRequestMethod().equals("GET") && d instanceof List) {
					StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfString xmlns=\"http://tempuri.org/\">");
					for (Object o : (List<?>) d) sb.append("<string>").append(esc(String.valueOf(o))).append("</string>");
					send(ex, 200, "text/xml; charset=utf-8", sb.append("</ArrayOfString>").toString().getBytes(StandardCharsets.UTF_8));
				} else {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("d", d);
					send(ex, 200, "application/json; charset=utf-8", json(m).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.endsWith("/REG/AppREG.asmx") || path.endsWith("/CheckIn/WebService_check.asmx")) {
				String action = ex.getRequestHeaders().getFirst("SOAPAction");
				action = action == null ? "" : action.replace("\"", "");
				action = action.substring(action.lastIndexOf('/') + 1);
				Map<String, String> p = new HashMap<String, String>();
				action = soapParams(body, action, p);
				String payload;
				synchronized (this) {
					payload = path.endsWith("WebService_check.asmx")
							? (action.equals("CheckInApp") ? checkIn(p) : null) : reg(action, p);
				}
				if (payload == null) {
					send(ex, 500, "text/xml; charset=utf-8", ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
							+ "<faultcode>soap:Client</faultcode><faultstring>Unknown action " + esc(action)
							+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
				} else {
					String env = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
							+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
							+ "<" + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>" + esc(payload) + "</" + action
							+ "Result></" + action + "Response></soap:Body></soap:Envelope>";
					send(ex, 200, "text/xml; charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** The action element is the first child of soap:Body; its children are the parameters. */
	static String soapParams(byte[] body, String action, Map<String, String> p) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			Element b = firstChild(root);
			while (b != null && !"Body".equals(b.getLocalName())) b = next(b);
			Element a = b == null ? null : firstChild(b);
			if (a != null) {
				if (action.length() == 0) action = a.getLocalName();
				for (Element c = firstChild(a); c != null; c = next(c))
					p.put(c.getLocalName(), c.getTextContent());
			}
		} catch (Exception e) {
			// AboutSKH sends no body: the SOAPAction header decides
		}
		return action;
	}

	static Element firstChild(Node n) {
		Node c = n.getFirstChild();
		while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
		return (Element) c;
	}

	static Element next(Node n) {
		Node c = n.getNextSibling();
		while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
		return (Element) c;
	}

	// ---- XML payload helpers ----
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A DetailInformation record from name, value pairs. */
	static String rec(String... kv) {
		StringBuilder sb = new StringBuilder("<DetailInformation>");
		for (int i = 0; i < kv.length; i += 2)
			sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		return sb.append("</DetailInformation>").toString();
	}

	static String doc(String output, String error) {
		return "<Root><Output>" + output + "</Output><Error>" + esc(error) + "</Error></Root>";
	}

	static String str(StringBuilder rows, String errorIfEmpty) {
		return doc(rows.toString(), rows.length() == 0 ? errorIfEmpty : "");
	}

	static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s.trim();
	}

	// ---- lookups ----
	String deptName(String no) {
		for (String[] d : depts) if (d[1].equals(no)) return d[2];
		return "";
	}

	String docName(String no) {
		String[] d = doctors.get(no);
		return d == null ? "" : d[1];
	}

	/** The patient whose ID or chart number is one of ids, or null. */
	String[] patient(String... ids) {
		for (String[] p : patients)
			for (String id : ids)
				if (id != null && id.length() > 0 && (p[0].equalsIgnoreCase(id) || p[1].equals(id))) return p;
		return null;
	}

	/** The patient when the birthday matches too, else null. */
	String[] verified(String birth, String... ids) {
		String[] p = patient(ids);
		return p != null && p[2].equals(birth) ? p : null;
	}

	Session session(String date, String noon, String dept, String section, String doctor) {
		for (Session s : sessions)
			if (s.date.equals(date) && s.noon.equals(noon) && s.dept.equals(dept)
					&& (section == null || s.section.equals(section)) && (doctor == null || s.doctor.equals(doctor)))
				return s;
		return null;
	}

	int count(Session s) {
		int n = 0;
		for (Reg r : regs) if (r.s == s) n++;
		return n;
	}

	int lastNumber(Session s) {
		int n = 0;
		for (Reg r : regs) if (r.s == s) n = Math.max(n, r.number);
		return n;
	}

	boolean open(Session s) {
		return !s.memo.equals("停診") && count(s) < s.limit;
	}

	/** The number being seen now: one every six minutes from the session's start, up to the last one taken. */
	String progress(Session s) {
		int[] start = {0, 8 * 60 + 30, 13 * 60 + 30, 18 * 60};
		LocalDateTime now = LocalDateTime.now();
		int last = lastNumber(s);
		if (s.memo.equals("停診")) return "停診";
		if (s.day.isBefore(now.toLocalDate())) return String.valueOf(last);
		if (s.day.isAfter(now.toLocalDate())) return "0";
		int mins = now.getHour() * 60 + now.getMinute() - start[Integer.parseInt(s.noon)];
		return String.valueOf(mins < 0 ? 0 : Math.min(last, mins / 6 + 1));
	}

	String schedRow(Session s, boolean full) {
		String[] a = doctors.get(s.agent);
		String[] base = {"RegisterDate", s.date, "Week", s.week, "Noon", s.noon, "DepartmentNo", s.dept,
				"DepartmentName", deptName(s.dept), "SectionNo", s.section, "DoctorNo", s.doctor, "DoctorName", docName(s.doctor),
				"ClinicalStatus", String.valueOf(count(s)), "Memo", s.memo, "RegisterAvailableFlag", open(s) ? "Y" : "N"};
		if (!full) return rec(base);
		String[] more = new String[base.length + 4];
		System.arraycopy(base, 0, more, 0, base.length);
		more[base.length] = "AgentDoctorNo"; more[base.length + 1] = a == null ? "" : s.agent;
		more[base.length + 2] = "AgentDoctorName"; more[base.length + 3] = a == null ? "" : a[1];
		return rec(more);
	}

	// ---- the registration service ----
	String reg(String action, Map<String, String> p) {
		StringBuilder rows = new StringBuilder();
		if (action.equals("AboutSKH")) {
			return "<Root><About>" + esc(texts.get("about")) + "</About></Root>";
		} else if (action.equals("AboutSKHInformation")) {
			return doc(rec("AboutSKHInformation", texts.get("aboutinfo")), "");
		} else if (action.equals("GetDepartment")) {
			String type = v(p, "DepartmentType");
			for (String[] d : depts)
				if (type.equals("99") || d[0].equals(type))
					rows.append(rec("DepartmentNo", d[1], "DepartmentName", d[2], "Display_Seq", d[3]));
			return str(rows, "查無科別資料");
		} else if (action.equals("GetWeeklySchedule")) {
			for (Session s : sessions)
				if (s.dept.equals(v(p, "input_DepartmentNo"))) rows.append(schedRow(s, false));
			return str(rows, "查無門診時刻資料");
		} else if (action.equals("GetREGMLIMT")) {
			String fn = v(p, "input_Function"), doc = v(p, "input_DoctorNo");
			for (Session s : sessions) {
				boolean same = s.date.equals(v(p, "input_Date")) && s.noon.equals(v(p, "input_Noon"))
						&& s.dept.equals(v(p, "input_DepartmentNo"));
				if (fn.equals("DOCT") ? s.doctor.equals(doc) : fn.equals("DEPT") ? same : fn.equals("DATE") && same && s.doctor.equals(doc))
					rows.append(schedRow(s, true));
			}
			return str(rows, "查無門診資料");
		} else if (action.equals("GetDoctorsProfile")) {
			String[] d = doctors.get(v(p, "input_DoctorNo"));
			if (d == null) return doc("", "查無醫師資料");
			return doc(rec("DoctorName", d[1], "DoctorDEPT", deptName(d[2]), "DoctorTitles", d[3], "DoctorExperience", d[4],
					"DoctorDegree", d[5], "DoctorSpecialty", d[6], "DoctorCredentials", d[7], "DoctorHonorDeeds", d[8],
					"DoctorTeach", d[9], "DoctorIMG", img("dr_" + d[0]), "DoctorDeparture", ""), "");
		} else if (action.equals("GetDoctorList")) {
			for (String[] d : doctors.values())
				if (d[1].contains(v(p, "NAME")))
					rows.append(rec("NAME", d[1], "DINO", d[0], "DTNO", d[2], "SNAM", deptName(d[2])));
			return str(rows, "查無醫師資料");
		} else if (action.equals("WriteRegister")) {
			return writeRegister(p);
		} else if (action.equals("GetRegister")) {
			String[] pt = verified(v(p, "Input_Birthday"), v(p, "input_IDNo"), v(p, "input_ChartNo"));
			if (pt == null) return doc("", NO_PATIENT);
			for (Reg r : regs)
				if (r.patient.equals(pt[0]))
					rows.append(rec("RegisterDate", r.s.date, "Noon", r.s.noon, "DepartmentNo", r.s.dept, "DepartmentName",
							deptName(r.s.dept), "SectionNo", r.s.section, "DoctorNo", r.s.doctor, "DoctorName", docName(r.s.doctor),
							"RegisterNumber", String.valueOf(r.number)));
			return str(rows, "查無掛號資料");
		} else if (action.equals("DeleteRegister")) {
			String[] pt = verified(v(p, "Input_Birthday"), v(p, "input_IDNo"), v(p, "input_ChartNo"));
			if (pt == null) return "<Root><Output><Memo></Memo></Output><Error>" + esc(NO_PATIENT) + "</Error></Root>";
			for (Reg r : regs)
				if (r.patient.equals(pt[0]) && r.s.date.equals(v(p, "input_Date")) && r.s.noon.equals(v(p, "input_Noon"))
						&& r.s.dept.equals(v(p, "input_DepartmentNo")) && r.s.section.equals(v(p, "input_Section"))
						&& String.valueOf(r.number).equals(v(p, "input_RegisteredNumber"))) {
					regs.remove(r);
					return "<Root><Output><Memo>" + esc("已取消 " + deptName(r.s.dept) + " 第" + r.number + "號掛號")
							+ "</Memo></Output><Error></Error></Root>";
				}
			return "<Root><Output><Memo></Memo></Output><Error>查無此筆掛號資料</Error></Root>";
		} else if (action.equals("GetClinicStatus")) {
			Session s = session(v(p, "input_Date"), v(p, "input_Noon"), v(p, "input_DepartmentNo"), v(p, "input_Section"), null);
			if (s == null) return "<Root><Error>查無此診資料</Error></Root>";
			return "<Root><Output><iDate>" + s.date + "</iDate><iNoon>" + s.noon + "</iNoon><iDepartmentNo>" + s.dept
					+ "</iDepartmentNo><iSection>" + s.section + "</iSection><ClinicStatus>" + esc(progress(s))
					+ "</ClinicStatus></Output><Error></Error></Root>";
		} else if (action.equals("GetDepartmentStatus")) {
			for (Session s : sessions)
				if (s.date.equals(v(p, "input_Date")) && s.dept.equals(v(p, "input_DepartmentNo")) && s.noon.equals(v(p, "input_Noon")))
					rows.append(rec("Noon", s.noon, "SectionNo", s.section, "DoctorNo", s.doctor, "DoctorName", docName(s.doctor),
							"DepartmentName", deptName(s.dept), "ClinicalStatus", progress(s)));
			return str(rows, "本時段無門診");
		} else if (action.equals("GetNews")) {
			int i = 0;
			for (String[] n : news)
				if (n[0].equals(v(p, "UPD_KIND")))
					rows.append(rec("NewsCDTime", today.minusDays(Integer.parseInt(n[1])).format(SLASH), "NewsType", n[2],
							"NewsTitle", n[3], "NewsContent", n[4], "NewsImgUrl", n[5].equals("Y") ? img("news_" + n[0] + "_" + i++) : "",
							"NewsSource", n[6]));
			return str(rows, "查無消息");
		} else if (action.equals("GetHealthEducationType")) {
			for (String[] t : heTypes)
				rows.append(rec("HeduTYPE", t[0], "HeduHealthEDU", t[1]));
			return str(rows, "查無衛教分類");
		} else if (action.equals("GetHealthEducation")) {
			int i = 0;
			for (String[] h : hedu)
				if (h[0].equals(v(p, "TypeValue")))
					rows.append(rec("HeduCDTime", today.minusDays(Integer.parseInt(h[1])).format(SLASH), "HeduTYPE", h[0],
							"HeduHealthEDU", h[2], "HeduTitle", h[3], "HeduContent", h[4],
							"HeduUrl", h[5].equals("img") ? img("he_" + h[0] + "_" + i++) : h[5].replace("{img}", base + "/img/"), "HeduSource", h[6]));
			return str(rows, "查無衛教資料");
		} else if (action.equals("GetMedicine")) {
			String[] pt = verified(v(p, "Birthday"), v(p, "ChrtOrIdno"));
			if (pt == null) return doc("", NO_PATIENT);
			for (String[] m : meds)
				if (m[0].equals(pt[0]))
					rows.append(rec("MedicineName_C", m[2], "MedicineName_E", m[3], "DepartmentName", deptName(m[4]),
							"PrescriptionDate", roc(today.minusDays(Integer.parseInt(m[5]))), "MedicineIcon", img("med_" + m[1]),
							"MedicineCode", m[1], "RefillPrescriptions", m[6], "PrescriptionsDays", m[7],
							"PrescriptionsFrequency", m[8], "Range", m[9]));
			return doc(rows.toString(), ""); // a known patient without medicines: an empty list
		} else if (action.equals("GetMedicineDetail")) {
			for (String[] m : meds)
				if (m[1].equals(v(p, "Code")))
					return doc(rec("MedicineIcon_a", m[11].equals("Y") ? img("med_" + m[1] + "_a") : "",
							"MedicineIcon_b", m[11].equals("Y") ? img("med_" + m[1] + "_b") : "", "MedicineDetail", m[10]), "");
			return doc("", "查無此藥品資料");
		} else if (action.equals("ExaminationRecords")) {
			String[] pt = verified(v(p, "Input_Birthday"), v(p, "input_IDNo"), v(p, "input_ChartNo"));
			if (pt == null) return doc("", NO_PATIENT);
			for (String[] e : exams)
				if (e[0].equals(pt[0]))
					rows.append(rec("Date", roc(today.minusDays(Integer.parseInt(e[1]))), "Type", e[2]));
			return str(rows, "查無檢查紀錄");
		} else if (action.equals("ExaminationItems")) {
			StringBuilder sb = new StringBuilder("<Root>");
			for (String[] e : examItems)
				sb.append("<TypeCode>").append(esc(e[0])).append("</TypeCode><KindCode>").append(esc(e[1])).append("</KindCode><TypeName>")
						.append(esc(e[2])).append("</TypeName><KindName>").append(esc(e[3])).append("</KindName><Cost>").append(esc(e[4]))
						.append("</Cost><Target>").append(esc(e[5])).append("</Target><Characteristic>").append(esc(e[6]))
						.append("</Characteristic><ICON>").append(esc(img("exam_" + e[1]))).append("</ICON>");
			return sb.append("</Root>").toString();
		} else if (action.equals("PhysicalExamination")) {
			String err = v(p, "Name").length() == 0 || v(p, "Idno").length() == 0 ? "請填寫姓名與身分證號"
					: v(p, "Mobile").length() == 0 && v(p, "Phone").length() == 0 ? "請填寫聯絡電話" : null;
			if (err == null) {
				try {
					String[] d = v(p, "Date").split("/");
					if (!LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).isAfter(today))
						err = "預約日期須在今天之後";
				} catch (RuntimeException e) {
					err = "預約日期格式錯誤";
				}
			}
			for (Map<String, String> o : stored) // one booking a person, kind and day
				if (err == null && o.get("kind").equals("PhysicalExamination") && v(o, "Idno").equalsIgnoreCase(v(p, "Idno"))
						&& v(o, "Type").equals(v(p, "Type")) && v(o, "Kind").equals(v(p, "Kind")) && v(o, "Date").equals(v(p, "Date")))
					err = "您已預約此日期的同一項篩檢";
			if (err != null) return "<Root><Error>" + esc(err) + "</Error></Root>";
			int no = store("PhysicalExamination", p);
			return "<Root><ReservationReply>" + esc("預約成功，預約編號 " + no + "，日期 " + v(p, "Date") + " " + v(p, "Time"))
					+ "</ReservationReply><Error></Error></Root>";
		} else if (action.equals("NotificationCenter")) {
			if (patient(v(p, "P_NO")) == null) return "<Root><Error>查無病患資料</Error></Root>";
			if (!v(p, "PMSG").equals("Y") && !v(p, "PMSG").equals("N"))
				return "<Root><Error>推播設定值錯誤</Error></Root>";
			int no = store("NotificationCenter", p);
			return "<Root><NotificationMsg>" + esc((v(p, "PMSG").equals("Y") ? "已開啟推播通知" : "已關閉推播通知") + "（設定編號 " + no + "）")
					+ "</NotificationMsg><Error></Error></Root>";
		} else if (action.equals("WritePatientSelfInformation") || action.equals("WriteOpdSQ")) {
			boolean opd = action.equals("WriteOpdSQ");
			String err = v(p, "Content").indexOf("<data>") < 0 ? "問卷內容空白"
					: !opd && patient(v(p, "ChrtIdno")) == null ? NO_PATIENT : null;
			if (err != null) return doc(rec("result", "失敗", "no", ""), err);
			int no = store(action, p);
			return doc(opd ? rec("result", "成功", "no", String.valueOf(no)) : rec("result", "成功"), "");
		}
		return null;
	}

	int store(String kind, Map<String, String> p) {
		Map<String, String> m = new HashMap<String, String>(p);
		m.put("kind", kind);
		stored.add(m);
		int n = 0;
		for (Map<String, String> o : stored) if (o.get("kind").equals(kind)) n++;
		return n;
	}

	String writeRegister(Map<String, String> p) {
		// the app sends the same value as ID and chart number (both orders are accepted)
		String id = v(p, "input_IDNo"), chart = v(p, "input_ChartNo"), birth = v(p, "Input_Birthday");
		String fail = null;
		Session s = session(v(p, "input_Date"), v(p, "input_Noon"), v(p, "input_DepartmentNo"), v(p, "input_Section"), v(p, "input_DoctorNo"));
		String[] pt = patient(id, chart);
		if (s == null) fail = "查無此診次，無法掛號";
		else if (s.memo.equals("停診")) fail = "本診停診，無法掛號";
		else if (count(s) >= s.limit) fail = "本診掛號已額滿";
		else if (fromRoc(birth) == null) fail = "生日格式錯誤";
		else if (pt != null && !pt[2].equals(birth)) fail = NO_PATIENT;
		if (fail != null) return "<Root><Output><RegisterNumber></RegisterNumber><FR></FR></Output><Error>" + esc(fail) + "</Error></Root>";
		String fr = "2";
		if (pt == null) {
			// a new patient: the chart number is made from the ID
			pt = new String[] {id.length() > 0 ? id : chart, id.length() > 0 ? id : chart, birth, ""};
			patients.add(pt);
			fr = "1";
		}
		for (Reg r : regs)
			if (r.s == s && r.patient.equals(pt[0]))
				return "<Root><Output><RegisterNumber></RegisterNumber><FR></FR></Output><Error>" + esc("您已掛過本診，號碼第" + r.number + "號")
						+ "</Error></Root>";
		if (fr.equals("2")) {
			boolean seen = false;
			for (Reg r : regs) seen |= r.patient.equals(pt[0]) && r.s.dept.equals(s.dept);
			for (String[] m : meds) seen |= m[0].equals(pt[0]) && m[4].equals(s.dept);
			if (!seen) fr = "0"; // known patient, first visit to this department
		}
		Reg r = new Reg();
		r.s = s; r.patient = pt[0]; r.number = lastNumber(s) + 1;
		regs.add(r);
		return "<Root><Output><RegisterNumber>" + r.number + "</RegisterNumber><FR>" + fr + "</FR></Output><Error></Error></Root>";
	}

	String checkIn(Map<String, String> p) {
		String[] pt = verified(v(p, "Brth"), v(p, "ChrtOrIdno"));
		if (pt == null) return doc(rec("Success_flag", "N", "Comment", "", "Message", ""), NO_PATIENT);
		for (Reg r : regs)
			if (r.patient.equals(pt[0]) && r.s.date.equals(v(p, "Ymd")) && r.s.noon.equals(v(p, "Noon"))
					&& r.s.dept.equals(v(p, "Dept")) && r.s.section.equals(v(p, "Sect"))) {
				r.checkedIn = true;
				return doc(rec("Success_flag", "Y", "Comment", deptName(r.s.dept) + " " + docName(r.s.doctor) + " 醫師",
						"Message", "報到成功，您的號碼為第" + r.number + "號"), "");
			}
		return doc(rec("Success_flag", "N", "Comment", "", "Message", ""), "查無此診次之掛號資料，無法報到");
	}

	// ---- the health-check centre ----
	static final Object NOT_FOUND = new Object();

	Object adhc(String method, Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		if (method.equals("getCenterIntorduction")) {
			return texts.get("intro").replace("{img}", base + "/img/");
		} else if (method.equals("getGroup")) {
			for (String[] g : groups) list.add(map("SNO", g[0], "GroupName", g[1]));
		} else if (method.equals("getProject")) {
			for (String[] j : projects)
				if (j[1].equals(v(p, "GroupId")))
					list.add(map("SNO", j[0], "GroupId", j[1], "ProjName", j[2], "ProjDesc", j[3], "Feature", j[4], "DstObject", j[5],
							"ProjPrice", j[6], "ProjPriceM", j[7], "ProjPriceF", j[8], "IsEnable", j[9], "REMARK", j[10], "Deposit", j[11]));
		} else if (method.equals("getHolidaysAfterYear")) {
			for (LocalDate d = today; d.isBefore(today.plusYears(1)); d = d.plusDays(1))
				if (holiday(d)) list.add(d.format(SLASH));
		} else if (method.equals("getNotePK")) {
			for (String[] n : notes) list.add(map("SNO", n[0]));
		} else if (method.equals("getNoteByPK")) {
			for (String[] n : notes)
				if (n[0].equals(v(p, "SNO")))
					return json(map("SNO", n[0], "TITLE", n[1], "NoteContent", n[2].replace("{img}", base + "/img/")));
			return null;
		} else if (method.equals("CheckSendData")) {
			return checkSend(v(p, "ProjId"), v(p, "ChDate"));
		} else if (method.equals("SendReserve")) {
			String err = checkSend(v(p, "ProjId"), v(p, "ChDate"));
			if (err.length() > 0) return err;
			if (v(p, "ChName").length() == 0 || v(p, "IDNUM").length() == 0) return "資料不完整";
			Map<String, String> b = new LinkedHashMap<String, String>();
			for (String k : new String[] {"ProjId", "AREA", "ChDate", "ChName", "IDNUM", "BIRTHDAY", "PHONE", "CellPhone", "EMAIL",
					"ADRESS", "SEX", "COMMON", "ContactType", "TownId", "WechatId", "ChartNo", "Nationality", "IS_PAY"})
				b.put(k, v(p, k));
			b.put("PAYITEM", "C"); // the app chooses no way of payment: the centre's default, the card
			b.put("SNO", String.format("SKH%012d", nextBooking++));
			b.put("created", String.valueOf(System.currentTimeMillis()));
			bookings.add(b);
			return "true";
		} else if (method.equals("getReserveM")) {
			for (Map<String, String> b : bookings)
				if (b.get("SNO").equals(v(p, "SNO"))) return reserve(b);
			return null;
		} else {
			return NOT_FOUND;
		}
		return list;
	}

	boolean holiday(LocalDate d) {
		return holidays.contains(d.format(SLASH)) || holidayWeekdays.contains(d.getDayOfWeek().getValue());
	}

	String checkSend(String projId, String chDate) {
		String[] proj = null;
		for (String[] j : projects) if (j[0].equals(projId)) proj = j;
		if (proj == null || !proj[9].equals("Y")) return "查無此健檢項目";
		LocalDate d;
		try {
			d = LocalDate.parse(chDate, DASH);
		} catch (RuntimeException e) {
			return "日期格式錯誤";
		}
		if (!d.isAfter(today)) return "請選擇明天以後的日期";
		if (holiday(d)) return "該日為休診日，不可預約";
		int n = 0;
		for (Map<String, String> b : bookings) if (b.get("ChDate").equals(chDate)) n++;
		return n >= Integer.parseInt(texts.get("capacity")) ? "該日預約已額滿，請選擇其他日期" : "";
	}

	Map<String, Object> reserve(Map<String, String> b) {
		String[] proj = null, group = null;
		for (String[] j : projects) if (j[0].equals(b.get("ProjId"))) proj = j;
		for (String[] g : groups) if (proj != null && g[0].equals(proj[1])) group = g;
		long created = Long.parseLong(b.get("created")), none = -62135596800000L;
		String pay = b.get("IS_PAY");
		return map("SNO", b.get("SNO"), "IDNUM", b.get("IDNUM"), "BIRTHDAY", msDate(b.get("BIRTHDAY")), "ChDate", msDate(b.get("ChDate")),
				"ChPrice", proj == null ? "0" : proj[11], "ProjId", b.get("ProjId"), "ProjName", proj == null ? "" : proj[2],
				"ChName", b.get("ChName"), "GroupName", group == null ? "" : group[1], "PAYITEM", b.get("PAYITEM"), "PHONE", b.get("PHONE"),
				"EMAIL", b.get("EMAIL"), "IS_PAY", pay, "DATE1", "/Date(" + created + ")/",
				"PayDate", "/Date(" + (pay.equals("N") ? none : created + 3600000L) + ")/",
				"RefundDate", "/Date(" + (pay.equals("R") ? created + 86400000L : none) + ")/");
	}

	static String msDate(String ymd) {
		try {
			return "/Date(" + LocalDate.parse(ymd, DASH).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/";
		} catch (RuntimeException e) {
			return "/Date(0)/";
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	// ---- JSON: writer, and a flat reader of "key": value pairs (nested objects are flattened) ----
	static String json(Object o) {
		if (o == null) return "null";
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			sb.append('[');
			for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(e));
			return sb.append(']').toString();
		}
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([^,{}\\[\\]\\s\"]+))");

	static Map<String, String> jsonParams(String s) {
		Map<String, String> m = new HashMap<String, String>();
		Matcher x = PAIR.matcher(s);
		while (x.find()) {
			String raw = x.group(2) != null ? x.group(2) : x.group(3);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < raw.length(); i++) {
				char c = raw.charAt(i);
				if (c != '\\' || i + 1 >= raw.length()) { sb.append(c); continue; }
				char e = raw.charAt(++i);
				if (e == 'u') { sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16)); i += 4; }
				else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
			}
			m.put(x.group(1), x.group(3) != null && raw.equals("null") ? "" : sb.toString());
		}
		return m;
	}

	// ---- placeholder pictures: one solid colour per name ----
	static byte[] png(String name) throws IOException {
		BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 160; x++)
				im.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}
}
