/*
 * Gives each request kind a numeric id. valueOf(int) scans all constants and returns null, not
 * UNKNOWN, when no id matches.
 */
package jp.fenroria.maritime.net;

public enum RequestCode {

	LOGIN(200),
	LOCATION(201),
	EVENT(202),
	MESSAGE(203),
	OPERATION(204),
	RADAR(205),
	UNKNOWN(404);

	private final int requestId;

	private RequestCode(int requestId) {
		this.requestId = requestId;
	}

	private int getId() {
		return this.requestId;
	}

	public static RequestCode valueOf(int requestId) {
		RequestCode[] requests = values();
		for (RequestCode request : requests) {
			if (request.getId() == requestId) {
				return request;
			}
		}

		return null;
	}
}
