/*
 * Groups several Material records so that a program's external ids can hold a list.
 */
package com.draratro.csx.meta.entity.tv;

import com.draratro.csx.meta.Identifier;

import java.util.List;

/**
 * Material を配列で取り扱うためのエンティティ
 * Program エンティティが持つ external フィールドで使用
 */
public class MaterialList extends Identifier {

    private static final long serialVersionUID = 6320567390275127828L;

    public List<Material> materials;
}
