// Stand-in for xUtils 3 (org.xutils): DbException (wraps SQL errors), written from the app's callers.
package org.xutils.ex;

import java.io.IOException;

public class DbException extends IOException {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
