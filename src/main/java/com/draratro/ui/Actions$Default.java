/*
 * The bar's plain mode: the standard layout tagged with the id Actions checks to recognise the
 * default mode, for example on Back.
 */
package com.draratro.ui;

public class Actions$Default extends Actions$Mode {

    public Actions$Default(Actions actions) {
        super(actions);
    }

    @Override
    protected void init() {
        super.init();

        setId(R.id.ux_actions_mode_default);
    }
}
