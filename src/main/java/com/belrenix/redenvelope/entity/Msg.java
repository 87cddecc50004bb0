/*
 * Wraps one request result: a success flag, a status code, a message, raw result text and a
 * payload of any type.
 */
package com.belrenix.redenvelope.entity;

/**
 * 接口返回结果
 */
public class Msg {

	private boolean success = false;
	/** Never null: failed replies are tested with getStatusCode().equals("-1"). */
	private String statusCode = "";
	private String msg = "";
	/**
	 * The payload is an untyped Object, so readers must cast it to whatever type the producer
	 * stored; it is null until setData runs.
	 */
	private Object data = null;
	private String result = "";

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
