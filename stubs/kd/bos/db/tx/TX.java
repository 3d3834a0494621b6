// A stand-in for the kd.bos platform: transactions over the in-memory tables.
package kd.bos.db.tx;

public class TX {
	public static TXHandle required() {
		return new TXHandle();
	}
}
