/*
 * Replacement of the OA server for tests and the device stand-in: the SOAP 1.1 endpoint
 * WSClientInterface and the pages that its replies point to, over the JDK's HTTP server. Each
 * module handler answers only the operations that the app calls; all state lives in Store,
 * seeded from seed.json.
 */
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class OaServer {
    public static final String SOAP_PATH = "/OAapp/WebObjects/OAapp.woa/ws/WSClientInterface";
    public static final String SEED = "stubs/server/seed.json";

    public final Store store;
    private final Map<String, Module.Op> operations = new HashMap<String, Module.Op>();
    private HttpServer http;
    private final TraceModule trace;
    private final MeetingModule meetings;
    public final ChatModule chat;

    public OaServer(String host, int port, File seed) throws IOException {
        store = new Store(seed);
        for (Module module : new Module[] {new LoginModule(store), new ContactModule(store), new CalendarModule(store),
                new DailyModule(store), new HrWorkModule(store), new FileModule(store), new DocModule(store),
                trace = new TraceModule(store), new MessageModule(store), meetings = new MeetingModule(store),
                new TaskModule(store), chat = new ChatModule(store)}) {
            operations.putAll(module.operations);
        }
        listen(new InetSocketAddress(host, port));
    }

    private void listen(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** A server on a free loopback port with the seed data. */
    public static OaServer start() throws IOException {
        return new OaServer("127.0.0.1", 0, new File(SEED));
    }

    /** The address that the user types into the login screen. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Comes back on the same address after stop(), with all it held. */
    public void restart() throws IOException {
        listen(http.getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && SOAP_PATH.equals(path)) {
                soap(exchange);
                return;
            }
            byte[] page;
            if (path.startsWith(ChatModule.SERVLETS) && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                String reply;
                synchronized (store) {
                    reply = chat.servlet(path, form);
                }
                page = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(ChatModule.FILES)) {
                synchronized (store) {
                    page = chat.page(path);
                }
            } else if (path.startsWith(TraceModule.PAGES)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (store) {
                    page = trace.page(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body);
                }
            } else if (path.startsWith(MeetingModule.REPORTS)) {
                page = meetings.page(path);
            } else {
                page = store.page(path);
            }
            if (page == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream", page);
            }
        } catch (RuntimeException | org.json.JSONException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void soap(HttpExchange exchange) throws IOException {
        Soap.Call call = Soap.read(exchange.getRequestBody());
        Module.Op op = operations.get(call.operation);
        String reply;
        int status = 200;
        if (op == null) {
            reply = Soap.fault("No such operation '" + call.operation + "'");
            status = 500;
        } else {
            Call request = new Call(call.parameters, exchange.getRequestHeaders().getFirst("Host"));
            boolean checked = call.parameters.containsKey("checkUserInfo");
            if (checked) {
                request.user = store.sessionUser(call.parameters.get("checkUserInfo"));
            }
            if (checked && request.user == null) {
                reply = Soap.fault("Invalid checkUserInfo: no live session");
                status = 500;
            } else {
                try {
                    synchronized (store) {
                        reply = Soap.reply(call.namespace, call.operation, op.call(request));
                    }
                } catch (org.json.JSONException e) {
                    reply = Soap.fault(e.toString());
                    status = 500;
                }
            }
        }
        send(exchange, status, "text/xml;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
        new OaServer(host, port, new File(args.length > 2 ? args[2] : SEED));
        System.out.println("OA server on " + host + ":" + port);
    }
}
