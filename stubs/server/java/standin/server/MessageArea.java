// Stand-in of the app's server (not the real one): the messages requests.
package standin.server;

final class MessageArea extends Area {

    MessageArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
    }
}
