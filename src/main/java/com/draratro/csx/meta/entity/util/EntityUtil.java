/*
 * Copies public field values from one object to another by matching field names through
 * reflection, skipping target fields that are final.
 */
package com.draratro.csx.meta.entity.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class EntityUtil {

	private static boolean isFinal(int i) {
		return (i & Modifier.FINAL) != 0;
	}
	private static boolean isPublic(int i) {
		return (i & Modifier.PUBLIC) != 0;
	}
	
	/**
	 * 同一フィールド名のオブジェクト間でpublicフィールドの値を写す
	 * @param srcObj
	 * @param dstObj
	 */
	public static <T> void shiftPublicField(T srcObj, T dstObj) {
		// A null source or target does nothing.
		if(srcObj == null || dstObj == null) return;
		
		try{
			Field[] srcFields = srcObj.getClass().getFields();
			for(Field srcField : srcFields) {
				// If the target has no public field with this name, getField throws, the catch
				// below ends the whole copy, and later fields stay uncopied.
				Field dstField = dstObj.getClass().getField(srcField.getName());
				if(isPublic(dstField.getModifiers()) && !isFinal(dstField.getModifiers())){ //publicかつ非finalのみ
					Object srcValue = srcField.get(srcObj);
					dstField.set(dstObj, srcValue);
				}
			}
		}catch(Throwable e) {/*ignore*/}
	}
}
