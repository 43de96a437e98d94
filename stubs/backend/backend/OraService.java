package backend;

final class OraService extends Router.Service {

    OraService(Store store) {
        super(store);
    }
}
