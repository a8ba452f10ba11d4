/*
 * Serializable entity carrying a string tag that defaults to its creation time in milliseconds;
 * entities made within one millisecond share that default.
 */
package util.base;

import java.io.Serializable;

public class BaseUniqueEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String tag;
	
	public BaseUniqueEntity() {
		tag="" + System.currentTimeMillis();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
