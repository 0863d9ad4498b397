// Stand-in of the app's server (not the real one): the merchant area requests.
package standin.server;

final class MerchantArea extends Area {

    MerchantArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
    }
}
