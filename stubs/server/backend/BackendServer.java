/* Stand-in for the app's backend, which can't be had here: a small in-memory HTTP server on 127.0.0.1:80
 * that answers the app's requests (routed by the query's c and a, any host, any path) from live state
 * seeded by /backend/seed.json. Answers are {"status":bool,"statusMsg":"…","result":…}. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	private static final JsonObject db = new JsonObject();
	private static final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private static final String[] PROJECT = {"id", "project_name"};
	private static HttpServer server;
	private static int seq; // 新建的用户、记录、分享、评论、照片共用的编号

	public static synchronized void start() {
		if (server != null) return;
		if (db.size() == 0) reset();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", BackendServer::handle);
		server.start();
	}

	public static void reset() {
		synchronized (db) {
			try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8)) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
					db.add(e.getKey(), e.getValue());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			photos.clear();
			seq = 100;
		}
	}

	public static JsonObject db() {
		return db;
	}

	public static void main(String[] args) {
		start();
		System.out.println("Backend stand-in listening on http://127.0.0.1:80/");
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			if (ex.getRequestURI().getPath().startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive", "not an apk".getBytes(UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			List<byte[]> files = new ArrayList<byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, p, files);
			else form(new String(body, UTF_8), p);
			if ("displaythumb".equals(p.get("a"))) {
				byte[] img;
				synchronized (db) {
					img = photos.get(p.get("src"));
				}
				if (img == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
				else send(ex, 200, "image/jpeg", img);
				return;
			}
			String json;
			synchronized (db) {
				json = route(p.get("c") + "/" + p.get("a"), p, files).toString();
			}
			send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static JsonObject route(String ca, Map<String, String> p, List<byte[]> files) {
		String uid = p.getOrDefault("data[user_id]", "");
		JsonArray out = new JsonArray();
		switch (ca) {
		case "Index/login":
			for (JsonObject u : list("users"))
				if (s(u, "username").equals(p.get("data[username]")) && s(u, "password").equals(p.get("data[password]")))
					return ok("登录成功", user(u));
			return fail("账号或密码错误");
		case "Index/login_wx": {
			JsonObject u = find("users", "openid", p.get("data[openid]"));
			return u == null ? fail("该账号尚未绑定用户") : ok("登录成功", user(u));
		}
		case "Index/version_jl":
			return ok("获取成功", db.get("version"));
		case "Index/profile_edit": {
			JsonObject u = find("users", "user_id", uid);
			if (u == null) return fail("用户不存在");
			for (String k : new String[] {"fullname", "mobile", "password"})
				if (p.containsKey("data[" + k + "]")) u.addProperty(k, p.get("data[" + k + "]"));
			return ok("修改成功", user(u));
		}
		case "Index/random_account": {
			Random r = new Random();
			String name, chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", pwd = "";
			do name = "temp" + (100000 + r.nextInt(900000)); while (find("users", "username", name) != null);
			for (int i = 0; i < 6; i++) pwd += chars.charAt(r.nextInt(chars.length()));
			JsonObject u = user(newUser(name, md5(pwd), "1"));
			u.addProperty("password", pwd);
			return ok("注册成功", u);
		}
		case "Index/perfect_user": {
			String name = p.getOrDefault("data[username]", "");
			if (find("users", "username", name) != null) return fail("用户名已存在");
			JsonObject u = newUser(name, p.getOrDefault("data[password]", ""), "2");
			u.addProperty("openid", p.getOrDefault("data[openid]", ""));
			return ok("注册成功", user(u));
		}
		case "Project/project_list":
			for (JsonObject pr : list("projects"))
				if (member(pr, p.get("user_id"))) out.add(pick(pr, PROJECT));
			return ok("获取成功", out);
		case "Project/stage_list":
			for (JsonObject st : list("stages"))
				if (s(st, "parent_id").equals(p.get("stage_model_id"))) out.add(pick(st, "id", "name"));
			return ok("获取成功", out);
		case "Project/space_list":
			return ok("获取成功", spaces(p.get("project_id")));
		case "Project/project_info": {
			JsonObject pr = find("projects", "id", p.get("project_id")), o = new JsonObject();
			if (pr == null) return fail("项目不存在");
			for (JsonElement m : pr.getAsJsonArray("members")) {
				JsonObject u = find("users", "user_id", m.getAsString());
				if (u != null) out.add(pick(u, "user_id", "username", "fullname", "mobile"));
			}
			JsonArray stages = new JsonArray();
			for (JsonObject st : list("stages")) stages.add(stage(st));
			o.add("info", pick(pr, PROJECT));
			o.add("user", out);
			o.add("space", spaces(s(pr, "id")));
			o.add("stage", stages);
			return ok("获取成功", o);
		}
		case "Bookthing/thing_add": {
			if (find("projects", "id", p.get("data[project_id]")) == null || find("stages", "id", p.get("data[stage_model_id]")) == null)
				return fail("请选择项目和阶段");
			JsonObject r = item(p);
			for (String k : new String[] {"project_id", "stage_model_id", "space_model_id"})
				r.addProperty(k, p.getOrDefault("data[" + k + "]", ""));
			for (byte[] f : files) {
				String name = "p" + seq++ + ".jpg";
				photos.put(name, f);
				JsonObject img = new JsonObject();
				img.addProperty("url", name);
				out.add(img);
			}
			r.add("image", out);
			arr("records").add(r);
			return ok("上传成功", s(r, "id"));
		}
		case "Bookthing/thing_del": {
			JsonObject r = find("records", "id", p.get("thing_id"));
			if (r == null) return fail("记录不存在");
			arr("records").remove(r);
			return ok("删除成功", "");
		}
		case "Bookthing/thing_list": {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject r : list("records"))
				if (member(find("projects", "id", s(r, "project_id")), p.get("user_id"))) mine.add(r);
			return ok("获取成功", page(mine, p.get("page")));
		}
		case "Bookthing/like": {
			JsonObject it = target(p);
			if (it == null) return fail("记录不存在");
			JsonArray likes = it.getAsJsonArray("like");
			for (JsonElement l : likes)
				if (s(l.getAsJsonObject(), "id").equals(uid)) return fail("已经赞过了");
			JsonObject l = new JsonObject();
			l.addProperty("id", uid);
			l.addProperty("username", uname(p));
			likes.add(l);
			return ok("点赞成功", String.valueOf(likes.size()));
		}
		case "Bookthing/share": {
			JsonObject r = find("records", "id", p.get("data[thing_id]"));
			if (r == null) return fail("记录不存在");
			if (find("shares", "thing_id", s(r, "id")) != null) return fail("这条记录已经被分享过");
			JsonObject sh = item(p);
			sh.addProperty("thing_id", s(r, "id"));
			for (String k : new String[] {"project_id", "stage_model_id", "space_model_id", "image"})
				sh.add(k, r.get(k).deepCopy());
			arr("shares").add(sh);
			return ok("分享成功", s(sh, "id"));
		}
		case "Bookthing/comment_add": {
			JsonObject it = target(p), c = new JsonObject();
			if (it == null) return fail("记录不存在");
			JsonArray comments = it.getAsJsonArray("comment");
			String pid = p.getOrDefault("data[parent_id]", "0"), pname = "";
			for (JsonElement e : comments)
				if (s(e.getAsJsonObject(), "id").equals(pid)) pname = s(e.getAsJsonObject(), "username");
			c.addProperty("id", String.valueOf(seq++));
			c.addProperty("parent_id", pid);
			c.addProperty("parent_username", pname);
			c.addProperty("user_id", uid);
			c.addProperty("username", uname(p));
			c.addProperty("content", p.getOrDefault("data[content]", ""));
			comments.add(c);
			return ok("评论成功", s(c, "id"));
		}
		case "Bookthing/share_list": {
			String u = p.getOrDefault("user_id", "");
			List<JsonObject> shares = new ArrayList<JsonObject>();
			for (JsonObject sh : list("shares"))
				if (u.isEmpty() || u.equals(s(sh, "user_id"))) shares.add(sh);
			return ok("获取成功", page(shares, p.get("page")));
		}
		default:
			return fail("未知的请求");
		}
	}

	/** 列表中的一条记录或分享，只带应用读取的字段 */
	private static JsonObject view(JsonObject r) {
		JsonObject o = pick(r, "id", "user_id", "username", "content", "addtime", "updatetime", "project_id");
		for (String k : new String[] {"like", "comment", "image"}) o.add(k, r.get(k));
		JsonObject pr = find("projects", "id", s(r, "project_id"));
		JsonObject sp = find("spaces", "id", s(r, "space_model_id"));
		JsonObject st = find("stages", "id", s(r, "stage_model_id"));
		String thing = r.has("thing_id") ? s(r, "thing_id") : s(r, "id");
		int shared = 0;
		for (JsonObject sh : list("shares"))
			if (s(sh, "thing_id").equals(thing)) shared++;
		JsonArray space = new JsonArray(), stage = new JsonArray();
		if (sp != null) space.add(pick(sp, "id", "space_name", "area"));
		if (st != null) stage.add(stage(st));
		o.addProperty("project_name", pr == null ? "" : s(pr, "project_name"));
		o.addProperty("like_num", String.valueOf(r.getAsJsonArray("like").size()));
		o.addProperty("share_count", String.valueOf(shared));
		o.add("space", space);
		o.add("stage_model", stage);
		return o;
	}

	/** 最新的在前，每页 10 条 */
	private static JsonArray page(List<JsonObject> items, String page) {
		JsonArray out = new JsonArray();
		int end = items.size() - (Math.max(1, page == null || page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * 10;
		for (int i = end - 1; i >= 0 && i >= end - 10; i--) out.add(view(items.get(i)));
		return out;
	}

	/** 新的记录或分享：编号、用户、内容、时间，空的赞和评论 */
	private static JsonObject item(Map<String, String> p) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(seq++));
		o.addProperty("user_id", p.getOrDefault("data[user_id]", ""));
		o.addProperty("username", uname(p));
		o.addProperty("content", p.getOrDefault("data[content]", ""));
		o.addProperty("addtime", now);
		o.addProperty("updatetime", now);
		o.add("like", new JsonArray());
		o.add("comment", new JsonArray());
		return o;
	}

	/** 点赞、评论的对象：info_type 为 share 时是分享，否则是记录 */
	private static JsonObject target(Map<String, String> p) {
		return find("share".equals(p.get("data[info_type]")) ? "shares" : "records", "id", p.get("data[info_id]"));
	}

	/** 用户表里的用户名，找不到用户时用请求带的 data[username] */
	private static String uname(Map<String, String> p) {
		JsonObject u = find("users", "user_id", p.get("data[user_id]"));
		return u != null ? s(u, "username") : p.getOrDefault("data[username]", "");
	}

	private static JsonObject newUser(String name, String password, String type) {
		JsonObject u = new JsonObject();
		u.addProperty("user_id", String.valueOf(seq++));
		u.addProperty("username", name);
		u.addProperty("password", password);
		u.addProperty("user_type", type);
		u.addProperty("fullname", "");
		u.addProperty("mobile", "");
		arr("users").add(u);
		return u;
	}

	private static JsonObject user(JsonObject u) {
		return pick(u, "user_id", "username", "user_type", "fullname", "mobile");
	}

	private static JsonObject stage(JsonObject st) {
		JsonObject o = pick(st, "id", "name"), parent = find("stages", "id", s(st, "parent_id"));
		o.addProperty("parent_stage", parent == null ? "" : s(parent, "name"));
		return o;
	}

	private static JsonArray spaces(String projectId) {
		JsonArray out = new JsonArray();
		for (JsonObject sp : list("spaces"))
			if (s(sp, "project_id").equals(projectId)) out.add(pick(sp, "id", "space_name", "area"));
		return out;
	}

	private static boolean member(JsonObject project, String userId) {
		return project != null && project.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(userId)));
	}

	private static JsonArray arr(String name) {
		return db.getAsJsonArray(name);
	}

	private static List<JsonObject> list(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : arr(name)) out.add(e.getAsJsonObject());
		return out;
	}

	private static JsonObject find(String name, String key, String value) {
		if (value == null || value.isEmpty()) return null;
		for (JsonObject o : list(name))
			if (value.equals(s(o, key))) return o;
		return null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.addProperty(k, s(src, k));
		return o;
	}

	private static JsonObject ok(String msg, String result) {
		return ok(msg, new JsonPrimitive(result));
	}

	private static JsonObject ok(String msg, JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("status", true);
		o.addProperty("statusMsg", msg);
		o.add("result", result);
		return o;
	}

	private static JsonObject fail(String msg) {
		JsonObject o = ok(msg, "");
		o.addProperty("status", false);
		return o;
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data：文字段放进 p，文件段（带 filename 的）的内容放进 files */
	private static void multipart(byte[] body, String type, Map<String, String> p, List<byte[]> files) {
		String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = new String(body, ISO_8859_1);
		Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
		for (int i = s.indexOf(b); i >= 0 && !s.startsWith("--", i + b.length()); ) {
			int head = s.indexOf("\r\n", i) + 2, data = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + b, data);
			if (data < 0 || end < 0) break;
			String headers = new String(s.substring(head, data).getBytes(ISO_8859_1), UTF_8);
			byte[] content = s.substring(data + 4, end).getBytes(ISO_8859_1);
			Matcher m = name.matcher(headers);
			if (headers.contains("filename=")) files.add(content);
			else if (m.find()) p.put(m.group(1), new String(content, UTF_8));
			i = end + 2;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}
}
