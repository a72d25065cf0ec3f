/*
 * Keeps an ordered list of search service entries built from DradaTecService objects. It offers
 * lookups by URI or by service type, removal by type, and reordering by rank. resetOrder sorts by
 * rank and then renumbers the positions of enabled entries, so the numbers follow rank order.
 */
package com.draratro.tvsideview.common.search;

import app.search.SearchEntry;
import app.dradatec.DradaTecService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ServiceList extends ArrayList<SearchEntry> {
  
  public static class PriorityComparator implements Comparator<SearchEntry> {
    
    @Override
    public int compare(SearchEntry item1, SearchEntry item2) {
        // Sorts by ascending rank, so a lower rank comes first.
        return item1.getRank() - item2.getRank();
    }
  }
  
  public static ServiceList toServiceList(DradaTecService[] serviceList) {
    ServiceList services = new ServiceList();
    for (DradaTecService dradaTecService : serviceList) {
      // Entries for which buildEntry returns null are dropped.
      SearchEntry serviceInfo = dradaTecService.buildEntry();
      if (serviceInfo != null) {
        // Video Unlimited と Music Unlimited は一覧に含めない
        if (CssServiceType.VIDEO_UNLIMITED.equals(CssServiceType.getValueById(serviceInfo))
            || CssServiceType.MUSIC_UNLIMITED.equals(CssServiceType.getValueById(serviceInfo))) {
          continue;
        }
        services.add( serviceInfo );
      }
    }
    return services;
  }

  /**
   * 検索サービス一覧から指定したURIの検索サービス情報を取得する.<br/>
   */
  public SearchEntry findItemById(final String uri)
  {
    if ( uri == null ) {
      return null;
    }
    final Iterator<SearchEntry> iterator = iterator();
    for ( SearchEntry info; iterator.hasNext(); ) {
      if ( uri.equals( ( info = iterator.next() ).getUri() ) ) {
        return info;
      }
    }
    return null;
  }

  /**
   * 検索サービス一覧から指定したタイプの検索サービス情報を取得する.<br/>
   *
   * @param type 検索サービスのタイプ
   * @return 検索サービス情報. タイプが一致しない場合は null.
   */
  public SearchEntry findItemByType(final CssServiceType type)
  {
    // Compares the type's authority with each entry's getAuthority2 and returns the first match.
    final String authority = type.getAuthority();
    final Iterator<SearchEntry> iterator = iterator();
    for ( SearchEntry info; iterator.hasNext(); ) {
      if ( ( info = iterator.next() ).getAuthority2().equals( authority ) ) {
        return info;
      }
    }
    return null;
  }

  /**
   * 検索サービスを削除する.<br/>
   *
   * @param type 削除の基準となる検索サービスのタイプ
   * @return true:削除した. false:削除対象が存在しない.
   */
  public boolean remove(final CssServiceType type)
  {
    // When no entry matches, null is passed to ArrayList.remove, which returns false unless the
    // list holds a null element.
    return remove( findItemByType( type ) );
  }

  /**
   * 優先度に基づき順番の振りなおしを行う.<br/>
   */
  public void resetOrder()
  {
    sortByPriority();

    // Example: ranks 3, 1, 2, with the rank-2 entry disabled, sort to 1, 2, 3. Rank 1 gets
    // position 1, rank 3 gets position 2, and the disabled entry keeps its old position.
    int order = 1;
    for ( SearchEntry info : this ) {
      if ( info.isEnabled()) {
        info.setPosition( order++ );
      }
    }
  }

  /**
   * 優先度に基づきソートを行う.<br/>
   */
  public void sortByPriority()
  {
    // Collections.sort is stable, so entries with equal rank keep their current relative order.
    Collections.sort( this, new PriorityComparator() );
  }

}
