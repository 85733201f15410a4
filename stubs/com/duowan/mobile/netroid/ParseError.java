// Stand-in for Netroid's ParseError (com.duowan.mobile.netroid): the reply could not be read.
package com.duowan.mobile.netroid;

public class ParseError extends NetroidError {

    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
