/*
 * A growable list of long IDs with no behaviour or state beyond what ArrayList already provides.
 */
package jp.draratro.scope.jpn.struct.sfeature;

import java.util.ArrayList;

/**
 * ScopeDicSdk.dll内でのみ使用する構造体
 * ScopeDicSdk.dllからScopeDicSdkJava.dllへ棒渡しされる構造体
 *
 */
public final class SfeatureIdInfo extends ArrayList<Long> {
    private static final long serialVersionUID = 1L;
}
