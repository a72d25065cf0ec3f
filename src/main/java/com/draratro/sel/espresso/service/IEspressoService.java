/*
 * Requests a client can send to the espresso service; each takes a caller-supplied request id as
 * its first argument and returns an int.
 */
package com.draratro.sel.espresso.service;

import com.draratro.sel.espresso.DownloadListener;

public interface IEspressoService {

  int setContentType(int requestId, String contentType);

  int getContents(int requestId, String parentContentId, String[] contentIds,
      String destinationId, boolean usePackages, DownloadListener dListener);

  int startTrending(int requestId);

  int getTvProgramsRefreshList(int requestId, int rtck);

  int getTvPrograms(int requestId, int rtck);

  int publishTrending(int requestId);

}
