/*
 * Checked IOException subtype that only passes its message string to IOException.
 */
package unnamed;

import java.io.IOException;

public final class StreamException extends IOException {

    public StreamException(String theMessage) {

        super(theMessage);

    } //end constructor
    
} //end StreamException
