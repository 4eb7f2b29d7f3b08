package belletec.frame.data;

import java.io.Serializable;

/**
 * Base of the frame's data beans: serializable, so ObjectUtils can store them and Screen can pass them.
 */
public class BaseObj implements Serializable {
	private static final long serialVersionUID = 1L;
}
