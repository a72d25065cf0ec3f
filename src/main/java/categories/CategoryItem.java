package categories;

/**
 * One category row of a top picks tab, as the tab's fragment reads it: getName() is the id of the
 * service behind it, getServiceId() the category name the tab list gives that service (the group
 * that service's trends are stored under).
 */
public class CategoryItem {

    private final String name;
    private final String serviceId;

    public CategoryItem(String name, String serviceId) {
        this.name = name;
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }
}
