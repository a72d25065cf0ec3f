package com.draratro.txp.data.program;

/**
 * Hands out default IProgramDao instances in two variants.
 */
public interface IProgramDaoFactory {

    IProgramDao getDefaultDao();

    IProgramDao getDefaultDaoDontClearCache();
}
