/*
 * Reads the next int of a command's buffer. Fewer than four remaining bytes give -1 plus a
 * warning, so a stored -1 and a short buffer read the same.
 */
package unnamed;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/** Reads a command's fields from its buffer; a field cut short is logged with the command. */
public class ByteBufferUtils {

	public static int getInt(ByteBuffer buffer, Object command) {
		try {
			return buffer.getInt();
		} catch (BufferUnderflowException e) {
			Log.w("ByteBufferUtils", "short buffer in " + command);
			return -1;
		}
	}
}
