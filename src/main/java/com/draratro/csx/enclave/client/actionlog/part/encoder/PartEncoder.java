package com.draratro.csx.enclave.client.actionlog.part.encoder;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.TSVMsgIndex;
import com.draratro.csx.enclave.client.actionlog.part.Part;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Super class of all part encoders.
 */
public abstract class PartEncoder {

    private static final String TAG = PartEncoder.class.getSimpleName(); // Tag for console log.
    /**
     * Separator between all fields of every part. The encoders also end their own prefix fields
     * with it.
     */
    public static final String TAB = "\t"; // Delimiter

    /**
     * Invoke method and store its value to map.
     * 
     * Note that 
     * 	Index is used as a key of the given map.
     * 	Method's return value's string is used as a value in the map.
     * 	If same index is used then error is returned.
     * 
     * @param part CommonPart or ActionPart or ContentPart.
     * @param method method to be invoked.
     * @param index index to be set.
     * @param map Map to store method return value and its index.
     * @return true if successfully finished otherwise false.
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static boolean invoke(Part part, Method method, int index, Map<Integer, String> map) throws IllegalAccessException,
            InvocationTargetException {
        // A duplicate index fails the whole encode. This includes an overriding getter annotated
        // in both a subclass and its superclass, because part2Map visits both declarations.
        if (map.containsKey(index)) {
            Log.e(TAG, "Same index is used. index = " + index);
            return false;
        } else {

            //get return value
            Object ret = method.invoke(part);
            // A null return is stored as an empty string. createTsv treats a missing value as the
            // end of the sequence, so null must never be stored.
            map.put(index, ret == null ? "" : String.valueOf(ret));
            return true;
        }
    }

    /**
     * Invoke method. 
     * 
     * Currently, two annotations is supported.
     * Each annotation has index value to decide the order of member in TSV.
     * It catches IllegalArgumentException, IllegalAccessException and InvocationTargetException thrown by invoke method.
     * @see TSVMsgIndex
     * @see TSVAppMsgIndex
     * @see #invoke
     * 
     * @param part CommonPart or ActionPart or ContentPart.
     * @param method method to be invoked.
     * @param anno Annotation to be checked.
     * @param tsvMap Map to hold TSVMsgIndex type's map.
     * @param tsvAppMap Map to hold TSVAppMsgIndex type's map.
     * @return true if successfully finished otherwise false.
     */
    private static boolean invokeMethod(Part part, Method method, Annotation anno, Map<Integer, String> tsvMap,
            Map<Integer, String> tsvAppMap) {
        try {
            // Each annotation kind fills its own map, so a TSVMsgIndex and a TSVAppMsgIndex may
            // use the same index number.
            if (anno instanceof TSVMsgIndex) {
                int index = ((TSVMsgIndex) anno).value();
                return invoke(part, method, index, tsvMap);

            } else if (anno instanceof TSVAppMsgIndex) {
                int index = ((TSVAppMsgIndex) anno).value();
                return invoke(part, method, index, tsvAppMap);

            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException : method = " + method);
            return false;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException : method = " + method);
            return false;
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException : method = " + method);
            return false;
        }

        // other annotations are ignored
        return true;
    }

    /**
     * Parse annotated methods and translate their values to Map.
     * 
     * The Map is used to store method return values and their index.
     * This method parses all classes between the object's class and Part.
     * 
     * @param part CommonPart or ActionPart or ContentPart.
     * @param tsvMap Map to hold TSVMsgIndex type's map.
     * @param tsvAppMap Map to hold TSVAppMsgIndex type's map.
     * @return true if successfully finished otherwise false.
     */
    private static boolean part2Map(Part part, Map<Integer, String> tsvMap, Map<Integer, String> tsvAppMap) {

        Class<?> clazz = part.getClass();

        // Walks from the runtime class up to, but not including, Part. getDeclaredMethods has no
        // fixed order, which is why values are keyed by index and not appended.
        for (; Part.class != clazz; clazz = clazz.getSuperclass()) {

            Method[] methods = clazz.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {

                Annotation[] annos = methods[i].getDeclaredAnnotations();

                for (Annotation anno : annos) {

                    // check if annotation is type of TSVMsgIndex or TSVAppMsgIndex.
                    if (!invokeMethod(part, methods[i], anno, tsvMap, tsvAppMap)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Create TSV string.
     * 
     * This method generates a TSV using Map built by part2Map().
     * This TSV string includes its field number at the beginning of the TSV string.
     * 
     * @param tsvMap index to value Map.
     * @return String TSV String.
     */
    private static String createTsv(Map<Integer, String> tsvMap) {
        // note: index starts from 1.

        StringBuilder sb = new StringBuilder();

        // E.g. {1:"a", 2:"b"} becomes "2\ta\tb"; an empty map becomes "0".
        int count = 0;
        String temp = null;
        // Collects the values at indexes 1, 2, 3 … until the first missing index.
        while ((temp = tsvMap.get(count + 1)) != null) {
            sb.append(TAB);
            sb.append(tsvMap.get(count + 1));
            count++;
        }

        // A gap or a start other than 1 leaves entries unread. E.g. indexes {1, 2, 4} give count 2
        // against size 3, so the result is null.
        if (tsvMap.size() != count) {
            // Index should be started from 1 without omission.
            Log.e(TAG, "Index error.");
            return null;
        }

        // this is number of annotated fields.
        sb.insert(0, count);

        return sb.toString();
    }

    /**
     * Encode all the fields.
     * 
     * It encodes both TSVMsgIndex type's IDs and TSVAppMsgIndex type's IDs.
     * Each TSV starts with its field number.
     * 
     * @param part CommonPart or ActionPart or ContentPart.
     * @return TSV String.
     */
    protected static String encodeAll(Part part) {

        Map<Integer, String> tsvMap = new HashMap<Integer, String>();
        Map<Integer, String> tsvAppMap = new HashMap<Integer, String>();

        if (!part2Map(part, tsvMap, tsvAppMap)) {
            return null;
        }

        String temp = createTsv(tsvMap);
        if (temp == null) {
            return null;
        }

        String tempApp = createTsv(tsvAppMap);
        if (tempApp == null) {
            return null;
        }

        // Message fields, then application fields, each led by its own count, e.g.
        // "2\ta\tb\t1\tx".
        return temp + TAB + tempApp;
    }

    /**
     * Encode application TSV fields.
     * 
     * This method is used by CommonPartEncoder to encode application fields(fields with @TSVAppMsgIndex).
     * The TSV starts with its field number.
     * 
     * @param part CommonPart object.
     * @return Application TSV String.
     */
    protected static String encodeAppMsg(Part part) {

        Map<Integer, String> tsvMap = new HashMap<Integer, String>();
        Map<Integer, String> tsvAppMap = new HashMap<Integer, String>();

        if (!part2Map(part, tsvMap, tsvAppMap)) {
            return null;
        }

        // Both maps are still built, so a duplicate index in either one fails here too.
        return createTsv(tsvAppMap);
    }
}
