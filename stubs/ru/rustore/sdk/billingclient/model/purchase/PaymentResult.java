// Stand-in for RuStore billing's PaymentResult, not the real SDK: the outcome of a purchase flow.
package ru.rustore.sdk.billingclient.model.purchase;

public abstract class PaymentResult {
    private PaymentResult() {
    }

    public static final class Success extends PaymentResult {
        /**
         * Only the product id is kept here; the SDK's Success also carries the order, purchase and
         * invoice ids.
         */
        public final String productId;

        public Success(String productId) {
            this.productId = productId;
        }
    }

    public static final class Failure extends PaymentResult {
        private final Integer errorCode;

        public Failure(Integer errorCode) {
            this.errorCode = errorCode;
        }

        public Integer getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            return "Failure(errorCode=" + errorCode + ")";
        }
    }

    public static final class Cancelled extends PaymentResult {
        @Override
        public String toString() {
            return "Cancelled";
        }
    }

    public static final class InvalidPaymentState extends PaymentResult {
        @Override
        public String toString() {
            return "InvalidPaymentState";
        }
    }
}
