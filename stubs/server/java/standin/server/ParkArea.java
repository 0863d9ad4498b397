// Stand-in of the app's server (not the real one): the park and city services requests.
package standin.server;

final class ParkArea extends Area {

    ParkArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
    }
}
