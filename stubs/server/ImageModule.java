/*
 * Stand-in for the SCJY school server's image service (MS.svc GetImage?TagID|AttachID=&Type=&IsSmall=): serves
 * every image kept in Store (Store.image: avatars uploaded by UpdateUserLogo, images put by Store.putImage,
 * uploaded files: message pictures, class zone and homework photos), at its uploaded size whatever IsSmall asks.
 * Registered last, so that this GetImage is the one served; an image the server does not have is a 404.
 */
package server;

public class ImageModule
{
	public static void register(StubServer server)
	{
		server.register("GetImage", ImageModule::getImage);
	}

	static void getImage(StubServer.Call call) throws Exception
	{
		String id = call.params.containsKey("TagID") ? call.param("TagID") : call.param("AttachID");
		byte[] bytes = call.param("Type").matches("\\d+") ? call.server.store.image(Integer.parseInt(call.param("Type")), id) : null;
		if (bytes == null) call.replyStatus(404, "no image " + id);
		else call.replyBytes(bytes == call.server.store.logos.get(id) ? "image/png" : "image/jpeg", bytes);
	}
}
