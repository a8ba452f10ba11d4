/*
 * Serializable root type for entities, with a fixed serialization version.
 */
package util.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
