// Stand-in of the app's server (not the real one): the posts, comments, likes and follows requests.
package standin.server;

final class PostArea extends Area {

    PostArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
    }
}
