/*
 * Entry point for provider lookups: list builds a Providers$List for a postal code, using this
 * data set's Csx.
 */
package com.draratro.epg.csx.io;

import com.draratro.epg.Epg$Providers;
import com.draratro.epg.csx.Csx;

public final class Providers extends DataSet implements Epg$Providers {
  static final String TAG = Providers.class.getSimpleName();

  public Providers(Csx csx) {
    super(csx);
  }

  @Override
  public Providers$List list(String postalCode) {
    return new Providers$List(csx(), postalCode);
  }

}
