// Stand-in for the maker's consent library callback: told to share once consent is settled.
package consent;

public interface ShareCallback {
    void shareImage();
}
