/*
 * External ids for a program; a single field groups one source's material records.
 */
package com.draratro.csx.meta.entity.tv;

import com.draratro.csx.meta.Identifier;

/**
 * Metaと関係のある他のシステムの外部IDを表すエンティティクラスです
 */
public class ProgramExternal extends Identifier {

    private static final long serialVersionUID = 8032590894206147563L;

    public MaterialList KADOKAWA;
}
