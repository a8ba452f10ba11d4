/*
 * Listener that receives a FileEntity whenever that entity reports its transfer status or
 * progress.
 */
package util.ud;

public interface FileCallback {

	public void notifyFileStatus(FileEntity fileEntity);
}
