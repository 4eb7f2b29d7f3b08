// Stand-in for SQLCipher's net.sqlcipher.Cursor: the platform cursor interface under SQLCipher's name.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
