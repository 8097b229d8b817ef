// Stand-in for the news site (www.difesa.it), which cannot be reached from here. It serves the four
// feeds, the four detail pages and the images from its own data file: the system property
// site.data names it, stubs/site.json by default, and the images lie in img/ beside it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Site
{
	static final String PAGES = "/_layouts/MdDEvoluzione-Layouts/pages/";
	/** Each detail page and the feed whose items it answers. */
	static final Map<String, String> DETAILS = Map.of(
			"Msmdd.primopianodettaglio.aspx", "Msmdd.primopiano.aspx",
			"Msmdd.newsdettaglio.aspx", "Msmdd.news.aspx",
			"Msmdd.newsteatrodettaglio.aspx", "Msmdd.newsteatro.aspx",
			"Msmdd.concorsidettaglio.aspx", "Msmdd.concorsi.aspx");

	static HttpServer server;

	/** Starts the site on port 80 of this machine, once. */
	public static synchronized void start() throws Exception
	{
		if (server != null)
			return;
		File data = new File(System.getProperty("site.data", "stubs/site.json")).getAbsoluteFile();
		JSONObject feeds = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		File images = new File(data.getParentFile(), "img");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> answer(exchange, feeds, images));
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(Site::stop));
	}

	public static synchronized void stop()
	{
		if (server != null)
			server.stop(0);
		server = null;
	}

	static void answer(HttpExchange exchange, JSONObject feeds, File images) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String page = path.startsWith(PAGES) ? path.substring(PAGES.length()) : "";
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try
		{
			if (feeds.has(page))
				body = feeds.getJSONArray(page).toString().getBytes(StandardCharsets.UTF_8);
			else if (DETAILS.containsKey(page))
				body = detail(feeds.getJSONArray(DETAILS.get(page)), query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
			else if (path.toLowerCase().endsWith(".jpg"))
			{
				// Thumb.jpg and Medium.jpg are served from the image the item names
				String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("(Thumb|Medium)\\.jpg$", ".jpg");
				File image = new File(images, name);
				if (image.isFile())
				{
					body = Files.readAllBytes(image.toPath());
					type = "image/jpeg";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/** The items whose Id is the asked id and, when a guid is asked, whose webID is that guid. */
	static JSONArray detail(JSONArray items, Map<String, String> query) throws Exception
	{
		JSONArray found = new JSONArray();
		for (int i = 0; i < items.length(); i++)
		{
			JSONObject item = items.getJSONObject(i);
			if (item.getString("Id").equals(query.get("id"))
					&& (!query.containsKey("guid") || item.getString("webID").equals(query.get("guid"))))
				found.put(item);
		}
		return found;
	}

	static Map<String, String> query(String raw) throws Exception
	{
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		return query;
	}
}
