/*
 * Checks annotated log beans against their @Restriction rules by reflection and reports the
 * outcome as an int code or an ActionLogValidateException. validateMessageEx walks the bean's
 * class chain and calls every getter carrying @Restriction. It sends a List result to validateList
 * and anything else to validateObject, which applies the null rule and then the regex, max, min
 * and enum-value checks in that order, stopping at the first failure. validateMessage wraps the
 * same walk and turns it into 0, -1 or -2. All methods are static and keep no state.
 */
package com.draratro.csx.bda.format.actionlog.validator;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ActionLogValidator {

    /**
     * Uses a whole-string match via String.matches: returns 0 on a match, -1 on a mismatch and -2
     * when either argument is null; for example "ab1" against "[a-z]+" gives -1 because the digit
     * is not covered.
     */
    public static int validate(String param, String regex) {

        int ret = 0;

        if( param != null && regex != null ) {

            if( ! param.matches(regex) ) {
                ret = - 1;
            }

        } else {
            ret = - 2;
        }

        return ret;
    }

    /**
     *  \~japanese
     *  @brief 妥当性検査(正規表現)
     *  @param basedOnRestriction  制約
     *  @param param 検査したい値
     *  @return  0:成功 -1:失敗
     */
    private static int validateRegex( final Restriction basedOnRestriction, final Object param ) {

        final String _regex = basedOnRestriction.regex();

        // An empty regex means no pattern is set, so the check passes for a value of any type.
        if( _regex.length() == 0 ) {
            return 0;
        }

        // With a pattern set, only String values can be tested; any other type, such as an
        // Integer, fails with -1.
        if( param instanceof String ) {

            return validate( (String)param, _regex );
        }

        return - 1;
    }

    /**
     *  \~japanese
     *  @brief 妥当性検査(Max値)
     *  @param basedOnRestriction  制約
     *  @param param 検査したい値
     *  @return  0:成功 -1:失敗
     */
    private static int validateMax( final Restriction basedOnRestriction, final Object param ) {

        int _ret = 0;

        long max = basedOnRestriction.max();

        // Numbers are compared by value and strings by length, so a max of 5 rejects "abcdef"
        // (length 6) but accepts 5L.
        if( Long.MAX_VALUE == max ) {  // 無指定の場合は、チェックスキップ。

            // do nothing

        } else if( param instanceof Long ) {

            if( max < ((Long)param).longValue() ) {
                _ret = -1;
            }
        } else if( param instanceof Integer ) {

            if( max < ((Integer)param).intValue() ) {
                _ret = -1;
            }
        } else if( param instanceof String ) {

            if( max < ((String)param).length() ) {
                    _ret = -1;
            }
        } else {
            // With a maximum set, any type other than Long, Integer or String fails.
            _ret = -1;
        }

        return _ret;
    }


    /**
     *  \~japanese
     *  @brief 妥当性検査(Min値)
     *  @param basedOnRestriction  制約
     *  @param param 検査したい値
     *  @return  0:成功 -1:失敗
     */
    private static int validateMin( final Restriction basedOnRestriction, final Object param ) {

        int _ret = 0;

        long min = basedOnRestriction.min();

        // Mirrors validateMax with Long.MIN_VALUE as the unset marker; a min of 2 rejects "a" and
        // 1 but accepts "ab" and 2.
        if( Long.MIN_VALUE == min ) {  // 無指定の場合は、チェックスキップ。

            // do nothing

        } else if( param instanceof Long ) {

            if( min > ((Long)param).longValue() ) {
                _ret = -1;
            }
        } else if( param instanceof Integer ) {

            if( min > ((Integer)param).intValue() ) {
                _ret = -1;
            }
        } else if( param instanceof String ) {

            if( min > ((String)param).length() ) {
                    _ret = -1;
            }
        } else {
            _ret = -1;
        }
        return _ret;
    }


    @SuppressWarnings("unchecked")
    private static int validateClass( final Restriction basedOnRestriction, final Object param ) {

        int _ret = 0;

        Class _mapUnit = basedOnRestriction.clazz();

        // Restriction.NoCheck turns this check off; otherwise clazz is read as an enum of
        // EnumBase, and the value must equal some constant's getValue().
        if( Restriction.NoCheck.class == _mapUnit ) {

            // nothing
        } else {

            final EnumBase[] enums = (EnumBase[]) _mapUnit.getEnumConstants();
            int _p;
            for( _p = 0; _p < enums.length; _p++ ) {

                if( param.equals( enums[_p].getValue() )) {
                    break;
                }
            }

            // The loop leaves _p at the matching index, or at enums.length when no constant
            // matched, so reaching the end means the value is not allowed.
            if( enums.length <= _p ) {
                _ret = -1;
            }
        }

        return _ret;
    }

    /**
     * A null value fails only when the restriction is mandatory. A non-null value runs the regex,
     * max, min and class checks in turn, and the first non-zero result is returned without running
     * the rest.
     */
    private static int validateObject( Object _onField, final Restriction basedOnRestriction ) {

        int ret = 0;

        if( _onField == null ) {
            if( basedOnRestriction.mandatory() == true ) {
                ret = -1;
            }

        } else {

            ret = validateRegex( basedOnRestriction, _onField );

            if ( ret != 0 ) {

                // エラー時は戻す。
            } else {

                ret = validateMax( basedOnRestriction, _onField );

                if ( ret != 0 ) {

                    // エラー時は戻す。
                } else {

                    ret = validateMin( basedOnRestriction, _onField );

                    if ( ret != 0 ) {

                        // エラー時は戻す。
                    } else {

                        ret = validateClass( basedOnRestriction, _onField );

                        if (ret != 0 ) {

                            // 妥当性検査エラー
                        }
                    }
                }
            }
        }

        return ret;
    }


    private static int validateList( final List<?> _onList , final Restriction basedOnRestriction ) {

        // Starts as failure, so each early break out of the do-while(false) returns -1.
        int ret = -1;

        do {

            // A mandatory empty list fails; a non-mandatory empty list skips the element loop
            // below and returns 0.
            if( basedOnRestriction.mandatory() == true && _onList.isEmpty() == true ) {

                // NG (ひとつもデータがない）
                break;
            }

            // maxListSize caps the element count, so a list of 4 with maxListSize 3 fails.
            if( basedOnRestriction.maxListSize() < _onList.size() ) {
                // NG （要素数が多すぎる）
                break;
            }

            // こんどは中味をチェックする。
            boolean isValidationOK = true;

            for( Object data : _onList ) {

                // Every element is checked against the same restriction through validateObject, so
                // a null element fails only when the restriction is mandatory.
                ret = validateObject( data, basedOnRestriction );

                if( ret != 0 ) {

                    isValidationOK = false; // エラー発見。
                    break;
                }
            }

            // ここまで来て、チェックエラーが無い場合。
            // 終わる。
            if( isValidationOK == true ) {
                ret = 0;
                break;
            }

        } while(false);

        return ret;
    }

    /**
     * Non-throwing form: returns -2 for null, -1 for any validation failure and 0 on success,
     * dropping the failure text.
     */
    public static int validateMessage( Object aObject ) {

        /*
         *  注意 : ここで渡されたものは、アノテーションが記述されたモノとする。
         */
        if( aObject == null ) {
            return -2;
        }

        int _ret = -1;

        try {

            validateMessageEx( aObject );

            _ret = 0;

        } catch( ActionLogValidateException e ) {
            // 妥当性検査エラー
        }

        return _ret;
    }


    /**
     * Throws on the first failing getter. Only methods declared directly on each class in the
     * chain are examined, and Object itself is never scanned. getDeclaredMethods sets no order, so
     * when several getters fail, which one is reported can vary.
     */
    public static void validateMessageEx( Object aObject ) throws ActionLogValidateException {

        /*
         *  注意 : ここで渡されたものは、アノテーションが記述されたモノとする。
         */
        if( aObject == null ) {

            throw new ActionLogValidateException( "Invalid parameter" );
        }

        // 親を再帰的に遡って処理してゆく。 メソッドに"@Restriction" があるもののみ、対象とする。
        for( Class clazz = aObject.getClass(); clazz != Object.class; clazz = clazz.getSuperclass() ) {

            // ゲッターを走査する
            for( Method _method : clazz.getDeclaredMethods() ) {

                // Methods without @Restriction are skipped and never invoked.
                final Restriction _basedOnRestriction = _method.getAnnotation( Restriction.class );

                if( _basedOnRestriction == null ) {

                    continue;   // このメソッドにはアノテーションは無い。次という事
                }

                // アノテーションが記述されたメソッドを取得(target)できた。 妥当性検査をおこなう。
                if( _method.getReturnType().toString().equals("void") ) {

                    throw new ActionLogValidateException(createMessage("Getter has no return value", clazz, _method));
                }

                Object _tgt = null;

                try {

                    // Invoked with no arguments; a method that takes parameters raises
                    // IllegalArgumentException, which, like the other reflection failures, becomes
                    // an exception naming the class and method.
                    _tgt = _method.invoke( aObject );

                } catch (IllegalArgumentException e) {

                    throw new ActionLogValidateException(createMessage(e.getClass().getSimpleName(), clazz, _method));
                } catch (IllegalAccessException e) {

                    throw new ActionLogValidateException(createMessage(e.getClass().getSimpleName(), clazz, _method));
                } catch (InvocationTargetException e) {

                    throw new ActionLogValidateException(createMessage(e.getClass().getSimpleName(), clazz, _method));
                }

                int _result = -1;

                // Only a List result gets the list rules (mandatory-empty, maxListSize,
                // per-element checks); null and every other type go to validateObject.
                if( _tgt != null && _tgt instanceof List ) {

                    // ここでは、@Restriction 属性を用いる。

                    _result = validateList( (List) _tgt , _basedOnRestriction );

                } else {

                    // ここでは、@Restriction 属性を用いる。

                    _result = validateObject(_tgt, _basedOnRestriction);
                }

                if( _result != 0 ) {          // NG

                    throw new ActionLogValidateException(createMessage("Validation failed", clazz, _method));
                }
            }
        }
    }

    /**
     * Builds text such as "Validation failed: ServiceInfo.getName()" from the error, the class's
     * simple name and the method name.
     */
    private static String createMessage( String aError, Class<?> aClazz, Method aMethod ) {

        return aError + ": " + aClazz.getSimpleName() + "." + aMethod.getName() + "()";
    }
}
