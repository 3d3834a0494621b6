// A stand-in for the kd.bos platform: one region of the app cache.
package kd.bos.entity.cache;

public interface IAppCache {
	<T> T get(String key, Class<T> type);

	void put(String key, Object value);
}
