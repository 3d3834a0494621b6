// A stand-in for the kd.bos platform: the current request of this thread.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
	private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
	private final String traceId = UUID.randomUUID().toString();

	public static RequestContext get() {
		return CURRENT.get();
	}

	public static RequestContext create() {
		CURRENT.set(new RequestContext());
		return CURRENT.get();
	}

	public String getTraceId() {
		return traceId;
	}
}
