package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Values in named SharedPreferences files. An object is stored one key per field name, so several
 * objects can share one file.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the value under its runtime type; null removes the key.
	 */
	public static void saveValue(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context, file).edit();
		put(editor, key, value);
		editor.commit();
	}

	private static void put(SharedPreferences.Editor editor, String key, Object value) {
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			editor.putInt(key, ((Number) value).intValue());
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float || value instanceof Double) {
			editor.putFloat(key, ((Number) value).floatValue());
		} else {
			editor.putString(key, value.toString());
		}
	}

	/**
	 * The stored text, or "" when the key is absent.
	 */
	public static String getString(Context context, String file, String key) {
		return prefs(context, file).getString(key, "");
	}

	public static boolean getBoolean(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static int getInt(Context context, String file, String key) {
		return prefs(context, file).getInt(key, 0);
	}

	/**
	 * The stored text, or null when the key is absent.
	 */
	public static String getValue(Context context, String file, String key) {
		return prefs(context, file).getString(key, null);
	}

	public static void remove(Context context, String file, String key) {
		prefs(context, file).edit().remove(key).commit();
	}

	/**
	 * Empties the whole file.
	 */
	public static void clear(Context context, String file) {
		prefs(context, file).edit().clear().commit();
	}

	/**
	 * Stores each non-static field of the object under the field's name.
	 */
	public static void saveObject(Context context, String file, Object object) throws IllegalAccessException {
		SharedPreferences.Editor editor = prefs(context, file).edit();
		for (Field field : object.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !isSimple(field.getType())) {
				continue;
			}
			put(editor, field.getName(), field.get(object));
		}
		editor.commit();
	}

	/**
	 * A new object of the class with the fields that have a stored key, or null when none has.
	 */
	public static Object getObject(Context context, String file, Class<?> cls) {
		SharedPreferences sp = prefs(context, file);
		try {
			Object object = null;
			for (Field field : cls.getFields()) {
				Class<?> type = field.getType();
				if (Modifier.isStatic(field.getModifiers()) || !isSimple(type) || !sp.contains(field.getName())) {
					continue;
				}
				if (object == null) {
					object = cls.newInstance();
				}
				String key = field.getName();
				if (type == String.class) {
					field.set(object, sp.getString(key, null));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(object, sp.getBoolean(key, false));
				} else if (type == int.class || type == Integer.class) {
					field.set(object, sp.getInt(key, 0));
				} else if (type == long.class || type == Long.class) {
					field.set(object, sp.getLong(key, 0));
				} else if (type == float.class || type == Float.class) {
					field.set(object, sp.getFloat(key, 0));
				} else if (type == double.class || type == Double.class) {
					field.set(object, (double) sp.getFloat(key, 0));
				} else if (type == short.class || type == Short.class) {
					field.set(object, (short) sp.getInt(key, 0));
				} else if (type == byte.class || type == Byte.class) {
					field.set(object, (byte) sp.getInt(key, 0));
				} else if (type == char.class) {
					field.set(object, sp.getString(key, "").charAt(0));
				}
			}
			return object;
		} catch (Exception e) {
			LogUtil.logWarnThrowable("PreferenceUtil", e);
			return null;
		}
	}

	private static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class;
	}
}
