/*
 * Holds one queued request: its text, the attempts left, and whether a reply was received.
 * RequestThread changes retries and the flag on deepCopy results, not on the queued object itself.
 */
package jp.fenroria.maritime.net;

public class RequestCommand {

	private String request;
	private int retryCount;
	private boolean receivedFlag;

	public String getRequest() {
		return request;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public boolean getReceivedFlag() {
		return receivedFlag;
	}

	public void setReceivedFlag(boolean receivedFlag) {
		this.receivedFlag = receivedFlag;
	}

	/**
	 * Used only by deepCopy, which sets every field itself.
	 */
	private RequestCommand() {
		this.receivedFlag = false;
	}

	public RequestCommand(String request, int retryCount) {
		this.request = request;
		this.retryCount = retryCount;
		this.receivedFlag = false;
	}

	public RequestCommand deepCopy() {
		RequestCommand requestCommand = new RequestCommand();

		requestCommand.request = this.request;
		requestCommand.retryCount = this.retryCount;
		requestCommand.receivedFlag = this.receivedFlag;

		return requestCommand;
	}
}
