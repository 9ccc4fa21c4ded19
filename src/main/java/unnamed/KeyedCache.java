package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory under a key while the process runs.
 */
public class KeyedCache {
    private static final Map<String, Object> values = new HashMap<String, Object>();

    public static synchronized Object remove(String key) {
        return values.remove(key);
    }
}
