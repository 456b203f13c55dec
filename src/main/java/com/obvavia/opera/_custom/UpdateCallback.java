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

	<T> void onSuccess(T result);

	<T> void onFailure(T result);

}
