package com.obvavia.opera.tasks;

/**
 * Outcomes of a download that stored nothing.
 */
public class DownloadTask {

	public enum ResultCode {
		NoDataConnection, NoUpdate, Failed
	}

}
