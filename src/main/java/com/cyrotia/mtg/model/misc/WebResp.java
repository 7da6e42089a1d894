/*
 * Builds a map-shaped reply with a result code under "rez", a list of general messages under
 * "messages", per-field errors under "ferr", and any other values callers put. Most adders return
 * this so calls can chain. getErrCount adds general "err" messages to the number of field errors.
 */
package com.cyrotia.mtg.model.misc;

import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebResp extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static final int GETMODE_EDIT = 3;

	public static final int GETMODE_NEW = 1;

	public static final int GETMODE_VIEW = 2;

	/**
	 * Result codes stored under "rez"; setRez writes one directly, and addFieldError forces
	 * REZ_ERR.
	 */
	public static final int REZ_ERR = 0;
	public static final int REZ_OK = 1;

	public static WebResp getResp() {
		return new WebResp();
	}

	public static WebResp getResp(int rez) {
		return new WebResp().setRez(rez);
	}

	/**
	 * Counts only general messages of type "err"; field errors are counted from the "ferr" map
	 * instead.
	 */
	private int errMsgCount = 0;

	public WebResp() {
		super();
	}

	/**
	 * A null message is dropped before the list is created. The list is created on first use and
	 * stored under "messages", so later calls append to that same list.
	 */
	public WebResp addCommonMessage(String type, String message,
			Map<String, String> params) {
		if (message == null) {
			return this;
		}
		@SuppressWarnings("unchecked")
		List<WebMessage> messages = (List<WebMessage>) get("messages");
		if (messages == null) {
			messages = new ArrayList<WebMessage>();
			put("messages", messages);
		}
		final WebMessage ed = new WebMessage(type);
		ed.setMessage(message);
		if (params != null) {
			ed.setParams(params);
		}
		messages.add(ed);
		// Only type "err" raises the counter; "msg" entries leave it unchanged.
		if (ed.getType().equals("err")) {
			errMsgCount++;
		}
		return this;
	}

	public WebResp addError(String message) {
		return addCommonMessage("err", message, null);
	}

	public WebResp addError(String message, String param) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("obj", param);
		return addCommonMessage("err", message, params);
	}

	public WebResp addError(String message, String obj, String val) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("obj", obj);
		params.put("val", val);
		return addCommonMessage("err", message, params);
	}

	public void addFieldError(String fieldId, String message) {
		addFieldError(fieldId, message, null, null);
	}

	public void addFieldError(String fieldId, String message,
			String param) {
		addFieldError(fieldId, message, param, null);
	}

	/**
	 * Field errors are keyed by field id, so a second error for the same field replaces the first.
	 * "val" is kept only when "obj" is given. Each call also sets "rez" to REZ_ERR, which addError
	 * does not do.
	 */
	public void addFieldError(String fieldId, String message,
			String obj, String val) {
		@SuppressWarnings("unchecked")
		Map<String, WebMessage> fieldErrs = (Map<String, WebMessage>) get("ferr");
		if (fieldErrs == null) {
			fieldErrs = new HashMap<String, WebMessage>();
			put("ferr", fieldErrs);
		}
		final WebMessage mes = new WebMessage("err");
		mes.setMessage(message);
		if (obj != null) {
			final HashMap<String, String> param = new HashMap<String, String>();
			param.put("obj", obj);
			if (val != null) {
				param.put("val", val);
			}
			mes.setParams(param);
		}
		fieldErrs.put(fieldId, mes);
		put("rez", WebResp.REZ_ERR);
	}

	public WebResp addMessage(String message) {
		return addCommonMessage("msg", message, null);
	}

	public WebResp addMessage(String message, String param) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("obj", param);
		return addCommonMessage("msg", message, params);
	}

	public WebResp addMessage(String message, String obj, String val) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("obj", obj);
		params.put("val", val);
		return addCommonMessage("msg", message, params);
	}

	/**
	 * Example: two addError calls, plus field errors on "a" twice and on "b" once, give 2 + 2 = 4.
	 */
	public int getErrCount() {
		return errMsgCount + getFieldErrCount();
	}

	@SuppressWarnings("unchecked")
	private int getFieldErrCount() {
		final Map<String, WebMessage> fieldErrs = (Map<String, WebMessage>) get("ferr");
		if (fieldErrs == null) {
			return 0;
		}
		return fieldErrs.size();
	}

	public WebResp putVal(String key, Object val) {
		// Reserved keys are refused so a caller cannot replace the result code or the message
		// containers; a null key goes straight to put.
		if (key != null) {
			if (key.equals("rez") || key.equals("messages")
					|| key.equals("ferr")) {
				return this;
			}
		}
		put(key, val);
		return this;
	}

	public WebResp putVals(Map<?, ?> values) {
		if ((values == null) || values.isEmpty()) {
			return this;
		}
		// Unlike putVal, this copies every entry with put under the key's toString and performs no
		// reserved-key check.
		for (final Entry<?, ?> me : values.entrySet()) {
			put(me.getKey().toString(), me.getValue());
		}
		return this;
	}

	public WebResp setRez(int rez) {
		put("rez", rez);
		return this;
	}

	/** The objects of the answer's "dataBox", or null when it carries none. */
	public List<ObjBox> getObjects() {
		DataBox dataBox = (DataBox) get("dataBox");
		return dataBox == null ? null : dataBox.getObjects();
	}
}
