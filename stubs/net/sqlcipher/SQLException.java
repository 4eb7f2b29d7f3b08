// Stand-in for SQLCipher's net.sqlcipher.SQLException: the SQL error the stand-in database throws.
package net.sqlcipher;

public class SQLException extends RuntimeException {

	public SQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
