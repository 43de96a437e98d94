package backend;

final class MapsService extends Router.Service {

    MapsService(Store store) {
        super(store);
    }
}
