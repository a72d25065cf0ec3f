/*
 * Collects Provider objects. They travel through a Parcel after the Feed base fields: writeList
 * stores them, and the Parcel constructor reads them back in the same position.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProviderFeed extends Feed
{

    public static final Parcelable.Creator<ProviderFeed> CREATOR = new Parcelable.Creator<ProviderFeed>() {
        public ProviderFeed createFromParcel(Parcel in) {
            return new ProviderFeed(in);
        }

        public ProviderFeed[] newArray(int size) {
            return new ProviderFeed[size];
        }
    };
    private List<Provider> mProviders = new ArrayList<Provider>();

    public ProviderFeed()
    {
    }

    public ProviderFeed(Parcel in)
    {
        super(in);

        // Resets the list before reading, so the parcelled providers load into a fresh list.
        mProviders = new ArrayList<Provider>();

        in.readList(mProviders, Provider.class.getClassLoader());
    }

    public List<Provider> providers() {
        return mProviders;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show through providers().
     */
    public ProviderFeed providers(List<Provider> providers)
    {
        mProviders = providers;

        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeList(mProviders);
    }
}
