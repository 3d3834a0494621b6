// A stand-in for the kd.bos platform: the app cache, one map a region.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
	private static final Map<String, IAppCache> REGIONS = new HashMap<>();

	public static IAppCache get(String region) {
		return REGIONS.computeIfAbsent(region, k -> {
			Map<String, Object> values = new HashMap<>();
			return new IAppCache() {
				public <T> T get(String key, Class<T> type) {
					return type.cast(values.get(key));
				}

				public void put(String key, Object value) {
					values.put(key, value);
				}
			};
		});
	}
}
