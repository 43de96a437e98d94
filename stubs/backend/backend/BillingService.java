package backend;

final class BillingService extends Router.Service {

    BillingService(Store store) {
        super(store);
    }
}
