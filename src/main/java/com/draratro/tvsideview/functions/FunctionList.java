/*
 * A list of menu items with lookups by id and by parent id. findSameParentFunctionList copies the
 * matching items into a new list sorted by ascending priority. removeCategoryIfEmpty uses that
 * list to drop a category once no item names it as parent.
 */
package com.draratro.tvsideview.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FunctionList extends ArrayList<FunctionItem> {

    public static class PriorityComparator implements Comparator<FunctionItem> {
        @Override
        public int compare(FunctionItem lhs, FunctionItem rhs) {
            // Ascending order: comparing priorities 3 and 1 gives 2, so the item with priority 1
            // sorts first.
            return lhs.getPriority() - rhs.getPriority();
        }
    }

    public FunctionList() {
        super();
    }

    public FunctionList(List<FunctionItem> itemList) {
        super(itemList);
    }

    public FunctionItem findItemById(String id) {
        for(FunctionItem item : this) {
            // Returns the first match in list order; later items with the same id are never found.
            if (item.getItemId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Gets all items in this list having the given parent id, sorted by priority. Returns null if parentId is null.*/
    public FunctionList findSameParentFunctionList(String parentId) {
        if( parentId == null) {
            return null;
        }
        FunctionList sameParents = new FunctionList();
        for(FunctionItem item : this) {
            // equals is called on the argument, so items whose parent is null never match.
            if (parentId.equals(item.getParentId())) {
                sameParents.add(item);
            }
        }
        sameParents.sortByPriority();
        return sameParents;
    }

    public boolean remove(String id) {
        // An unknown id passes null to remove(Object), which returns false unless the list holds a
        // null element.
        return remove(findItemById(id));
    }

    /** Removes the category when it is empty (no more functions within the category)*/
    public void removeCategoryIfEmpty(String parentId) {
        FunctionList siblings = findSameParentFunctionList(parentId);
        // An empty sibling list means no item names this category as its parent, so the category
        // itself is removed.
        if (siblings.isEmpty()) {
            FunctionItem parent = findItemById(parentId);
            remove(parent);
        }
    }

    public void sortByPriority() {
        // Collections.sort is stable, so items with equal priority keep their current relative
        // order.
        Collections.sort(this, new PriorityComparator());
    }
}
