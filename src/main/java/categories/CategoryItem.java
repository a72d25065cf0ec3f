package categories;

/**
 * One category row of a top picks tab: the id of the service behind it and the category name the
 * tab list gives that service.
 */
public class CategoryItem {

    private final String serviceId;
    private final String name;

    public CategoryItem(String serviceId, String name) {
        this.serviceId = serviceId;
        this.name = name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }
}
