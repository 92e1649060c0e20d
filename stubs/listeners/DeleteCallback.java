// Stand-in for the maker's media library callback: the outcome of a delete.
package listeners;

public interface DeleteCallback {
    void onImageDeleted();

    void onDeleteFailed(String error);
}
