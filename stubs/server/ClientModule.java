/*
 * Stand-in for the SCJY servers: the client's web pages and its download (central: Help, Register, the pages
 * Constants.HELP_URL and HELP_REGISTER open; APP.svc GetApp, the apk GetVersion offers and Constants.APP_DOWNLOAD_URL).
 */
package server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ClientModule
{
	public static void register(StubServer server)
	{
		server.register("Help", ClientModule::page);
		server.register("Register", ClientModule::page);
		server.register("GetApp", ClientModule::getApp);
	}

	/** The page seeded under the action's name ("pages"), as HTML; Help names the client version it was asked for. */
	static void page(StubServer.Call call) throws Exception
	{
		JSONObject page = call.server.store.seed.getJSONObject("pages").getJSONObject(call.action);
		String version = call.param("ver").isEmpty() ? "" : "<p>" + call.param("ver") + "</p>";
		String html = "<html><head><title>" + page.getString("title") + "</title></head><body>" + page.getString("body") + version + "</body></html>";
		call.replyBytes("text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	/** The newest version's package: an apk (a zip) holding its version code. */
	static void getApp(StubServer.Call call) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			// Unlike a real apk, this zip has no manifest or signature, so Android cannot install
			// it.
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(call.server.store.seed.getJSONObject("version").getString("Code").getBytes("UTF-8"));
			zip.closeEntry();
		}
		call.replyBytes("application/vnd.android.package-archive", bytes.toByteArray());
	}
}
