/*
 * Starts an embedded Jetty on a free port with two copies of the web application, at "/" and
 * "/xml", and drives their routes with posts, checking the JSON replies. Every test shares one
 * server, one database and one cookie store, and tags its service codes with RUN so its rows stay
 * apart from those of other tests and runs. Some checks read table-wide totals and assume no other
 * writer runs in between.
 */
package com.fenrito.dynamicservice.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.datasource.provider.impl.PropertiesConnectionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every route of the servlet, as web.xml joins it, in a web application whose classes load from
 * target/classes through its own class loader, against the MariaDB of bin/setup-db.sh. A second
 * context under /xml reads parameters from XML bodies.
 */
public class DynamicServiceDispatcherServletTest {

	/**
	 * A base-36 millisecond stamp. Codes such as RUN + "a" keep the duplicate-code check
	 * ("服务代码重复") from matching services left by earlier runs.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Must be installed before the first request: it carries the session set by
		// /stubs/login.jsp into later queries, including those of other tests.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		// This registration serves the ConnectionDB instances the test builds itself, as in
		// reloadReadsTheTablesAgain.
		AbstractConnectionProvider.register(PropertiesConnectionProvider.class.getName());
		// Port 0 asks for any free port; the port actually bound is read back once the server has
		// started.
		server = new Server(0);
		// Annotation scanning is inserted ahead of jetty-web.xml processing, so annotated servlets
		// and listeners in the application classes are found.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		WebAppContext xml = webApp("/xml");
		// Only this context gets the override descriptor. Both contexts share resources and
		// classes but are separate web applications.
		xml.addOverrideDescriptor("src/test/resources/xml-params-override.xml");
		server.setHandler(new ContextHandlerCollection(webApp("/"), xml));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static WebAppContext webApp(String contextPath) {
		WebAppContext context = new WebAppContext();
		context.setContextPath(contextPath);
		// Resources are looked up in src/main/webapp first, then in stubs/webapp.
		context.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "stubs/webapp" }));
		context.setExtraClasspath("target/classes");
		// A failure while starting the application makes server.start() throw, so setup fails at
		// once instead of every request failing later.
		context.setThrowUnavailableOnStartupException(true);
		return context;
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST, even with an empty body. A non-success
	 * status makes getInputStream throw IOException, which fails the calling test.
	 */
	private static String send(String path, String body, String type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", type);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Each pair is prefixed with '&', so the body starts with one. Only values are URL-encoded and
	 * keys go as they are. An odd count of arguments throws at the missing value.
	 */
	private static JSONObject post(String path, String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return JSONObject.fromObject(send(path, body.toString(), "application/x-www-form-urlencoded"));
	}

	/**
	 * Returns the new XH from the reply's data object; the caller below checks it is 32 characters
	 * long.
	 */
	private static String saveService(String code, String sfyx, String qxkz) throws IOException {
		JSONObject res = post("/managerservice/saveservice", "FWDM", code, "FWMC", "服务" + code, "SFYX", sfyx, "QXKZ", qxkz);
		return res.getJSONObject("data").getString("XH");
	}

	/**
	 * Fixed fields come first, with MC equal to DM and SFYX "Y". Extra pairs such as CS, SFFY or
	 * SJYMC are appended after them.
	 */
	private static String saveData(String fwxh, String dm, String sjlx, String sjzy, String... more) throws IOException {
		String[] kv = { "FWXH", fwxh, "DM", dm, "MC", dm, "SFYX", "Y", "SJLX", sjlx, "SJZY", sjzy };
		String[] all = new String[kv.length + more.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		return post("/managerservice/savedata", all).getJSONObject("data").getString("XH");
	}

	/**
	 * Returns the errorMsg text when the reply has one, otherwise the data value, so callers
	 * either compare a string or cast to JSONObject.
	 */
	private static Object query(String code, String... kv) throws IOException {
		JSONObject res = post("/dynamicquery/" + code, kv);
		return res.has("errorMsg") ? res.getString("errorMsg") : res.get("data");
	}

	@Test
	public void managerPageOffersEveryRoute() throws IOException {
		// The manager page must contain a form action for each of the eight routes listed.
		String page = send("/managerservice/", "", "text/plain");
		for (String route : new String[] { "saveservice", "queryservice", "deleteservice", "savedata", "querydata",
				"deletedata", "readTestService", "reload" }) {
			assertTrue(route, page.contains("action=\"/managerservice/" + route + "\""));
		}
	}

	@Test
	public void savesQueriesAndDeletesServices() throws IOException {
		String xh = saveService(RUN + "a", "Y", "N");
		assertEquals(32, xh.length());
		String other = saveService(RUN + "b", "Y", "N");
		// A duplicate FWDM is refused both for a new service and for an update of another service
		// that takes xh's code.
		assertEquals("服务代码重复", post("/managerservice/saveservice", "FWDM", RUN + "a").getString("errorMsg"));
		assertEquals("服务代码重复",
				post("/managerservice/saveservice", "XH", other, "FWDM", RUN + "a").getString("errorMsg"));
		// Saving xh again with its own code is an update and is allowed.
		post("/managerservice/saveservice", "XH", xh, "FWDM", RUN + "a", "FWMC", "改名");

		// One row per page, while total counts every service in the table, including those of
		// other tests and runs; hence the check is only >= 2.
		JSONObject page = post("/managerservice/queryservice", "pageNumber", "1", "pageSize", "1");
		assertEquals(1, page.getJSONArray("rows").size());
		int total = page.getInt("total");
		assertTrue(total >= 2);
		// A single page as large as total holds every row, so the renamed service is among them
		// whatever its position.
		JSONArray all = post("/managerservice/queryservice", "pageSize", String.valueOf(total)).getJSONArray("rows");
		assertTrue(all.toString().contains("\"FWMC\":\"改名\""));

		// xhs takes comma-separated keys, and the reply counts the services removed.
		assertEquals("成功删除2个服务信息", post("/managerservice/deleteservice", "xhs", xh + "," + other).getString("data"));
		// The total falls by exactly two, and the query route no longer finds the deleted code.
		assertEquals(total - 2, post("/managerservice/queryservice").getInt("total"));
		assertEquals("不存在此服务", query(RUN + "a"));
	}

	@Test
	public void savesQueriesAndDeletesDataAndReadsTheTestService() throws IOException {
		String fwxh = saveService(RUN + "d", "Y", "N");
		// The SQL uses ${x}, plus ${y} inside an <if>, and the Java item names its parameter
		// "orgid" in CS: three parameters in all.
		String first = saveData(fwxh, "one", "sql", "select ${x} v <if test='y != null'>, ${y} w</if>");
		saveData(fwxh, "two", "java", "com.fenrito.dynamicservice.datasource.provider.impl.JavaDataProviderDemo",
				"CS", "orgid");
		JSONObject test = post("/managerservice/readTestService", "FWDM", RUN + "d");
		assertEquals("/dynamicquery/" + RUN + "d", test.getString("serviceUrl"));
		assertEquals(3, test.getJSONArray("params").size());
		assertTrue(test.getJSONArray("params").containsAll(java.util.Arrays.asList("x", "y", "orgid")));

		// The service has two data items, so page 2 of size 1 holds one.
		JSONObject page = post("/managerservice/querydata", "FWXH", fwxh, "pageNumber", "2", "pageSize", "1");
		assertEquals(1, page.getJSONArray("rows").size());
		// The first item is now marked invalid and its SQL has no placeholders, so only orgid
		// remains among the parameters.
		post("/managerservice/savedata", "XH", first, "FWXH", fwxh, "DM", "one", "SFYX", "N", "SJLX", "sql", "SJZY", "select 1");
		assertEquals(1, post("/managerservice/readTestService", "FWDM", RUN + "d").getJSONArray("params").size());
		assertEquals("不存在此服务", post("/managerservice/readTestService", "FWDM", RUN + "none").getString("errorMsg"));
		// A request without FWDM gets the same answer as an unknown code.
		assertEquals("不存在此服务", post("/managerservice/readTestService").getString("errorMsg"));

		// Deleting data uses the same xhs form and the same message wording as deleting services;
		// one item is left afterwards.
		assertEquals("成功删除1个服务信息", post("/managerservice/deletedata", "xhs", first).getString("data"));
		assertEquals(1, post("/managerservice/querydata", "FWXH", fwxh).getJSONArray("rows").size());
	}

	@Test
	public void reloadReadsTheTablesAgain() throws IOException {
		String fwxh = saveService(RUN + "r", "Y", "N");
		String xh = saveData(fwxh, "c", "constant", "old");
		// This update goes straight to the table, outside the web application.
		new ConnectionDB().executeUpdate("UPDATE T_PLATFORM_DTCXFW_SJX SET SJZY = ? WHERE XH = ?", "new", xh);
		// The query route still answers "old", so it serves the services as last loaded, not the
		// table.
		assertEquals("old", ((JSONObject) query(RUN + "r")).getString("c"));
		// /reloadservice answers with an empty body and reloads the services.
		assertEquals("", send("/reloadservice", "", "text/plain"));
		assertEquals("new", ((JSONObject) query(RUN + "r")).getString("c"));
		new ConnectionDB().executeUpdate("UPDATE T_PLATFORM_DTCXFW_SJX SET SJZY = ? WHERE XH = ?", "newer", xh);
		// The manager route reloads as well, and answers "ok" in data.
		assertEquals("ok", post("/managerservice/reload").getString("data"));
		assertEquals("newer", ((JSONObject) query(RUN + "r")).getString("c"));
	}

	@Test
	public void findsServicesWhileAReloadRuns() throws Exception {
		String fwxh = saveService(RUN + "c", "Y", "N");
		saveData(fwxh, "c", "constant", "x");
		// One background thread posts 30 reloads while the main thread keeps querying. Every
		// answer must be the full {"c":"x"}, never not-found or partial, while a reload runs.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Future<?> reloads = pool.submit(() -> {
			for (int i = 0; i < 30; i++) {
				post("/managerservice/reload");
			}
			return null;
		});
		while (!reloads.isDone()) {
			assertEquals("{\"c\":\"x\"}", String.valueOf(query(RUN + "c")));
		}
		// get() rethrows any failure from the background posts, so a failed reload fails the test.
		reloads.get();
		pool.shutdown();
	}

	@Test
	public void answersSqlJavaAndConstantData() throws IOException {
		String fwxh = saveService(RUN + "q", "Y", "N");
		saveService(RUN + "q1", "Y", "N");
		saveService(RUN + "q2", "Y", "N");
		// Rows are matched with LIKE on ${p}, with an extra equality on ${code} only when code is
		// given.
		String sql = "select FWDM from T_PLATFORM_DTCXFW where FWDM like ${p} <if test='code != null'>and FWDM = ${code}</if> order by FWDM";
		saveData(fwxh, "rows", "sql", sql);
		// The same SQL, but paged and run on the named data source jdbc/default.
		saveData(fwxh, "paged", "sql", sql, "SFFY", "Y", "SJYMC", "jdbc/default");
		saveData(fwxh, "demo", "java", "com.fenrito.dynamicservice.datasource.provider.impl.JavaDataProviderDemo",
				"CS", "orgid");
		saveData(fwxh, "map", "java", "com.fenrito.dynamicservice.Test4");
		saveData(fwxh, "text", "constant", "常量");
		saveData(fwxh, "odd", "xml", "x");

		// "_" matches one character, so RUN + "q_" finds q1 and q2 but not q itself. "rows"
		// returns both, while "paged" at page 2 of size 1 returns only q2. orgid 9 feeds the Java
		// item.
		JSONObject data = (JSONObject) query(RUN + "q", "p", RUN + "q_", "orgid", "9", "pageNumber", "2", "pageSize", "1");
		assertEquals("[{\"FWDM\":\"" + RUN + "q1\"},{\"FWDM\":\"" + RUN + "q2\"}]", data.getString("rows"));
		assertEquals("[{\"FWDM\":\"" + RUN + "q2\"}]", data.getString("paged"));
		assertEquals("JavaDataProviderDemo  orgid = 9", data.getString("demo"));
		assertEquals("{\"ss\":12,\"ab\":\"10\"}", data.getJSONObject("map").getString("map"));
		assertEquals("常量", data.getString("text"));
		// An item with an unknown SJLX gets an error text of its own while the other items still
		// answer.
		assertEquals("数据类型(sjlx) 无效", data.getString("odd"));

		// "%" also matches q itself, but code narrows the result to q2.
		data = (JSONObject) query(RUN + "q", "p", RUN + "q%", "code", RUN + "q2");
		assertEquals("[{\"FWDM\":\"" + RUN + "q2\"}]", data.getString("rows"));
		// A missing p fails the whole query, with a message naming the parameter.
		assertEquals("缺少必要的参数:p", query(RUN + "q", "code", RUN + "q2"));
	}

	@Test
	public void refusesUnknownInvalidAndUnauthorisedServices() throws IOException {
		assertEquals("不存在此服务", query(RUN + "none"));
		String invalid = saveService(RUN + "n", "N", "N");
		saveData(invalid, "c", "constant", "x");
		// A service whose SFYX is "N" is refused with a distinct message, and still is after a
		// reload.
		assertEquals("不存在有效的服务", query(RUN + "n"));
		post("/managerservice/reload");
		assertEquals("不存在有效的服务", query(RUN + "n"));

		String fwxh = saveService(RUN + "s", "Y", "Y");
		saveData(fwxh, "c", "constant", "secret");
		saveData(fwxh, "elsewhere", "sql", "select 1", "SJYMC", "jdbc/none");
		// QXKZ "Y" requires a logged-in session, so the query is refused before login.
		assertEquals("无该服务的访问权限", query(RUN + "s"));
		assertEquals("ok", JSONObject.fromObject(send("/stubs/login.jsp", "", "text/plain")).getString("data"));
		// After login the query runs, but the item on the unconfigured data source fails the whole
		// reply, although the constant item alone would succeed.
		assertEquals("未配置数据源:jdbc/none", query(RUN + "s"));
	}

	@Test
	public void readsParametersFromAnXmlBody() throws IOException {
		String fwxh = saveService(RUN + "x", "Y", "N");
		// ${id} comes from the XML element <id>1</id>, so v = 1 + 1 = 2.
		saveData(fwxh, "id", "sql", "select ${id} + 1 v");
		// The /xml context is a separate web application, so it is reloaded to see the service
		// just saved through the root context.
		send("/xml/reloadservice", "", "text/plain");
		String res = send("/xml/dynamicquery/" + RUN + "x", "<root><id>1</id></root>", "text/xml");
		assertEquals("[{\"v\":2}]", JSONObject.fromObject(res).getJSONObject("data").getString("id"));
	}
}
