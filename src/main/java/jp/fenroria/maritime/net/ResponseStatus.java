/*
 * Outcome ids used as Handler message codes: Failed is -1 and Success is 0. valueOf(int) returns
 * null for any other id.
 */
package jp.fenroria.maritime.net;

public enum ResponseStatus {

	Failed(-1),
	Success(0);

	private final int responseId;

	private ResponseStatus(int responseId) {
		this.responseId = responseId;
	}

	public int getId() {
		return this.responseId;
	}

	public static ResponseStatus valueOf(int responseId) {
		ResponseStatus[] responses = values();
		for (ResponseStatus response : responses) {
			if (response.getId() == responseId) {
				return response;
			}
		}

		return null;
	}
}
