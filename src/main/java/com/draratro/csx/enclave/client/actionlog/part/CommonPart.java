package com.draratro.csx.enclave.client.actionlog.part;

/**
 * <p>
 * アクションログ フォーマットの メッセージ要素を構築するクラスをコモンパートクラスと呼ぶ。<br>
 * 本クラスは、CommonPartの設計を支援する抽象クラスである。<br>
 * <p>
 *
 * @see Part
 */
public abstract class CommonPart extends Part {
}
