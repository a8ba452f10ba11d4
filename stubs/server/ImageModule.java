/*
 * Stand-in for the SCJY school server's image service (MS.svc GetImage?TagID|AttachID=&Type=&IsSmall=): serves
 * the images kept in Store (avatars uploaded by UpdateUserLogo; any other type an action stored with
 * Store.putImage). IsSmall (1, 200) asks for a thumbnail: a copy scaled to at most that many pixels wide.
 */
package server;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class ImageModule
{
	public static void register(StubServer server)
	{
		server.register("GetImage", ImageModule::getImage);
	}

	static void getImage(StubServer.Call call) throws Exception
	{
		String id = call.params.containsKey("TagID") ? call.param("TagID") : call.param("AttachID");
		byte[] bytes = call.param("Type").isEmpty() ? null : call.server.store.image(Integer.parseInt(call.param("Type")), id);
		// GetImage is registered by several modules and the last one wins: hand the others' images on to them
		if (bytes == null && call.server.store.photos.containsKey(id))
		{
			ClassZoneModule.getImage(call);
			return;
		}
		if (bytes == null && call.server.store.files.containsKey(call.param("TagID")))
		{
			MessageModule.getImage(call);
			return;
		}
		if (bytes == null)
		{
			call.replyStatus(404, "no image " + id);
			return;
		}
		int small = call.param("IsSmall").matches("\\d+") ? Integer.parseInt(call.param("IsSmall")) : 0;
		call.replyBytes("image/jpeg", small > 1 ? thumbnail(bytes, small) : bytes);
	}

	/** The image scaled down to at most width pixels wide (as it is when already smaller or not decodable). */
	static byte[] thumbnail(byte[] bytes, int width) throws Exception
	{
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null || image.getWidth() <= width) return bytes;
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}
}
