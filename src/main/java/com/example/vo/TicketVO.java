/*
 * Holds one upload record as Strings, from id_uploads_log to titck_times, with plain getters and
 * setters.
 */
package com.example.vo;

public class TicketVO {

	private String id_uploads_log;
	private String savepath;
	private String create_time;
	/**
	 * status and error_code are plain text, and no codes are defined or checked here.
	 */
	private String status;
	private String error_code;
	/**
	 * The field and accessor names keep the spelling titck_times as it stands.
	 */
	private String titck_times;

	public String getId_uploads_log() {
		return id_uploads_log;
	}

	public void setId_uploads_log(String id_uploads_log) {
		this.id_uploads_log = id_uploads_log;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getTitck_times() {
		return titck_times;
	}

	public void setTitck_times(String titck_times) {
		this.titck_times = titck_times;
	}
}
