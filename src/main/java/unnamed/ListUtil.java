/*
 * Deep-copies an object by writing it through Java serialization into memory and reading it back.
 * deepCopyList applies this to each element of a new ArrayList.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表与对象的深拷贝
 */
public class ListUtil {

	/**
	 * 序列化后再读回得到深拷贝，失败返回null
	 */
	public static Object deepCloneObject(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Everything reachable from obj must be Serializable; otherwise writeObject throws,
			// and the method returns null.
			oos.writeObject(obj);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Object copy = ois.readObject();
			ois.close();
			return copy;
		} catch (Exception e) {
			LogUtil.logWarnThrowable("ListUtil", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopyList(List<T> list) {
		if (list == null) {
			return null;
		}
		List<T> copy = new ArrayList<T>();
		for (T item : list) {
			// An element that fails to copy becomes null, so the copy always has the same size as
			// the input.
			copy.add((T) deepCloneObject(item));
		}
		return copy;
	}
}
