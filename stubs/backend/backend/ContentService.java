package backend;

final class ContentService extends Router.Service {

    ContentService(Store store) {
        super(store);
    }
}
