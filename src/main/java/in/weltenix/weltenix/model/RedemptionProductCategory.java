package in.weltenix.weltenix.model;

/**
 * A product category and how many unredeemed coupons the user holds in it.
 */
public class RedemptionProductCategory {
    private final String productCategory;
    private final Integer count;

    public RedemptionProductCategory(String productCategory, Integer count) {
        this.productCategory = productCategory;
        this.count = count;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public Integer getCount() {
        return count;
    }
}
