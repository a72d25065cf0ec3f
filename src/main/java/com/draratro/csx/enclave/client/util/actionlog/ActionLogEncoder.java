/*
 * Turns a version 10, 11 or 12 action log into a JSON string by reflecting over its getters.
 * createJsonObj walks the class chain up to Object and maps each no-argument get method to a key.
 * Strings, booleans and numbers are written as they are, lists become arrays, maps go through
 * Util.map2JSONObject, and other objects become nested objects built the same way. Null values,
 * empty arrays and empty nested objects are left out. encodeObj returns null for a null log, a
 * reflection or JSON error, or a log with no entries.
 */
package com.draratro.csx.enclave.client.util.actionlog;

import com.draratro.csx.bda.format.actionlog.v10.ActionLogV10;
import com.draratro.csx.bda.format.actionlog.v11.ActionLogV11;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogEncoder {
	private static final String TAG = ActionLogEncoder.class.getSimpleName();

	public static String encode(ActionLogV10<?, ?, ?> aLog) {
		return encodeObj(aLog);
	}

	public static String encode(ActionLogV11<?, ?, ?> aLog) {
		return encodeObj(aLog);
	}

	public static String encode(ActionLogV12<?, ?, ?> aLog) {
		return encodeObj(aLog);
	}

	private static String encodeObj(Object object) {
		String ret = null;

		if (object == null) {
            Log.e(TAG, "parameter error.");
		} else {  // null以外

			try {
				final JSONObject _jObj = createJsonObj(object);

				if (_jObj != null) {
					ret = _jObj.toString();
				} else {

					// ログなし
				}
			} catch (IllegalAccessException e) {
				Log.e(TAG, "encode error : IllegalAccessException");
			} catch (InvocationTargetException e) {
				Log.e(TAG, "encode error : InvocationTargetException");
			} catch (JSONException e) {
				Log.e(TAG, "encode error : JSONException");
			}
		}

		return ret;
	}

	private static JSONObject createJsonObj(Object object)
			throws IllegalAccessException, InvocationTargetException, JSONException {

		Class<?> clazz = object.getClass();

		JSONObject _jObj = new JSONObject();

		// すべての親を対象にする。Objectまで
		while (Object.class != clazz) {

			for (Method method : clazz.getDeclaredMethods()) {

				final String methodName = method.getName();

				// Only names starting with "get" that take no parameters count, so "is" getters
				// are never written; stopping the walk at Object keeps getClass out.
				if (methodName.startsWith("get") == false || method.getParameterTypes().length != 0) {
					continue;  // ゲッター以外は無視
				}

				// The key is the getter name without "get" and with its first letter lowered, so
				// getTimeStamp becomes "timeStamp".
				String fieldName = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);

				Object _value = method.invoke(object);
				if (_value != null) {

					if (checkInstance(_value)) {

						_jObj.put(fieldName, _value);

					} else if (_value instanceof List) {

						@SuppressWarnings("unchecked")
						List<Object> _list = (List<Object>) _value;

						JSONArray _jArr = new JSONArray();
						// List items of type String, Integer or Long are added directly; any other
						// non-null item, including a Boolean or Double, is encoded as a nested
						// object, and null items are dropped.
						for (Object obj : _list) {

							if (obj != null) {

								if (obj instanceof java.lang.String) {
									_jArr.put(obj);
								} else if (obj instanceof java.lang.Integer) {
									_jArr.put(obj);
								} else if (obj instanceof java.lang.Long) {
									_jArr.put(obj);
								} else {
									JSONObject _jObj2 = createJsonObj(obj);

									if (_jObj2 != null) {
										_jArr.put(_jObj2);
									}
								}
							}
						}

						if (_jArr.length() > 0) {
							_jObj.put(fieldName, _jArr);
						} else {
							// リストは空
						}

					} else if (_value instanceof Map) {
						_jObj.put(fieldName, Util.map2JSONObject((Map<?, ?>) _value));
					} else {
						JSONObject _jObj2 = createJsonObj(_value);
						if (_jObj2 != null) {
							_jObj.put(fieldName, _jObj2);
						}
					}
				}
			}

			clazz = clazz.getSuperclass();
		}

		// エントリが1つも無い場合、nullを返す
		if (_jObj.length() == 0) {
			_jObj = null;
		}

		return _jObj;
	}

	/**
	 * 登録可能な型の判断
	 *
	 * @param aValue
	 */
	private static boolean checkInstance(Object aValue) {

		return (aValue instanceof java.lang.String) ||
		       (aValue instanceof java.lang.Boolean) ||
		       isNumber(aValue);
	}

	/**
	 * 数字かの判定
	 */
	private static boolean isNumber(Object aValue) {

		return (aValue instanceof java.lang.Short) ||
		       (aValue instanceof java.lang.Integer) ||
		       (aValue instanceof java.lang.Long) ||
		       (aValue instanceof java.lang.Float) ||
		       (aValue instanceof java.lang.Double);
	}
}
