// Stand-in for the repackaged httpmime's HttpMultipartMode (internal.org.apache.http.entity.mime); hands on
// to the served httpmime's org.apache.http.entity.mime.HttpMultipartMode of the same name.
package internal.org.apache.http.entity.mime;

public enum HttpMultipartMode {
    STRICT, BROWSER_COMPATIBLE, RFC6532;

    org.apache.http.entity.mime.HttpMultipartMode served() {
        return org.apache.http.entity.mime.HttpMultipartMode.valueOf(name());
    }
}
