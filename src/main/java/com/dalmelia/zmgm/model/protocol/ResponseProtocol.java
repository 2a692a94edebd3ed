/*
 * Models the common response envelope and offers factories that build envelopes locally. The error
 * factories make a bare instance with only status set and data null. The success factory creates
 * the given subclass reflectively and sets both status and data.
 */
package com.dalmelia.zmgm.model.protocol;

/**
 * 服务器返回的通用协议 {"status":"ok","msg":"...","data":...}；fastjson 按子类声明的泛型解析 data。
 * @param <T> data 的类型
 */
public class ResponseProtocol<T> {

	private String status;
	private String msg;
	private T data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * 本地生成的失败返回，只带 status
	 */
	public static ResponseProtocol createErrorResponse(String status) {
		ResponseProtocol response = new ResponseProtocol();
		response.setStatus(status);
		return response;
	}

	public static ResponseProtocol createErrorResponse() {
		// The no-argument form uses the status string failed.
		return createErrorResponse("failed");
	}

	/**
	 * 本地生成的成功返回，protocolClass 需有公开的无参构造
	 */
	@SuppressWarnings("unchecked")
	public static <R extends ResponseProtocol> R createSuccResponse(Class<R> protocolClass, Object data, String status) {
		R response;
		try {
			// newInstance needs an accessible no-argument constructor. Any failure, such as an
			// abstract class, is rethrown as an unchecked exception.
			response = protocolClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		response.setStatus(status);
		response.setData(data);
		return response;
	}
}
