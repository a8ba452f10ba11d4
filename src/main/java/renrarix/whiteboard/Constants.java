/*
 * Holds static settings: a debug flag, an app key string, and storage paths whose image and
 * history folders are built by appending to FILE_DIR.
 */
package renrarix.whiteboard;

public class Constants {

	public static final boolean XMPP_DEBUG = true;

	public static final String FILE_DIR = "/whiteboardsdk/";
	public static final String IMAGE_FILE_DIR = FILE_DIR + "images/";
	public static final String HISTORY_FILE_DIR = FILE_DIR + "history/";

	public static final String AGORA_KEY = "YOUR_AGORA_APP_ID";


}
