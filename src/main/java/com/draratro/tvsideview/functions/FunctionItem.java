/*
 * Holds one function menu entry: a fixed id plus a mutable type, title, priority, parent id and
 * optional action. The three factories fill the fields each kind needs. Categories get a title and
 * priority, functions also get a parent id, and fixed functions get only a title, leaving priority
 * at 0 and parent null.
 */
package com.draratro.tvsideview.functions;

public class FunctionItem {
    /**
     * The only final field. FunctionList.findItemById calls equals on it, so a null id throws
     * there.
     */
    public final String itemId;
    public ItemType itemType;
    public FunctionActionListener action;
    /**
     * Holds a category's itemId; FunctionList groups siblings by comparing this value.
     */
    public String parentId;
    /**
     * Lower values come first in FunctionList.sortByPriority; the default is 0.
     */
    public int priority;
    public CharSequence title;

    /** Types of function items: root categories, functions belonging to a category and fixed functions.*/
    public static enum ItemType {
        Category,
        Function,
        FixedFunction;

        /**
         * Same constants and order as declared.
         */
        public static ItemType[] getAllTypes() {
            return new ItemType[] {
                Category,
                Function,
                FixedFunction
            };
        }
    }

    /** Creates a new empty FunctionItem with the given id.*/
    public FunctionItem(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public ItemType getItemType() {
        return itemType;
    }

    /** @return The action of this item or null if none was set.*/
    public FunctionActionListener getAction() {
        return action;
    }

    public String getParentId() {
        return parentId;
    }

    public int getPriority() {
        return priority;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setAction(FunctionActionListener action) {
        this.action = action;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public static FunctionItem createCategory(String itemId, CharSequence title, int priority) {
        FunctionItem categoryItem = new FunctionItem(itemId);
        categoryItem.setTitle(title);
        categoryItem.setPriority(priority);
        categoryItem.setItemType(ItemType.Category);
        return categoryItem;
    }

    public static FunctionItem createFunction(String itemId, CharSequence title, int priority, String parentId) {
        FunctionItem functionItem = new FunctionItem(itemId);
        functionItem.setTitle(title);
        functionItem.setPriority(priority);
        functionItem.setParentId(parentId);
        functionItem.setItemType(ItemType.Function);
        return functionItem;
    }

    /**
     * Priority stays 0 and parentId stays null, so a fixed function never appears in a sibling
     * list.
     */
    public static FunctionItem createFixedFunction(String itemId, CharSequence title) {
        FunctionItem functionItem = new FunctionItem(itemId);
        functionItem.setTitle(title);
        functionItem.setItemType(ItemType.FixedFunction);
        return functionItem;
    }

    @Override
    public String toString() {
        // Gives null, not the text "null", when no title was set.
        return title == null ? null : title.toString();
    }
}
