// A stand-in for the kd.bos platform: user texts, here in their one language.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project) {
		return text;
	}
}
