// Stand-in of the app's server (not the real one): the shop, cart, orders, payment and refunds requests.
package standin.server;

final class ShopArea extends Area {

    ShopArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
    }
}
