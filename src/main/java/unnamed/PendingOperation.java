package unnamed;

/**
 * One row of NewsDatabase's pending_operation table: a request that failed and is replayed later
 * by PendingOperationRequest.
 */
public final class PendingOperation {
	public int id;
	public String operation;
	public String requestUrl;
	public String postParams;
	public long date;
	public int retry;
}
