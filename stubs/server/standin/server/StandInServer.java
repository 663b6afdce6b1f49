package standin.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's servers (the cloud centre and the province server with its servlets),
 * one in-process HTTP server on 127.0.0.1 at a free port. Its directory is seeded from data.json
 * and kept in memory; parameters are decoded with the app's own MD5_OA, as the real servers do.
 * <p>
 * Routes: a servlet path ({@link #route}), or an action of IMHttpJsonServlet ({@link #action}).
 * Requests are served one at a time, on the server's own thread. A route that throws is answered
 * with code 9000 (服务器系统错误); an unknown path or action with 404.
 */
public class StandInServer {

	/** One route. */
	public interface Route {
		void serve(Call call) throws Exception;
	}

	/** The path of Constants.CLOUD_LOGIN_SERVER_URL on this server. */
	public static final String CLOUD_LOGIN_PATH = "/cloudcenter/CenterMobileLoginServlet";

	private final HttpServer http;
	private final Directory directory;
	private final HashMap<String, Route> routes = new HashMap<String, Route>();
	private final HashMap<String, Route> actions = new HashMap<String, Route>();
	final LoginRoutes loginRoutes;
	final SyncRoutes syncRoutes;
	final ImRoutes im;

	/** The push (CTP) and file socket ports handed out in configJson, set by ImRoutes. */
	int ctpPort;
	int fileWriterPort;

	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer(Directory.load());
		server.http.start();
		return server;
	}

	private StandInServer(Directory directory) throws IOException {
		this.directory = directory;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		route("/IMHttpJsonServlet", new Route() {
			@Override
			public void serve(Call call) throws Exception {
				Route action = actions.get(call.param("action"));
				if (action == null) {
					notFound(call);
				} else {
					action.serve(call);
				}
			}
		});
		loginRoutes = new LoginRoutes(this);
		syncRoutes = new SyncRoutes(this);
		new HomeRoutes(this);
		new MeetingRoutes(this);
		new MiscRoutes(this);
		new WorkflowRoutes(this);
		im = new ImRoutes(this);
		new ContactsRoutes(this);
	}

	public void stop() throws IOException {
		http.stop(0);
		im.ctp.stop();
		im.files.stop();
	}

	/** Chat: mailboxes, messages, groups; a user played on the server side sends and reads through it. */
	public ImRoutes im() {
		return im;
	}

	/**
	 * Writes a NOTICE to the user's push link now (body as it goes on the wire, e.g.
	 * Utils.Encryption(json) for types 17, 18, 19); false when the user is not connected.
	 */
	public boolean push(String logname, int noticeType, String body) {
		return im.ctp.notice(logname, directory.company.number, "", noticeType, body);
	}

	/** Queues an ORDER for the user (getUnreadMsg's orderlist) and tells the user by a NOTICE. */
	public void order(String logname, String senduser, int module, int ordertype, String messageid, String body) {
		im.deliver(logname, "orderlist", im.order(senduser, module, ordertype, messageid, body), senduser);
	}

	/** "http://127.0.0.1:port": the province server address and SERVER_ADDR. */
	public String baseUrl() {
		return "http://" + hostName();
	}

	/** "127.0.0.1:port", as configJson's hostName. */
	public String hostName() {
		return "127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** For Constants.CLOUD_LOGIN_SERVER_URL. */
	public String cloudLoginUrl() {
		return baseUrl() + CLOUD_LOGIN_PATH;
	}

	public Directory directory() {
		return directory;
	}

	public Directory.Company company() {
		return directory.company;
	}

	public List<Directory.Department> departments() {
		return directory.departments;
	}

	public List<Directory.User> users() {
		return directory.users;
	}

	/** The last SIM information uploaded for a login name (SIMInfo), or null. */
	public JsonObject simInfo(String logname) {
		return loginRoutes.simInfo.get(logname);
	}

	/** Serves a path; a path ending in '/' serves every file below it. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Serves IMHttpJsonServlet?action=name. */
	public void action(String name, Route route) {
		actions.put(name, route);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Call call = new Call(exchange);
		try {
			String path = call.path();
			Route route = routes.get(path);
			if (route == null) {
				route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
			}
			if (route == null) {
				notFound(call);
			} else {
				route.serve(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 9000);
			call.reply(reply);
		}
	}

	private static void notFound(Call call) throws IOException {
		System.err.println("stand-in server: no route for " + call.method() + " " + call.path()
				+ (call.param("action") == null ? "" : "?action=" + call.param("action")));
		call.reply(404, "text/plain", new byte[0]);
	}
}
