/*
 * Immutable holder of a product type, created only through Builder.
 */
package billing;

public final class ProductParams {
  private final String productType;

  private ProductParams(Builder builder) {
    this.productType = builder.productType;
  }

  public static Builder builder() {
    return new Builder();
  }

  public final String getProductType() {
    return this.productType;
  }

  /**
   * setProductType returns the builder for chaining. build throws IllegalArgumentException if no
   * type, or null, was set.
   */
  public static class Builder {
    private String productType;

    private Builder() {
    }

    public ProductParams build() {
      if (productType == null) {
        throw new IllegalArgumentException("Product type must be set");
      }
      return new ProductParams(this);
    }

    public Builder setProductType(String productType) {
      this.productType = productType;
      return this;
    }
  }
}
