/*
 * Holds a purchase token that can be set only through Builder.
 */
package billing;

public final class PurchaseInfo {
  private String token;

  private PurchaseInfo() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getToken() {
    return token;
  }

  public static final class Builder {
    private String token;

    private Builder() {
    }

    public Builder setToken(String token) {
      this.token = token;
      return this;
    }

    /**
     * Throws if no token was set. Otherwise it copies the token into a fresh instance, so later
     * setToken calls on the builder do not change objects already built.
     */
    public PurchaseInfo build() {
      String purchaseToken = token;
      if (purchaseToken == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }
      PurchaseInfo info = new PurchaseInfo();
      info.token = purchaseToken;
      return info;
    }
  }
}
