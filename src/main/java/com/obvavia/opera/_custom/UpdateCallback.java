package com.obvavia.opera._custom;

/**
 * Receives the outcome of a feed sync.
 */
public interface UpdateCallback {

	/**
	 * The table a sync stored and the Last-Modified value of the feed it read.
	 */
	class Result {
		public String tableName;
		public String lastModified;

		public String getTableName() {
			return tableName;
		}
	}

	/**
	 * The sync stored its table.
	 */
	void onSuccess(Result result);

	/**
	 * The sync stored nothing; the status tells why.
	 */
	void onFailure(Object status);

}
