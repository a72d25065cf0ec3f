/*
 * Plain mutable model for one list row, read by ItemListAdapter and SectionListAdapter and filled
 * by ListItemXmlParser or by callers. It carries display text, an image as either a resource id or
 * a URI, and flags for checkbox, badge, divider, highlight and disabled state. Its link URL
 * decides whether the row is clickable, and its header and selected flags let SectionListAdapter
 * choose a row type.
 */
package ui.widgets;

public class ListItem {
    /**
     * Sentinel for "no resource" in imageRes and textIconRes; the adapters compare against it
     * rather than against 0.
     */
    public static final int NO_RESOURCE = -777;

    /**
     * Defaults to the sentinel, so a row without an image hides its image area.
     */
    public int imageRes = NO_RESOURCE;
    public String imageUri;
    public String title;
    public String subtitle;
    /**
     * A null link makes the row disabled in the adapters, while an empty string still counts as a
     * link there.
     */
    public String linkUrl;
    public boolean checked;
    public boolean disabled = false;
    public boolean checkboxVisible;
    public boolean badgeVisible;
    public boolean showIcon;
    public int textIconRes = NO_RESOURCE;
    public boolean dividerVisible;
    /**
     * Read by ItemListAdapter only when its showBackground flag is set.
     */
    public boolean highlighted = false;
    /**
     * In SectionListAdapter a header row is shown as a category heading, and this flag takes
     * priority over selected.
     */
    public boolean header = false;
    /**
     * In SectionListAdapter this picks the label layout instead of a normal row; the adapter does
     * not draw it as a selection state.
     */
    public boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ListItem() {
        super();
    }

    public ListItem(String title, String subtitle) {
        this();

        setTitle(title);
        setSubtitle(subtitle);
    }

    /**
     * Delegates to the two-string constructor, so the image resource is set last.
     */
    public ListItem(String title, String subtitle, int imageRes) {
        this(title, subtitle);

        setImageRes(imageRes);
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setBadgeVisible(boolean isBadgeVisible) {
        this.badgeVisible = isBadgeVisible;
    }

    public boolean isBadgeVisible() {
        return badgeVisible;
    }

    public void setShowIcon(boolean isShowIcon) {
        this.showIcon = isShowIcon;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setImageRes(int id) {
        this.imageRes = id;
    }

    public void setImageUri(String uri) {
        this.imageUri = uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitleText) {
        this.subtitle = subtitleText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isCheckboxVisible() {
        return checkboxVisible;
    }

    public void setCheckboxVisible(boolean checkboxVisible) {
        this.checkboxVisible = checkboxVisible;
    }

    public int getTextIconRes() {
        return textIconRes;
    }

    public void setTextIconRes(int textIconRes) {
        this.textIconRes = textIconRes;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setDividerVisible(boolean isDividerVisible) {
        this.dividerVisible = isDividerVisible;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
