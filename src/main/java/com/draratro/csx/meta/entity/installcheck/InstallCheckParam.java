/*
 * Abstract base for the install check parameter types; declares no members of its own.
 */
package com.draratro.csx.meta.entity.installcheck;

import com.draratro.csx.meta.Identifier;

public abstract class InstallCheckParam extends Identifier {
    private static final long serialVersionUID = -6504153272453821142L;
}
