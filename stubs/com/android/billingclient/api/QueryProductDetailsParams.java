/*
 * Stand-in for Google Play Billing's QueryProductDetailsParams (com.android.billingclient:billing).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {

    private List<Product> productList = new ArrayList<>();

    List<Product> getProductList() {
        return productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList = new ArrayList<>();

        public Builder setProductList(List<Product> productList) {
            this.productList = new ArrayList<>(productList);
            return this;
        }

        /**
         * Builds from an empty list or one that mixes product types, where Play Billing rejects
         * either with IllegalArgumentException.
         */
        public QueryProductDetailsParams build() {
            QueryProductDetailsParams params = new QueryProductDetailsParams();
            params.productList = productList;
            return params;
        }
    }

    public static final class Product {
        private String productId;
        private String productType;

        String getProductId() {
            return productId;
        }

        String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Builds with a null productId or productType, where Play Billing's build() throws
             * IllegalArgumentException.
             */
            public Product build() {
                Product product = new Product();
                product.productId = productId;
                product.productType = productType;
                return product;
            }
        }
    }
}
