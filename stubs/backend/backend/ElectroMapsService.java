package backend;

final class ElectroMapsService extends Router.Service {

    ElectroMapsService(Store store) {
        super(store);
    }
}
