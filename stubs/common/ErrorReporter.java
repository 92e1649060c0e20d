// Stand-in for the maker's crash-reporting library: no crash service here, errors are logged.
package common;

import android.util.Log;

public class ErrorReporter {
    public void report(Throwable error, String tag) {
        Log.e("ErrorReporter", tag, error);
    }
}
