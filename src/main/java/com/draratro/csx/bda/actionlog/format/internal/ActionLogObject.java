/*
 * Base for log parts whose setters check each value against the restriction held for its key
 * before storing it. The String, Boolean, number, list, dictionary and content setters first drop
 * the key's old value and error. They then run a mandatory check, an instance-type check and a
 * type-specific check: pattern or length, numeric range, array size, or merging of nested errors.
 * Failures are recorded with putFieldErrorInfo, but the value is still stored through putObject,
 * so errors travel with the data instead of blocking it. Nested ActionLogObject values are stored
 * as copies of their field maps, not as the objects themselves.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.tool.validator.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * Partの基底クラスです。スーパークラスCSXActionLogFieldとのproxyです。<br>
 * このクラスで提供される機能を用いてPartを編集する場合、Validationを通ります。
 *
 * @param <T>
 *            :同クラスを継承するクラスTypeを指定して下さい。
 */
public abstract class ActionLogObject<T extends ActionLogObject> extends CSXActionLogField {
    /**
     * Log tag used when a restriction's pattern cannot be compiled.
     */
    private static final String TAG = ActionLogObject.class.getSimpleName();

    /**
     * Nested objects set through setObject(String, ActionLogObject), keyed by their Part; a second
     * object of the same Part replaces the first.
     */
    private Map<ActionLog.Part, ActionLogObject> mActionLogObjectMap = new HashMap<>();

    /**
     * コンストラクタ
     */
    public ActionLogObject(final Restriction[] restrictions) {
        super(restrictions);
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public T cloneObject() {
        // Unchecked cast of the superclass copy to the concrete subtype, so a subclass caller gets
        // its own type back without casting.
        return (T) super.cloneObject();
    }

    /**
     * このObjectのPartを取得します。
     * 
     * @return このObjectの{@link ActionLog.Part}
     */
    public abstract ActionLog.Part getPart();

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, String value) {
        // The Key overloads delegate through keyName, so both key forms share one validation path.
        return setObject(key.keyName(), value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(String key, String value) {
        // A null restriction means the key is not declared for this part; the value is still
        // stored below, alongside a not-defined-key error.
        final Restriction restriction = getRestriction(key);
        // Clearing first keeps an error from an earlier value from outliving that value; a key set
        // twice holds only the second value's errors.
        removeObjectAndFieldErrorInfo(key);
        if (restriction != null) {
            validateMandatory(restriction, value); // 必須チェック
            // The null test comes first because validateInstanceType calls getClass on the value;
            // a null value skips every check after the mandatory one and is stored as is.
            if (value != null && validateInstanceType(value, restriction, Type.STRING, key)) { // インスタンスタイプチェック
                validateString(value, restriction, key);
            }
        } else {
            putFieldErrorInfo(key, ValidateErrorInfo.createNotDefinedKeyErrorInfo(key));
        }

        return putObject(key, value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, Boolean value) {
        return setObject(key.keyName(), value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(String key, Boolean value) {
        final Restriction restriction = getRestriction(key);
        removeObjectAndFieldErrorInfo(key);
        if (restriction != null) {
            validateMandatory(restriction, value); // 必須チェック
            // A Boolean has no range or pattern, so the type check is its only content check.
            if (value != null) {
                // インスタンスタイプチェック
                validateInstanceType(value, restriction, Type.BOOLEAN, key);
            }
        } else {
            putFieldErrorInfo(key, ValidateErrorInfo.createNotDefinedKeyErrorInfo(key));
        }

        return putObject(key, value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, Integer value) {
        return setObject(key.keyName(), value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(String key, Integer value) {
        // Integer, Long and Double share setNumber; the Type argument tells the restriction which
        // number kind this call supplies.
        return setNumber(key, Type.INTEGER, value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, Long value) {
        return setObject(key.keyName(), value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(String key, Long value) {
        return setNumber(key, Type.LONG, value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, Double value) {
        return setObject(key.keyName(), value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param value
     *            値
     * @return このObject
     */
    public final T setObject(String key, Double value) {
        return setNumber(key, Type.DOUBLE, value);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param list
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, List<?> list) {
        return setObject(key.keyName(), list);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param list
     *            値
     * @return このObject
     */
    public final T setObject(String key, List<?> list) {
        final Restriction restriction = getRestriction(key);
        removeObjectAndFieldErrorInfo(key);
        if (restriction != null) {
            validateMandatory(restriction, list); // 必須チェック
            if (list != null) {
                // The restriction's declared type, not the list's contents, picks the element
                // check; a list for a key declared ARRAY_LONG has each non-null element
                // type-checked and then range-checked.
                switch (restriction.getType()) {
                    case ARRAY_STRING:
                        validateArrayOfString(restriction, list);
                        break;
                    case ARRAY_INTEGER:
                        validateArrayOfNumber(restriction, Type.ARRAY_INTEGER, list);
                        break;
                    case ARRAY_LONG:
                        validateArrayOfNumber(restriction, Type.ARRAY_LONG, list);
                        break;
                    case ARRAY_DOUBLE:
                        validateArrayOfNumber(restriction, Type.ARRAY_DOUBLE, list);
                        break;
                    case CONTENTS:
                        validateArrayOfActionLogObject(restriction, Type.CONTENTS, list);
                        break;
                    case ARRAY_DICTIONARY:
                        validateArrayOfActionLogObject(restriction, Type.ARRAY_DICTIONARY, list);
                        break;
                    case ATTRIBUTE:
                        // Attribute lists get only a size check; their elements are not inspected.
                        validateAttributes(restriction, list);
                        break;
                    default:
                        // A list given for a key declared with a non-list type lands here, and the
                        // error names the list's class and the declared class.
                        putFieldErrorInfo(restriction.getKey().keyName(), ValidateErrorInfo.createNoMatchInstanceTypeErrorInfo(key,
                                list.getClass().getSimpleName(), restriction.getType().classType().getSimpleName()));
                        break;
                }
            }
        } else {
            putFieldErrorInfo(key, ValidateErrorInfo.createNotDefinedKeyErrorInfo(key));
        }

        return putObject(key, list);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param dictionary
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, IDictionary dictionary) {
        return setObject(key.keyName(), dictionary);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param dictionary
     *            値
     * @return このObject
     */
    public final T setObject(String key, IDictionary dictionary) {
        final Restriction restriction = getRestriction(key);
        removeObjectAndFieldErrorInfo(key);
        if (restriction != null) {
            validateMandatory(restriction, dictionary); // 必須チェック
            if (dictionary != null) {
                validateDictionary(restriction, dictionary);
            }
        } else {
            putFieldErrorInfo(key, ValidateErrorInfo.createNotDefinedKeyErrorInfo(key));
        }

        return putObject(key, dictionary);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param content
     *            値
     * @return このObject
     */
    public final T setObject(@NonNull Key key, IContentInfo content) {
        return setObject(key.keyName(), content);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 値がCSXActionLogによって使用可能な値か事前に検査します。
     *
     * @param key
     *            プロパティ
     * @param content
     *            値
     * @return このObject
     */
    public final T setObject(String key, IContentInfo content) {
        final Restriction restriction = getRestriction(key);
        removeObjectAndFieldErrorInfo(key);
        if (restriction != null) {
            validateMandatory(restriction, content); // 必須チェック
            if (content != null) {
                validateContentInfo(restriction, content);
            }
        } else {
            putFieldErrorInfo(key, ValidateErrorInfo.createNotDefinedKeyErrorInfo(key));
        }

        return putObject(key, content);
    }

    /**
     * 指定したプロパティでObjectを上書きします。
     * 必須チェックのみ行い、空のObjectはセットしません。
     *
     * @param key
     *            プロパティ
     * @param object
     *            値
     * @return このObject
     */
    @SuppressWarnings("unchecked")
    public T setObject(String key, ActionLogObject object) {
        Restriction restriction = getRestriction(key);
        removeObjectAndFieldErrorInfo(key);
        if (restriction != null) {
            // Only the mandatory check applies here; no type or content check is made on the
            // nested object.
            validateMandatory(restriction, object); // 必須チェック
        }

        // The old value was already removed, so a null or empty object leaves the key unset rather
        // than keeping the previous value.
        if (object != null && !object.isEmpty()) {
            mActionLogObjectMap.put(object.getPart(), object);

            return putObject(key, object);
        } else {
            return (T) this;
        }
    }

    /**
     * ActionLogObjectはフィールド値のコピーに変換してsetします。
     * 
     * @param key
     *            プロパティ
     * @param object
     *            値
     * @return このObject
     */
    private T putObject(String key, Object object) {
        // Lists are rebuilt element by element so that nested ActionLogObject entries become map
        // copies; adding or removing entries in the caller's list later does not change the stored
        // list.
        if (object instanceof List) {
            List newList = new ArrayList();
            for (Object element : (List) object) {
                Object newElement = newObject(element);
                newList.add(newElement);
            }
            put(key, newList);
        } else {
            put(key, newObject(object));
        }
        // Unchecked cast; it holds as long as each subclass passes itself as T.
        return (T) this;
    }

    /**
     * Replaces an ActionLogObject by a new HashMap of its field values, so later edits to that
     * object's fields do not change what is stored here; the values inside the map are shared, not
     * copied. Any other value is returned unchanged.
     */
    private Object newObject(Object object) {
        if (object instanceof ActionLogObject) {
            return new HashMap<>(((ActionLogObject) object).getFieldValue());
        }
        return object;
    }

    /**
     * Shared path for the three number setters: mandatory check, then type check, then a range
     * check only if the type matched, so a value of the wrong type never also gets a range error.
     */
    private <T2 extends Number> T setNumber(String key, Type restrictionDefaultType, T2 number) {

        final Restriction restriction = getRestriction(key);
        removeObjectAndFieldErrorInfo(key);
        if (restriction != null) {
            validateMandatory(restriction, number); // 必須チェック
            if (number != null) {
                if (validateInstanceType(number, restriction, restrictionDefaultType, key)) { // インスタンスタイプチェック
                    validateNumber(number, restriction, key); // その他チェック（値の範囲）
                }
            }
        } else {
            putFieldErrorInfo(key, ValidateErrorInfo.createNotDefinedKeyErrorInfo(key));
        }

        return putObject(key, number);
    }

    private <T2 extends Number> void validateNumber(T2 number, Restriction restriction, String key) {
        // The bounds and the value are compared as doubles, and the minimum is tested first, so a
        // value gets at most one range error. With minimum 1 and maximum 100, a value of 0 gets a
        // too-small error, 101 gets a too-large error and 100 gets none.
        if (restriction.getMinimum().doubleValue() > number.doubleValue()) {
            // Errors are filed under the restriction's own key name, while the key argument, which
            // may carry an index such as name[2], goes into the error details.
            putFieldErrorInfo(restriction.getKey().keyName(),
                            ValidateErrorInfo.createSmallErrorInfo(key, restriction.getMinimum().toString(), number.toString()));
        } else if (restriction.getMaximum().doubleValue() < number.doubleValue()) {
            putFieldErrorInfo(restriction.getKey().keyName(),
                            ValidateErrorInfo.createLargeErrorInfo(key, restriction.getMaximum().toString(), number.toString()));
        }
    }

    private void validateString(String value, Restriction restriction, String key) {
        // When a regex is set it replaces the length checks; a value matching the pattern is never
        // tested for length.
        if (restriction.getRegex() != null) {
            try {
                if (!Validator.validateRegex(value, restriction.getRegex())) {
                    putFieldErrorInfo(restriction.getKey().keyName(), ValidateErrorInfo.createRegexErrorInfo(key, restriction.getRegex(), value));
                }
            } catch (PatternSyntaxException e) {
                // A malformed pattern in the restriction is logged and recorded as an other-type
                // error on this key instead of being thrown to the caller.
                String errorMessage = e.getLocalizedMessage();
                ActionLogUtilLogger.getLogger().e(TAG, errorMessage);
                putFieldErrorInfo(restriction.getKey().keyName(), ValidateErrorInfo.createOtherErrorInfo(key, errorMessage));
            }
        } else {
            // Minimum length is tested before maximum, so at most one length error is recorded.
            if (!Validator.validateStringMin(value, restriction.getMinLength())) {
                putFieldErrorInfo(restriction.getKey().keyName(), ValidateErrorInfo.createShortErrorInfo(key, value, value.length(), restriction.getMinLength()));
            } else if (!Validator.validateStringMax(value, restriction.getMaxLength())) {
                putFieldErrorInfo(restriction.getKey().keyName(), ValidateErrorInfo.createLongErrorInfo(key, value, value.length(), restriction.getMaxLength()));
            }
        }
    }

    private <E> void validateArrayOfString(Restriction restriction, @NonNull List<E> list) {
        // index counts only non-null elements, because the continue below skips the increment; in
        // the list [null, "a"] the string is reported as key[0].
        int index = 0;
        String key = restriction.getKey().keyName();
        for (E element : list) {
            if (element == null) {
                continue;
            }
            if (validateInstanceType(element, restriction, Type.ARRAY_STRING, key + "[" + index + "]")) {
                // The cast is reached only after the type check has passed.
                validateString(((String) element), restriction, key + "[" + index + "]");
            }
            index++;
        }
        // The size check counts every entry, nulls included, so [null, "a"] has size 2.
        checkArraySize(key, restriction, list.size());
    }

    private <E> void validateArrayOfNumber(Restriction restriction, Type restrictionDefaultType, @NonNull List<E> list) {
        // Indexing and null skipping follow the same rules as the string array check.
        int index = 0;
        String key = restriction.getKey().keyName();
        for (E element : list) {
            if (element == null) {
                continue;
            }
            if (validateInstanceType(element, restriction, restrictionDefaultType, key + "[" + index + "]")) {
                Number num = (Number) element;
                validateNumber(num, restriction, key + "[" + index + "]");
            }
            index++;
        }
        checkArraySize(key, restriction, list.size());
    }

    private <E> void validateArrayOfActionLogObject(Restriction restriction, Type restrictionDefaultType, @NonNull List<E> list) {
        int index = 0;
        String key = restriction.getKey().keyName();
        for (E element : list) {
            if (element == null) {
                continue;
            }
            final String errorKeyName = key + "[" + index + "]";
            validateInstanceType(element, restriction, restrictionDefaultType, errorKeyName);
            // An element of the wrong type is skipped for error handling but still advances the
            // index.
            if (validateInstanceType(element, restriction, restrictionDefaultType, errorKeyName)) {

                IActionLog content = (IActionLog) element;
                // A dictionary element's errors are copied into this object under the array key
                // with the indexed name. A content element instead keeps its own errors, rewritten
                // by addIndexToErrorDetailErrorKey to carry the indexed name.
                if (content instanceof IDictionary) {
                    mergeFormatErrorInfo(key, errorKeyName, content.getValidateErrorInfo());
                } else if (content instanceof IContent) {
                    ActionLogObject contentObject = (ActionLogObject) content;
                    contentObject.setValidateErrorInfo(addIndexToErrorDetailErrorKey(key, errorKeyName, content.getValidateErrorInfo()));
                }
            }
            index++;
        }
        checkArraySize(key, restriction, list.size());

    }

    /**
     * Attributesは配列サイズのみチェックします
     * 
     * @param restriction
     *            Restriction
     * @param list
     *            List
     * @param <E>
     *            E
     */
    private <E> void validateAttributes(Restriction restriction, @NonNull List<E> list) {
        // An attribute list passes or fails on its element count alone.
        checkArraySize(restriction.getKey().keyName(), restriction, list.size());
    }

    private void validateContentInfo(Restriction restriction, IContentInfo content) {
        String key = restriction.getKey().keyName();
        // Errors already held by the content info are pulled into this object under the field's
        // key, and only when the instance matches CONTENT_INFO.
        if (validateInstanceType(content, restriction, Type.CONTENT_INFO, key)) {
            mergeFormatErrorInfo(key, key, content.getValidateErrorInfo());
        }
    }

    private void validateDictionary(Restriction restriction, IDictionary dictionary) {
        String key = restriction.getKey().keyName();
        // As with content info, the dictionary's own errors are merged only after its type matches
        // DICTIONARY.
        if (validateInstanceType(dictionary, restriction, Type.DICTIONARY, key)) {
            mergeFormatErrorInfo(key, key, dictionary.getValidateErrorInfo());
        }
    }

    private void validateMandatory(Restriction restriction, Object object) {
        if (!Validator.validateMandatory(restriction.isMandatory(), object)) {
            // Required-value errors are both keyed and named by the restriction's key name, since
            // there is no element index at this level.
            putFieldErrorInfo(restriction.getKey().keyName(), ValidateErrorInfo.createRequiredErrorInfo(restriction.getKey().keyName()));
        }
    }

    /**
     * 指定されたインスタンスが指定された型かチェック.
     *
     * @param instance
     *            検証するインスタンス
     * @return 指定された型ならtrue
     */
    private boolean validateInstanceType(Object instance, Restriction restriction, Type type, String key) {
        // The restriction's declared type decides whether the instance fits, and type is the kind
        // the calling setter handles. On a mismatch the error records the instance's class and the
        // declared class, and false tells callers to skip further checks. The instance must be
        // non-null because getClass is called on it.
        if (!restriction.getType().validateInstanceTypeAndFieldType(instance, type)) {
            putFieldErrorInfo(restriction.getKey().keyName(), ValidateErrorInfo.createNoMatchInstanceTypeErrorInfo(key,
                            instance.getClass().getSimpleName(), restriction.getType().classType().getSimpleName()));
            return false;
        }
        return true;
    }

    private void checkArraySize(String key, Restriction restriction, int array_size) {
        // Minimum is checked before maximum, giving at most one size error; with minimum 1 and
        // maximum 3, an empty list gets a too-small error and four entries get a too-large error.
        if (restriction.getMinArraySize() > array_size) {
            putFieldErrorInfo(key, ValidateErrorInfo.createArraySmallErrorInfo(key, restriction.getMinArraySize(), array_size));
        } else if (restriction.getMaxArraySize() < array_size) {
            putFieldErrorInfo(key, ValidateErrorInfo.createArrayLargeErrorInfo(key, restriction.getMaxArraySize(), array_size));
        }
    }

    /**
     * 指定したプロパティのObjectとフィールドのエラー情報を対で削除します。
     * 
     * @param key
     *            key
     */
    public void removeObjectAndFieldErrorInfo(String key) {
        // Removing the value and its error together keeps them paired; each setter calls this
        // before validating.
        removeObject(key);
        removeFieldErrorInfo(key);
    }

}
