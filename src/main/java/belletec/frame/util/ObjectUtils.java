package belletec.frame.util;

import belletec.frame.data.BaseObj;
import belletec.frame.file.F;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 序列化对象管理['读','取','添加']<br>
 * 推荐对象继承BaseObj<br>
 * List以数组形式写入，便于缓存
 */
public class ObjectUtils {

	/**
	 * 从文件filePath中读取obj对象<br>
	 * @param filePath 为Obj文件的完整路径
	 * @return
	 */
	public static BaseObj readObj(String filePath) {
		BaseObj obj = null;
		try {
			// Any failure, such as a missing file or a wrong type, returns null.
			obj = (BaseObj) read(filePath);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 将obj对象写入文件filePath中
	 * @param filePath 为Obj文件的完整路径
	 * @param obj
	 * @return 写入失败时返回false
	 */
	public static boolean writeObj(String filePath, BaseObj obj) {
		// A write error returns false; the earlier file is then kept.
		try {
			write(filePath, obj);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 从文件filePath中读取objList<br>
	 * @param filePath 为ObjList文件的完整路径
	 * @return 读取失败时返回null
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> readObjList(String filePath) {
		Object[] objs;
		try {
			objs = (Object[]) read(filePath);
		} catch (Exception e) {
			// null means the read failed. An empty list means the file held an empty array.
			return null;
		}
		List<T> result = new ArrayList<T>();
		try {
			for (Object o : objs) {
				// Because of erasure this cast checks nothing, so a wrong element type only fails
				// later in the caller.
				result.add((T) o);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 将objList写入文件filePath中
	 * @param filePath 为ObjList文件的完整路径
	 * @param objlist
	 * @return 写入失败时返回false
	 */
	public static <T> boolean writeObjList(String filePath, List<T> objlist) {
		try {
			// Every element must be Serializable, or writeObject throws and false is
			// returned.
			write(filePath, objlist.toArray());//因为List是不可序化的故转成数组来实现其功能
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 将objList写入文件filePath中
	 * @param filePath 为ObjList文件的完整路径
	 * @param objlist
	 * @return 写入失败时返回false
	 */
	public static boolean writeObjList(String filePath, BaseObj[] objlist) {
		try {
			write(filePath, objlist);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 从文件中读取 
	 * @param filePath 为Obj文件的完整路径
	 * @return 读取的对象
	 * @throws Exception
	 */
	private static Object read(String filePath) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filePath));// 读出二进制文件
		Object o = ois.readObject();// 读出对象
		ois.close();
		return o;
	}

	/**
	 * 写入文件
	 * 
	 * @param filePath 文件的完整路径
	 * @param o 对象
	 */
	private static void write(String filePath, Object o) throws Exception {
		File file = new File(filePath);
		F.checkFolder(file.getParent());
		// The object is written to a temporary file first, so a write that fails leaves the
		// earlier copy in place.
		File tmp = new File(filePath + ".tmp");
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(tmp));
		oos.writeObject(o);// 把对象写入到二进制文件中
		oos.close();
		if (file.exists()) {
			file.delete();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("rename failed: " + tmp);
		}
	}
}
