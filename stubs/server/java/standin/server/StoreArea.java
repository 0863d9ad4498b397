// Stand-in of the app's server (not the real one): the stores and booking requests.
package standin.server;

final class StoreArea extends Area {

    StoreArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
    }
}
