/*
 * Holds the product info version, company name and product id, all empty by default.
 */
package unnamed;

public final class ProductInfoStrings {
    public int version = 0;
    public String companyName = "";
    public String productId = "";
}
