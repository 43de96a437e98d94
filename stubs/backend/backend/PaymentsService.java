package backend;

final class PaymentsService extends Router.Service {

    PaymentsService(Store store) {
        super(store);
    }
}
