package com.draratro.csx.bda.actionlog.format;

import com.draratro.csx.bda.actionlog.format.internal.IContent;
import com.draratro.csx.bda.actionlog.format.internal.IContentInfo;
import com.draratro.csx.bda.actionlog.format.internal.IDictionary;
import com.draratro.csx.bda.actionlog.format.internal.ValidateErrorInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of one part of an action log: the values set so far, the restrictions each key
 * must meet, and the validation errors recorded for the values.
 */
public abstract class CSXActionLogField implements Cloneable {

    /**
     * A key of a part: its name in the action log.
     */
    public interface Key {
        String keyName();
    }

    /**
     * The type a key's value must have. classType is the class of the value as set; for a
     * list type each element must be of the element type.
     */
    public enum Type {
        STRING(String.class, String.class),
        BOOLEAN(Boolean.class, Boolean.class),
        INTEGER(Integer.class, Integer.class),
        LONG(Long.class, Long.class),
        DOUBLE(Double.class, Double.class),
        ARRAY_STRING(List.class, String.class),
        ARRAY_INTEGER(List.class, Integer.class),
        ARRAY_LONG(List.class, Long.class),
        ARRAY_DOUBLE(List.class, Double.class),
        DICTIONARY(IDictionary.class, IDictionary.class),
        ARRAY_DICTIONARY(List.class, IDictionary.class),
        CONTENT_INFO(IContentInfo.class, IContentInfo.class),
        CONTENTS(List.class, IContent.class),
        ATTRIBUTE(List.class, Object.class);

        private final Class<?> mClassType;

        private final Class<?> mElementType;

        Type(Class<?> classType, Class<?> elementType) {
            mClassType = classType;
            mElementType = elementType;
        }

        public Class<?> classType() {
            return mClassType;
        }

        /**
         * True when this type is the one the setter passes and the instance (a value, or an
         * element of a list value) is of its element type.
         */
        public boolean validateInstanceTypeAndFieldType(Object instance, Type fieldType) {
            return this == fieldType && mElementType.isInstance(instance);
        }
    }

    /**
     * What a key's value must meet: its type, whether it is mandatory, and by type a pattern,
     * a length, a value range or a list size.
     */
    public static class Restriction {
        private final Key mKey;
        private final Type mType;
        private final boolean mMandatory;
        private String mRegex;
        private int mMinLength;
        private int mMaxLength = Integer.MAX_VALUE;
        private Number mMinimum = -Double.MAX_VALUE;
        private Number mMaximum = Double.MAX_VALUE;
        private int mMinArraySize;
        private int mMaxArraySize = Integer.MAX_VALUE;

        public Restriction(Key key, Type type, boolean mandatory) {
            mKey = key;
            mType = type;
            mMandatory = mandatory;
        }

        public Key getKey() {
            return mKey;
        }

        public Type getType() {
            return mType;
        }

        public boolean isMandatory() {
            return mMandatory;
        }

        public String getRegex() {
            return mRegex;
        }

        public int getMinLength() {
            return mMinLength;
        }

        public int getMaxLength() {
            return mMaxLength;
        }

        public Number getMinimum() {
            return mMinimum;
        }

        public Number getMaximum() {
            return mMaximum;
        }

        public int getMinArraySize() {
            return mMinArraySize;
        }

        public int getMaxArraySize() {
            return mMaxArraySize;
        }

        /** A regex replaces the length check; without one the length must lie in min..max. */
        protected void setString(String regex, int minLength, int maxLength) {
            mRegex = regex;
            mMinLength = minLength;
            mMaxLength = maxLength;
        }

        protected void setRange(Number minimum, Number maximum) {
            mMinimum = minimum;
            mMaximum = maximum;
        }

        protected void setArraySize(int minArraySize, int maxArraySize) {
            mMinArraySize = minArraySize;
            mMaxArraySize = maxArraySize;
        }
    }

    public static class RestrictionString extends Restriction {
        public RestrictionString(Key key, boolean mandatory, String regex, int minLength, int maxLength) {
            super(key, Type.STRING, mandatory);
            setString(regex, minLength, maxLength);
        }
    }

    public static class RestrictionBoolean extends Restriction {
        public RestrictionBoolean(Key key, boolean mandatory) {
            super(key, Type.BOOLEAN, mandatory);
        }
    }

    public static class RestrictionInteger extends Restriction {
        public RestrictionInteger(Key key, boolean mandatory, int minimum, int maximum) {
            super(key, Type.INTEGER, mandatory);
            setRange(minimum, maximum);
        }
    }

    public static class RestrictionLong extends Restriction {
        public RestrictionLong(Key key, boolean mandatory, long minimum, long maximum) {
            super(key, Type.LONG, mandatory);
            setRange(minimum, maximum);
        }
    }

    public static class RestrictionArrayString extends Restriction {
        public RestrictionArrayString(Key key, boolean mandatory, String regex, int minLength, int maxLength,
                int minArraySize, int maxArraySize) {
            super(key, Type.ARRAY_STRING, mandatory);
            setString(regex, minLength, maxLength);
            setArraySize(minArraySize, maxArraySize);
        }
    }

    public static class RestrictionArrayInteger extends Restriction {
        public RestrictionArrayInteger(Key key, boolean mandatory, int minimum, int maximum, int minArraySize,
                int maxArraySize) {
            super(key, Type.ARRAY_INTEGER, mandatory);
            setRange(minimum, maximum);
            setArraySize(minArraySize, maxArraySize);
        }
    }

    private Map<String, Restriction> mRestrictions = new HashMap<>();

    private Map<String, Object> mFieldValue = new LinkedHashMap<>();

    private Map<String, ValidateErrorInfo> mValidateErrorInfo = new LinkedHashMap<>();

    public CSXActionLogField(final Restriction[] restrictions) {
        addRestrictions(restrictions);
    }

    /**
     * Adds restrictions; a restriction for a key already restricted replaces it.
     */
    public void addRestrictions(final Restriction[] restrictions) {
        if (restrictions != null) {
            for (Restriction restriction : restrictions) {
                mRestrictions.put(restriction.getKey().keyName(), restriction);
            }
        }
    }

    public Restriction getRestriction(String key) {
        return mRestrictions.get(key);
    }

    protected void put(String key, Object value) {
        mFieldValue.put(key, value);
    }

    public void removeObject(String key) {
        mFieldValue.remove(key);
    }

    /**
     * The values set so far, by key name.
     */
    public Map<String, Object> getFieldValue() {
        return mFieldValue;
    }

    public boolean isEmpty() {
        return mFieldValue.isEmpty();
    }

    /**
     * The validation errors recorded so far, by key name.
     */
    public Map<String, ValidateErrorInfo> getValidateErrorInfo() {
        return mValidateErrorInfo;
    }

    public void setValidateErrorInfo(Map<String, ValidateErrorInfo> validateErrorInfo) {
        mValidateErrorInfo = validateErrorInfo;
    }

    /**
     * Records an error for a key; errors for the same key are kept together.
     */
    protected void putFieldErrorInfo(String key, ValidateErrorInfo errorInfo) {
        ValidateErrorInfo info = mValidateErrorInfo.get(key);
        if (info == null) {
            mValidateErrorInfo.put(key, errorInfo);
        } else {
            info.addDetails(errorInfo.getDetails());
        }
    }

    public void removeFieldErrorInfo(String key) {
        mValidateErrorInfo.remove(key);
    }

    /**
     * Takes the errors of a nested part into this part under key, the nested error keys
     * prefixed with errorKeyName.
     */
    protected void mergeFormatErrorInfo(String key, String errorKeyName, Map<String, ValidateErrorInfo> errorInfos) {
        for (ValidateErrorInfo info : addIndexToErrorDetailErrorKey(key, errorKeyName, errorInfos).values()) {
            putFieldErrorInfo(key, info);
        }
    }

    /**
     * Copies the errors with each error key prefixed by errorKeyName, e.g. "contents[1].id".
     */
    protected Map<String, ValidateErrorInfo> addIndexToErrorDetailErrorKey(String key, String errorKeyName,
            Map<String, ValidateErrorInfo> errorInfos) {
        Map<String, ValidateErrorInfo> result = new LinkedHashMap<>();
        if (errorInfos != null) {
            for (Map.Entry<String, ValidateErrorInfo> entry : errorInfos.entrySet()) {
                result.put(entry.getKey(), entry.getValue().withKeyPrefix(errorKeyName));
            }
        }
        return result;
    }

    /**
     * A copy with its own value, restriction and error maps; the values themselves are shared.
     */
    public Object cloneObject() {
        try {
            CSXActionLogField copy = (CSXActionLogField) super.clone();
            copy.mRestrictions = new HashMap<>(mRestrictions);
            copy.mFieldValue = new LinkedHashMap<>(mFieldValue);
            copy.mValidateErrorInfo = new LinkedHashMap<>(mValidateErrorInfo);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
