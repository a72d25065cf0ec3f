/*
 * Asynchronous task tied to a Channels owner given at construction. Its background step returns
 * null without reading or writing any channel data.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.util.AsyncTask;

public class Channels$Popular extends AsyncTask<Void, Void, Void>
{

    //******************************************************************************
    //* PACKAGE
    //******************************************************************************

    final Channels owner;

    public Channels$Popular(Channels owner)
    {
        this.owner = owner;
    }

    //******************************************************************************
    //* ASYNC-PROTOCOL
    //******************************************************************************

    @Override
    protected Void doInBackground(Void... args)
    {
        return null;
    }


}
