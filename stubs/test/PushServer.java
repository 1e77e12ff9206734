// Replacement for the push server behind C2DMReceiver's NevoServerRegistrationUrl: serves
// /register.php on 127.0.0.1 (the tests' hosts file maps push.example there). A JSON body registers
// the device it describes; ?regId=<id> drops that device.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServer
{
    /** Registered devices by registration id. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<String, JSONObject>();
    private final HttpServer server;

    public PushServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/register.php", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        if (query != null && query.startsWith("regId="))
            devices.remove(query.substring("regId=".length()));
        else
        {
            try
            {
                JSONObject device = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                devices.put(device.getString("regId"), device);
            }
            catch (JSONException e)
            {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public void stop()
    {
        server.stop(0);
    }
}
