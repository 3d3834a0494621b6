// A stand-in for the kd.bos platform: the entity a row belongs to.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {
	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
