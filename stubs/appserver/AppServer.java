/*
 * Stands in for the app's server, which can't be had here. It answers the requests the app sends:
 * login and message to CEO (mob_services_11.php), leave records and leave applications
 * (K12_TA.php), test-history tabs and entries (remedial_test_services.php), the test platform's
 * login link (exam_prep.php/userLoginLink) and the page it links to, and error reports
 * (error_report.php). Every reply is computed from the request and the state below: seed users
 * and what requests add, kept in memory. It needs only the JDK.
 *
 * Run alone: java stubs/appserver/AppServer.java [port]   (default 8080, on loopback)
 * Tests start it in-process with AppServer.start(0). Seed users (username / password):
 * asha / asha123 (user_type 0, with leaves and test history), ravi / ravi123 (user_type 1, none).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    /** AES key of the login-link protocol; the app keeps the same key in Constants.ENCRYPTION_KEY. */
    static final String KEY = "tcyExamPrepKey16";
    static final int PAGE_SIZE = 10;

    static class User {
        String userId, betaId, username, password, name, centre, batch, course;
        int userType, isHeader;
        final List<Leave> leaves = new ArrayList<>();
        /** {name, type} of each test-history tab. */
        final List<String[]> tabs = new ArrayList<>();
        /** {type, test_name, test_date, score} of each test taken. */
        final List<String[]> tests = new ArrayList<>();
    }

    static class Leave {
        final LocalDate from, to;
        final String reason, batch;
        final int statusVal;

        Leave(LocalDate from, LocalDate to, String reason, String batch, int statusVal) {
            this.from = from;
            this.to = to;
            this.reason = reason;
            this.batch = batch;
            this.statusVal = statusVal;
        }

        String toJson() {
            return json("fromdate", from.toString(), "todate", to.toString(),
                    "status", new String[]{"Pending", "Approved", "Rejected"}[statusVal], "reason", reason,
                    "batch_name", batch, "status_val", statusVal, "month", from.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        }
    }

    final List<User> users = new ArrayList<>();
    /** Messages to the CEO: {user_id, subject, message}. */
    public final List<String[]> messages = new CopyOnWriteArrayList<>();
    /** The fields of each error report received. */
    public final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();
    private HttpServer server;

    AppServer() {
        User asha = user("101", "9001", "asha", "asha123", "Asha Rao", 0, "North Centre", "Batch A", "2041", 0);
        asha.leaves.add(new Leave(LocalDate.of(2026, 10, 5), LocalDate.of(2026, 10, 6), "Family function", "Batch A", 1));
        asha.leaves.add(new Leave(LocalDate.of(2026, 11, 20), LocalDate.of(2026, 11, 20), "Medical appointment", "Batch A", 2));
        asha.tabs.add(new String[]{"Mock Tests", "mock"});
        asha.tabs.add(new String[]{"Practice Tests", "practice"});
        asha.tabs.add(new String[]{"Remedial Tests", "remedial"});
        for (int i = 1; i <= 12; i++) {
            asha.tests.add(new String[]{"mock", "Mock Test " + i, LocalDate.of(2026, 9, i).toString(), (40 + 4 * i) + "/100"});
        }
        asha.tests.add(new String[]{"practice", "Algebra Practice", "2026-10-02", "18/25"});
        asha.tests.add(new String[]{"practice", "Geometry Practice", "2026-10-09", "21/25"});
        user("102", "9002", "ravi", "ravi123", "Ravi Kumar", 1, "South Centre", "Batch B", "2042", 1);
    }

    private User user(String userId, String betaId, String username, String password, String name, int userType,
                      String centre, String batch, String course, int isHeader) {
        User u = new User();
        u.userId = userId;
        u.betaId = betaId;
        u.username = username;
        u.password = password;
        u.name = name;
        u.userType = userType;
        u.centre = centre;
        u.batch = batch;
        u.course = course;
        u.isHeader = isHeader;
        users.add(u);
        return u;
    }

    /** A user is known by either of its ids. */
    User find(String id) {
        for (User u : users) {
            if (u.userId.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public static AppServer start(int port) throws IOException {
        AppServer app = new AppServer();
        app.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        app.server.createContext("/", app::handle);
        app.server.start();
        return app;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("App server replacement listening on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), reply, type = "application/json";
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            form.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        String action = form.getOrDefault("action", "");
        try {
            if (path.equals("/app/classroom_b2b_services/mob_services_11.php")) {
                reply = action.equals("classlogin") ? login(form) : action.equals("messageCEO") ? messageCeo(form) : null;
            } else if (path.equals("/app/k12/K12_TA.php/leave_record")) {
                reply = leaveRecord(form);
            } else if (path.equals("/app/k12/K12_TA.php/apply_leave")) {
                reply = applyLeave(form);
            } else if (path.equals("/app/common_services/remedial_test_services.php")) {
                reply = action.equals("history_tab") ? historyTab(form) : action.equals("test_history") ? testHistory(form) : null;
            } else if (path.equals("/app/common_services/error_report.php") && action.equals("error_report")) {
                errorReports.add(form);
                reply = json("success", 1, "message", "Report received");
            } else if (path.equals("/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink")) {
                reply = loginLink(form, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } else if (path.startsWith("/test/")) {
                reply = testPage(path.substring("/test/".length()), form);
                type = "text/html";
            } else {
                reply = null;
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
            return;
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", "Not found: " + path + " " + action);
        } else {
            send(exchange, 200, type, reply);
        }
    }

    String login(Map<String, String> form) {
        for (User u : users) {
            if (u.username.equals(form.get("username")) && u.password.equals(form.get("password"))) {
                return json("success", 1, "user_id", u.userId, "beta_id", u.betaId, "user_type", u.userType, "name", u.name,
                        "colour", "#1565C0", "center_logo", "", "center_name", u.centre, "profile_pic", "",
                        "assign_course", u.course, "course_assigned", 1, "client_id", u.userId.substring(0, 1));
            }
        }
        return json("success", 0, "message", "Invalid username or password");
    }

    String messageCeo(Map<String, String> form) {
        User u = find(form.get("user_id"));
        String subject = form.getOrDefault("subject", "").trim(), message = form.getOrDefault("message", "").trim();
        if (u == null) {
            return json("success", 0, "message", "Unknown user");
        }
        if (subject.isEmpty() || message.isEmpty()) {
            return json("success", 0, "message", "Subject and message are both required");
        }
        messages.add(new String[]{u.userId, subject, message});
        return json("success", 1, "message", "Your message has been sent to the CEO of " + u.centre);
    }

    String leaveRecord(Map<String, String> form) {
        User u = find(form.get("user_id"));
        if (u == null || u.leaves.isEmpty()) {
            return json("success", 0, "message", u == null ? "Unknown user" : "No leave record found");
        }
        List<String> details = new ArrayList<>();
        for (Leave leave : u.leaves) {
            details.add(leave.toJson());
        }
        return json("success", 1, "details", details);
    }

    String applyLeave(Map<String, String> form) {
        User u = find(form.get("user_id"));
        String reason = form.getOrDefault("reason", "").trim();
        if (u == null) {
            return json("success", 0, "message", "Unknown user");
        }
        LocalDate from, to;
        try {
            from = LocalDate.parse(form.getOrDefault("fromdate", ""));
            to = LocalDate.parse(form.getOrDefault("todate", ""));
        } catch (RuntimeException e) {
            return json("success", 0, "message", "Dates must be given as yyyy-MM-dd");
        }
        if (from.isAfter(to)) {
            return json("success", 0, "message", "The from date is after the to date");
        }
        if (reason.isEmpty()) {
            return json("success", 0, "message", "Please give a reason");
        }
        u.leaves.add(new Leave(from, to, reason, u.batch, 0));
        return json("success", 1, "message", "Leave applied for " + from + " to " + to);
    }

    String historyTab(Map<String, String> form) {
        User u = find(form.get("user_id"));
        if (u == null || u.tabs.isEmpty()) {
            return json("success", 0, "message", "No test history found");
        }
        List<String> data = new ArrayList<>();
        for (String[] tab : u.tabs) {
            data.add(json("name", tab[0], "type", tab[1]));
        }
        return json("success", 1, "data", data);
    }

    /** The user's tests of one type, PAGE_SIZE a page; pages count from 1. */
    String testHistory(Map<String, String> form) {
        User u = find(form.get("user_id"));
        int page;
        try {
            page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<String> data = new ArrayList<>();
        List<String[]> tests = u == null ? new ArrayList<>() : u.tests;
        for (String[] test : tests) {
            if (test[0].equals(form.get("type"))) {
                data.add(json("test_name", test[1], "test_date", test[2], "score", test[3]));
            }
        }
        data = data.subList(Math.min(data.size(), (page - 1) * PAGE_SIZE), Math.min(data.size(), page * PAGE_SIZE));
        return data.isEmpty() ? json("success", 0, "message", "No tests taken yet") : json("success", 1, "data", data);
    }

    /** Decrypts {"user_id", "exam_id"} from the field "data" and answers the link to that test. */
    String loginLink(Map<String, String> form, String ownAddress) {
        String body;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            body = new String(cipher.doFinal(Base64.getDecoder().decode(form.getOrDefault("data", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return json("success", 0, "message", "The request could not be read");
        }
        String userId = field(body, "user_id"), examId = field(body, "exam_id");
        User u = find(userId);
        if (u == null || examId == null || examId.isEmpty()) {
            return json("success", 0, "message", u == null ? "Unknown user" : "No test given");
        }
        return json("success", 1, "link", ownAddress + "/test/" + examId + "?user_id=" + userId, "is_header", u.isHeader);
    }

    String testPage(String examId, Map<String, String> form) {
        User u = find(form.get("user_id"));
        if (u == null) {
            return null;
        }
        return "<html><body><h1>Test " + examId + "</h1><p>" + u.name + "</p>"
                + "<script>ANDROID_FUNCTION.STOPLOADING();</script></body></html>";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** A JSON object from name, value pairs; a List value holds JSON texts already made. */
    @SuppressWarnings("unchecked")
    static String json(Object... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            b.append(i > 0 ? "," : "").append(quote((String) pairs[i])).append(':')
                    .append(v instanceof String ? quote((String) v) : v instanceof List ? "[" + String.join(",", (List<String>) v) + "]" : v);
        }
        return b.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
