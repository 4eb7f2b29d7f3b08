package belletec.frame.util;

import belletec.frame.data.BaseObj;
import belletec.frame.file.F;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
	 */
	public static void writeObj(String filePath, BaseObj obj) {
		// Write errors are swallowed; the caller gets no signal.
		try {
			write(filePath, obj);
		} catch (Exception e) {
		}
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
	 */
	public static <T> void writeObjList(String filePath, List<T> objlist) {
		try {
			// Every element must be Serializable, or writeObject throws and the error is
			// swallowed.
			write(filePath, objlist.toArray());//因为List是不可序化的故转成数组来实现其功能
		} catch (Exception e) {
		}
	}
	
	/**
	 * 将objList写入文件filePath中
	 * @param filePath 为ObjList文件的完整路径
	 * @param objlist
	 */
	public static void writeObjList(String filePath, BaseObj[] objlist) {
		try {
			write(filePath, objlist);
		} catch (Exception e) {
		}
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
		if (file.exists()) {
			// The old file is removed before the new stream opens, so a write that fails leaves no
			// earlier copy.
			file.delete();
		}

		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		oos.writeObject(o);// 把对象写入到二进制文件中
		oos.close();
	}
}
