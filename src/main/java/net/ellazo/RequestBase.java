/*
 * Base of both request contracts: a network check that can throw, and a tag that defaults to null.
 */
package net.ellazo;

import app.util.error.NetworkException;

public interface RequestBase {
    void checkNetwork() throws NetworkException;

    default String getTag() {
        return null;
    }
}
